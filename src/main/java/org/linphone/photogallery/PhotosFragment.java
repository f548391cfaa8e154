/*
 * Shows the photos stored in a folder named by a preference as a three-column grid, and offers an
 * edit mode to select and delete them. Loading starts on resume once read permission for external
 * storage is granted, or when the permission result arrives. The folder is then scanned three
 * times, one second apart, and the adapter is rebuilt only when the file count changes. The
 * isEditMode flag decides which bar is shown and how taps behave: click handlers change it, then
 * updateUI passes it to the layouts and the adapter. Delete goes through a confirmation dialog
 * before the adapter removes the selected files.
 */
package org.linphone.photogallery;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;

import timber.log.Timber;

public class PhotosFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PhotosFragment.class.getSimpleName();
    /**
     * Request code that links the requestPermissions call to its result callback.
     */
    private static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 4682;
    /**
     * Total scans per resume, counting the first: with 3, scans run at once, after one second and
     * after two seconds.
     */
    private static final int MAX_DIRECTORY_SCANS = 3;

    private RecyclerView photosRecyclerView;
    private View layoutTopBar;
    private View layoutEditControl;
    private View delete;
    private View selectAll;
    private View deselectAll;

    private PhotoAdapter adapter;


    private boolean isEditMode = false;
    private int directoryScanned = 0;
    private final Handler handler = new Handler();
    /**
     * Set when the prompt is first shown, so later resumes without the permission do not prompt
     * again for this fragment instance.
     */
    private boolean askedForPermissions = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
             return inflater.inflate(R.layout.fragment_photo_galery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutTopBar = view.findViewById(R.id.top_bar);
        layoutEditControl = view.findViewById(R.id.edit_list);

        photosRecyclerView = view.findViewById(R.id.photo_list);
        photosRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));

        view.findViewById(R.id.btn_to_dialer).setOnClickListener(this);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        selectAll = view.findViewById(R.id.select_all);
        selectAll.setOnClickListener(this);
        deselectAll = view.findViewById(R.id.deselect_all);
        deselectAll.setOnClickListener(this);
        delete = view.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        // Delete stays disabled until a tap selects something or Select all is pressed.
        delete.setEnabled(false);
    }

    /**
     * Builds the sorted list of regular files in the photo subfolder of the app's external
     * Downloads directory; subfolders are skipped. A null or empty preference gives an empty list.
     * A missing folder is created, and that scan also returns empty. A NullPointerException, such
     * as when the fragment has no context, is logged, and the files collected so far are returned.
     */
    private ArrayList<PhotoEntity> getPhotos() {
        String folderName = LinphonePreferences.instance().getPhotoDirectory();
        Log.i(TAG, "folderName = '" + folderName + "'");
        ArrayList<PhotoEntity> photos = new ArrayList<>();
        try {
            if(folderName != null && !folderName.isEmpty()) {
                File folder = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), LinphonePreferences.instance().getPhotoDirectory());
                Log.i(TAG, folder.getAbsolutePath());
                if(folder.exists()) {
                    Log.i(TAG, "folder.exists()");
                    // listFiles returns null when the folder cannot be listed, and this check
                    // skips the loop in that case.
                    if(folder.listFiles() != null) {
                        for (File entity : folder.listFiles()) {
                            if(entity.isFile()) {
                                photos.add(new PhotoEntity(entity));
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "folder.mkdir();");
                    folder.mkdirs();
                }
            }
        } catch (NullPointerException ne) {
            Timber.e(ne);
        }
        // The order comes from PhotoEntity's own comparison.
        Collections.sort(photos);
        return photos;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.PHOTOS_LIST);
        }
        // Resetting the counter gives each resume a fresh round of scans.
        directoryScanned = 0;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            updateAdapter();
            updateUI();
        } else if (!askedForPermissions) {
            askedForPermissions = true;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPause() {
        // Pending rescans end with the screen; the next resume starts a new round.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void updateAdapter() {
        Log.i(TAG, "updateAdapter()");
        ArrayList<PhotoEntity> photos = getPhotos();
        // A new adapter is made only on the first scan or when the file count changed. A rescan
        // with the same count keeps the current adapter and its selections.
        if( adapter == null || photos.size() != adapter.getPhotos().size()) {
            // The current edit mode is passed in, so a rebuild during editing keeps the checkboxes
            // visible. Earlier selections are gone, because getPhotos creates new entities.
            adapter = new PhotoAdapter(getActivity(), photos, isEditMode);
            adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(boolean hasSelected) {
                    // Keeps the delete button in step with the selection after each tap in edit
                    // mode.
                    delete.setEnabled(hasSelected);
                }
            });
            photosRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Rescan the folder a few times, one second apart, to pick up files still being written
        directoryScanned ++;
        // With MAX_DIRECTORY_SCANS at 3, the counter reaches 1, 2 and 3 on successive calls, so
        // the first two calls post a rescan and the third ends the chain.
        if(directoryScanned < MAX_DIRECTORY_SCANS) {
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    updateAdapter();
                }
            }, 1000);
        }
    }

    private void updateUI() {
        // Exactly one of the top bar and the edit controls is visible at a time.
        layoutTopBar.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        layoutEditControl.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if(adapter != null) {
            adapter.updateEditMode(isEditMode);
        }
    }

    private void updateSelectAllButton(boolean isSelectAllMode) {
        // True enables delete, swaps in the Deselect all button and selects every photo; false
        // reverses all three.
        delete.setEnabled(isSelectAllMode);
        selectAll.setVisibility(isSelectAllMode ? View.GONE : View.VISIBLE);
        deselectAll.setVisibility(isSelectAllMode ? View.VISIBLE : View.GONE);

        if (adapter != null) {
            adapter.updateSelectAll(isSelectAllMode);
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases only change state; the updateUI call after the switch applies the resulting
        // mode to the layout and adapter.
        switch (v.getId()) {
            case R.id.btn_to_dialer :
                LinphoneActivity.instance().goToDialerFragment();
                break;
            case R.id.edit :
                isEditMode = true;
                break;
            case R.id.cancel :
                // Leaving edit mode also clears the selections, so they do not carry into the next
                // edit session.
                isEditMode = false;
                updateSelectAllButton(false);
                break;
            case R.id.select_all :
                updateSelectAllButton(true);
                break;
            case R.id.deselect_all :
                updateSelectAllButton(false);
                break;
            case R.id.delete :
                final Dialog dialog = LinphoneActivity.instance().displayDialog(getString(R.string.delete_text));
                Button deleteButton = dialog.findViewById(R.id.delete_button);
                Button cancel = dialog.findViewById(R.id.cancel);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Runs only after confirmation: the adapter removes the files and their
                        // entries, then the fragment leaves edit mode and resets the selection
                        // buttons.
                        adapter.deleteSelected();
                        isEditMode = false;
                        updateSelectAllButton(false);
                        updateUI();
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
        updateUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because one permission is requested. A denial leaves
        // the grid empty until a later resume finds the permission granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateAdapter();
            updateUI();
        }
    }
}
