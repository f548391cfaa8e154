/*
 * Lists stored alarms newest first and lets the user delete them singly by swiping or in bulk
 * through an edit mode. The list is loaded from the database once when the view is created. While
 * the fragment is started, alarm events received on the main thread keep it current. isEditMode is
 * the central switch: each click changes it or the selection, then updateUI copies it to the bars,
 * the edit button and the adapter.
 */
package org.linphone.alarmsgallary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.andreyrage.leftdb.queries.SelectQuery;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.events.OnAlarmEvent;
import org.linphone.storage.DBUtils;

public class AlarmsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AlarmsFragment.class.getSimpleName();
    private RecyclerView alarmsRecyclerView;
    private AlarmAdapter adapter;

    private View layoutTopBar;
    private View edit;
    private View selectAll;
    private View deselectAll;

    private View layoutEditControl;
    private View delete;

    /**
     * Owned here; the adapter's copy changes only when updateUI passes this value on.
     */
    private boolean isEditMode = false;

    public AlarmsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_galery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.layoutTopBar = view.findViewById(R.id.top_bar);
        this.layoutEditControl = view.findViewById(R.id.edit_list);
        this.alarmsRecyclerView = view.findViewById(R.id.list_alarm);
        this.alarmsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        view.findViewById(R.id.btn_to_dialer).setOnClickListener(this);

        view.findViewById(R.id.cancel).setOnClickListener(this);

        this.edit = view.findViewById(R.id.edit);
        this.edit.setOnClickListener(this);

        this.selectAll = view.findViewById(R.id.select_all);
        this.selectAll.setOnClickListener(this);

        this.deselectAll = view.findViewById(R.id.deselect_all);
        deselectAll.setOnClickListener(this);

        this.delete = view.findViewById(R.id.delete);
        this.delete.setOnClickListener(this);

        // Loaded newest first, the order AlarmAdapter.addOrUpdate relies on when placing new
        // alarms.
        List<AlarmEntity> alarmItems = DBUtils.getInstance().select(SelectQuery.builder()
                .entity(AlarmEntity.class)
                .orderBy("date desc")
                .build());

        // Any checkbox change in a row re-checks whether the delete button should be enabled.
        this.adapter = new AlarmAdapter(getActivity(), alarmItems, this.isEditMode, new AlarmAdapter.Callback() {
            @Override
            public void onItemStateChanged() {
                updateDeleteButton();
            }
        });
        this.alarmsRecyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.ALARMS_LIST);
        }
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while stopped do not reach
        // this fragment; the list is reloaded only when the view is recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode lets the adapter and views be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlert(OnAlarmEvent event) {
        this.adapter.addOrUpdate(event.alarm);
        updateUI();
    }

    /**
     * An empty list forces edit mode off and disables the edit button, so deleting the last alarm
     * returns to the normal bar; the delete button is refreshed only when items exist.
     */
    private void updateUI() {
        if (this.adapter.getItems().isEmpty()) {
            this.isEditMode = false;
            this.edit.setEnabled(false);
        } else {
            this.edit.setEnabled(true);
            updateDeleteButton();
        }

        this.layoutTopBar.setVisibility(this.isEditMode ? View.GONE : View.VISIBLE);
        this.layoutEditControl.setVisibility(this.isEditMode ? View.VISIBLE : View.GONE);
        this.adapter.updateEditMode(this.isEditMode);
    }

    /**
     * Enabled as soon as one item is selected; no items or no selection disables it.
     */
    private void updateDeleteButton() {
        for (AlarmEntity a : this.adapter.getItems()) {
            if (a.isSelected()) {
                this.delete.setEnabled(true);
                return;
            }
        }

        this.delete.setEnabled(false);
    }

    /**
     * Shows whichever of select-all and deselect-all is not the current state and sets every
     * item's selection to match.
     */
    private void updateSelectAllButton(boolean selectAll) {
        this.selectAll.setVisibility(selectAll ? View.GONE : View.VISIBLE);
        this.deselectAll.setVisibility(selectAll ? View.VISIBLE : View.GONE);
        this.adapter.updateSelectAll(selectAll);
    }

    /**
     * Branches only change state, and the updateUI call after the switch applies it; entering or
     * leaving edit mode also clears all selections.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_dialer:
                LinphoneActivity.instance().goToDialerFragment();
                break;
            case R.id.cancel:
                this.isEditMode = false;
                updateSelectAllButton(false);
                break;
            case R.id.edit:
                this.isEditMode = true;
                updateSelectAllButton(false);
                break;
            case R.id.select_all:
                updateSelectAllButton(true);
                break;
            case R.id.deselect_all:
                updateSelectAllButton(false);
                break;
            case R.id.delete:
                // The confirmation runs after this method's updateUI has already run, so its
                // callback clears edit mode and calls updateUI itself.
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.prompt_are_you_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                adapter.deleteSelected();
                                isEditMode = false;
                                updateSelectAllButton(false);
                                updateUI();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();

                break;
        }

        updateUI();
    }
}
