/*
 * Shows alarm records in a RecyclerView. Each row can be swiped open to reveal a delete button or,
 * in edit mode, ticked for bulk deletion. The adapter holds the list and an edit-mode flag, and
 * its inner Holder reads both when binding. Holder writes each row's selection back into the list
 * items, and a Callback tells the owner whenever a selection changes. Deletions remove items from
 * the list, then delete the matching database rows by date, and redraw the list.
 */
package org.linphone.alarmsgallary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.linphone.R;
import org.linphone.storage.DBUtils;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.Holder> {

    private static final String TAG = AlarmAdapter.class.getSimpleName();

    private Context context;
    private List<AlarmEntity> items;

    /**
     * Read by every Holder on bind: when true, rows show their checkbox and swiping is locked.
     */
    private boolean isEditMode = false;

    private final Callback callback;
    /**
     * Keeps the open or closed swipe state for each row key while views are recycled.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public AlarmAdapter(Context context, List<AlarmEntity> items, boolean isEditMode, Callback callback) {
        this.context = context;
        this.items = items;
        this.isEditMode = isEditMode;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_alarm, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        AlarmEntity item = this.items.get(i);
        // The key comes from AlarmEntity.hashCode, which ignores the selection flag, so ticking a
        // row keeps its key; items equal in date, id, zone and type share one key.
        this.viewBinderHelper.bind(holder.swipeLayout, String.valueOf(item.hashCode()));
        holder.onBind(item);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the adapter's own list, so callers see and change the same objects the rows bind to.
     */
    public List<AlarmEntity> getItems() {
        return items;
    }

    public void setItems(List<AlarmEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Redraws only on a real change, since every bound row must re-run onBind to show or hide its
     * checkbox and lock its swipe.
     */
    public void updateEditMode(boolean isEditMode) {
        if (this.isEditMode != isEditMode) {
            this.isEditMode = isEditMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag on every item; the full redraw makes each rebind set its checkbox to match.
     */
    public void updateSelectAll(boolean selectAll) {
        if (selectAll) {
            for (AlarmEntity item : items) {
                item.setSelected(true);
            }
        } else {
            for (AlarmEntity item : items) {
                item.setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes selected items through the iterator so the list can shrink while being walked,
     * collecting each removed item's date, the primary key, for a single database delete
     * afterwards.
     */
    public void deleteSelected() {
        List<Long> selectedIdsList = new ArrayList<>();
        Iterator<AlarmEntity> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            AlarmEntity item = iterator.next();
            if (item.isSelected()) {
                iterator.remove();
                selectedIdsList.add(item.getDate());
            }
        }

        DBUtils.getInstance().delete(AlarmEntity.class, "date", selectedIdsList);
        notifyDataSetChanged();
    }

    /**
     * Relies on items being ordered newest date first, as the fragment loads them. An equal date
     * replaces that row in place; otherwise the item goes before the first smaller date, or at the
     * end. For dates [50, 30, 10]: 40 stops at index 1 giving [50, 40, 30, 10], 30 replaces index
     * 1, and 5 is appended at index 3.
     */
    public void addOrUpdate(AlarmEntity newAlarm) {
        int placeToInsertNewAlarm = items.size();
        for (int i = 0; i < items.size(); i++) {
            if (newAlarm.getDate() == getItems().get(i).getDate()) {
                items.set(i, newAlarm);
                notifyItemChanged(i);
                return;
            }
            if (newAlarm.getDate() > getItems().get(i).getDate()) {
                placeToInsertNewAlarm = i;
                break;
            }
        }
        items.add(placeToInsertNewAlarm, newAlarm);
        notifyItemInserted(placeToInsertNewAlarm);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final TextView txtDate;
        private final TextView txtId;
        private final TextView txtZone;

        private final CheckBox chbxDelete;

        private final View container;
        private final View btnDelete;

        private final SwipeRevealLayout swipeLayout;

        Holder(@NonNull View itemView) {
            super(itemView);

            this.txtDate = itemView.findViewById(R.id.txt_date);
            this.txtId = itemView.findViewById(R.id.txt_id);
            this.txtZone = itemView.findViewById(R.id.txt_zone);

            this.container = itemView.findViewById(R.id.container);
            this.btnDelete = itemView.findViewById(R.id.btn_delete);
            this.chbxDelete = itemView.findViewById(R.id.chbx_delete);

            this.swipeLayout = itemView.findViewById(R.id.swipe_layout);

            this.container.setOnClickListener(this);
            this.btnDelete.setOnClickListener(this);
            this.chbxDelete.setOnCheckedChangeListener(this);
        }

        /**
         * Runs on every bind of a possibly recycled view, so both modes set the checkbox
         * visibility and the swipe lock.
         */
        void onBind(AlarmEntity alarm) {
            this.txtDate.setText(alarm.getStringDate());
            this.txtId.setText("ID" + alarm.getId());
            this.txtZone.setText(alarm.getZone() + " " + alarm.getType());

            this.swipeLayout.setLockDrag(isEditMode);
            if (isEditMode) {
                this.chbxDelete.setVisibility(View.VISIBLE);
                // Dragging is now locked, so a row left open is closed with animation.
                if (swipeLayout.isOpened()) swipeLayout.close(true);
                // When the state differs, this fires onCheckedChanged, which writes the same value
                // back to the item and calls the callback.
                this.chbxDelete.setChecked(alarm.isSelected());
            } else {
                this.chbxDelete.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Tapping the row body toggles the checkbox and so goes through onCheckedChanged; the
            // delete button asks for confirmation first.
            switch (view.getId()) {
                case R.id.container:
                    this.chbxDelete.setChecked(!this.chbxDelete.isChecked());
                    break;
                case R.id.btn_delete:
                    new AlertDialog.Builder(context).setMessage(context.getString(R.string.prompt_are_you_sure))
                            .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                                // The position is read when the user confirms, not when the button
                                // was tapped, and is -1 if the row is no longer bound, which the
                                // check skips.
                                int index = getAdapterPosition();
                                if (index >= 0) {
                                    AlarmEntity deleteAlarm = items.get(index);
                                    items.remove(index);
                                    DBUtils.getInstance().deleteWhere(AlarmEntity.class, "date = " + deleteAlarm.getDate());
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton(android.R.string.no, null).show();
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Maps the checkbox back to its item by current position; -1 means the holder is not
            // bound, so nothing changes.
            int index = getAdapterPosition();
            if (index >= 0) {
                getItems().get(index).setSelected(isChecked);
                if (callback != null) {
                    callback.onItemStateChanged();
                }
            }
        }
    }

    public interface Callback {
        void onItemStateChanged();
    }
}
