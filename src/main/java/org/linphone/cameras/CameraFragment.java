/*
 * Shows the cameras stored in the app cache as a sorted two-column grid, and lets the user open
 * one, add one, or select and delete several. isEditMode is the shared state: onClick changes it,
 * and updateUI pushes it to the top bar, the edit controls and the adapter. onResume rebuilds the
 * adapter from the cache and only then calls updateUI, since updateUI calls into the adapter. Item
 * taps open a stream screen through the hosting LinphoneActivity, and deletion waits for a
 * confirmation dialog before the adapter drops the selected items.
 */
package org.linphone.cameras;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;

public class CameraFragment extends Fragment implements View.OnClickListener{
    
    private static final String TAG = CameraFragment.class.getSimpleName();

    private RecyclerView camerasRecyclerView;
    private CameraAdapter adapter;
    private View layoutTopBar;
    private View layoutEditControl;
    private View selectAll;
    private View deselectAll;
    private View delete;

    /**
     * Starts false, so the grid opens in normal mode; it is kept across resumes because
     * updateAdapter passes it into each new adapter.
     */
    private boolean isEditMode = false;
    /**
     * Replaced as a whole by getCameras from inside the cache callback rather than filled in
     * place.
     */
    private List<CameraEntity> cameras = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_galery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutTopBar = view.findViewById(R.id.top_bar);
        layoutEditControl = view.findViewById(R.id.edit_list);

        camerasRecyclerView = view.findViewById(R.id.photo_list);
        // Two columns, vertical scrolling, not reversed.
        camerasRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        view.findViewById(R.id.newCamera).setOnClickListener(this);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        selectAll = view.findViewById(R.id.select_all);
        selectAll.setOnClickListener(this);
        deselectAll = view.findViewById(R.id.deselect_all);
        deselectAll.setOnClickListener(this);
        delete = view.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        // Nothing is selected when the view is created, so delete starts disabled; the adapter's
        // selection callback and updateSelectAllButton turn it on.
        delete.setEnabled(false);
    }

    /**
     * Reads the cameras from the cache by assigning the field inside the callback, then sorts the
     * field in place by CameraEntity's natural ordering and returns it. This callback returns
     * false, while the add paths in the Onvif screens return true after appending.
     */
    private List<CameraEntity> getCameras(){
        Log.i(TAG, "getCameras()");
        new CacheUtils(getActivity()).getCache(new CacheUtils.Event() {
            @Override
            public boolean save(Cache cache) {
                cameras = cache.getCameras();
                return false;
            }
        });
        Collections.sort(cameras);
        return cameras;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // The activity singleton may not exist yet, so the menu and tab bar are touched only when
        // it does.
        if (LinphoneActivity.isInstanciated()){
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.CAMERA_LIST);
            LinphoneActivity.instance().hideTabBar(false);
        }

        // Rebuilt on every resume so cameras added on another screen appear; updateAdapter must
        // run before updateUI, which uses the adapter.
        updateAdapter();
        updateUI();
    }

    private void updateAdapter(){
        Log.i(TAG, "updateAdapter()");
        // This local shadows the field of the same name; both refer to the list getCameras
        // returned.
        List<CameraEntity> cameras = getCameras();
        adapter = new CameraAdapter(getActivity(), cameras, isEditMode);
        adapter.setOnItemClickListener(new CameraAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // Stored with putSerializable, so CameraEntity must be Serializable; the stream
                // screen reads it back under this key.
                bundle.putSerializable("bundle_key_camera_entity", adapter.getCameraEntityByPosition(position));
                ((LinphoneActivity) getActivity()).changeCurrentFragment(FragmentsAvailable.CAMERA_STREAM, bundle);
            }

            @Override
            public void onItemClick(boolean shouldEnabled) {
                delete.setEnabled(shouldEnabled);
            }
        });
        camerasRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * true hides the top bar and shows the edit controls, false does the reverse; the adapter gets
     * the same flag.
     */
    private void updateUI(){
        layoutTopBar.setVisibility(isEditMode ?  View.GONE : View.VISIBLE);
        layoutEditControl.setVisibility(isEditMode ?  View.VISIBLE : View.GONE);
        adapter.updateEditMode(isEditMode);
    }

    /**
     * true selects every item, enables delete and swaps select-all for deselect-all; false clears
     * the selection, disables delete and swaps back.
     */
    private void updateSelectAllButton(boolean isSelectAll){
        delete.setEnabled(isSelectAll);
        selectAll.setVisibility(isSelectAll ? View.GONE : View.VISIBLE);
        deselectAll.setVisibility(isSelectAll ?  View.VISIBLE: View.GONE);
        adapter.updateSelectAll(isSelectAll);
    }

    @Override
    public void onClick(View v) {
        // Every case reaches the updateUI call after the switch, which is how the edit and cancel
        // cases, which only set the flag, take effect on screen.
        switch (v.getId()){
            case R.id.newCamera:
                LinphoneActivity.instance().addCamera();
                break;
            case R.id.edit:
                isEditMode = true;
                break;
            case R.id.cancel:
                isEditMode = false;
                // Leaving edit mode also clears any selection and disables delete.
                updateSelectAllButton(false);

                break;
            case R.id.select_all:
                updateSelectAllButton(true);
                break;
            case R.id.deselect_all:
                updateSelectAllButton(false);
                break;
            case R.id.delete:
                // The dialog's two buttons are found by id inside it and wired before it is shown.
                final Dialog dialog = LinphoneActivity.instance().displayDialog(getString(R.string.delete_text));
                Button yes = dialog.findViewById(R.id.delete_button);
                Button cancel = dialog.findViewById(R.id.cancel);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only on confirmation; afterwards edit mode is left and the
                        // selection reset, and updateUI is called again because the call after the
                        // switch already ran when the dialog opened.
                        adapter.deleteSelected();
                        isEditMode = false;
                        updateSelectAllButton(false);
                        updateUI();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
        // For the delete case this runs right after the dialog is shown, before the user answers,
        // with edit mode unchanged.
        updateUI();
    }
}
