/*
 * Displays camera entities as rows with a rounded preview image, the camera name and, in edit mode
 * only, a selection checkbox. The constructor keeps the caller's list by reference, and the
 * selected flag on each entity is the only selection state. Select-all, row taps and
 * deleteSelected therefore all read and write the same objects. Taps go to the registered
 * listener: in edit mode they toggle the row and report whether anything is still selected,
 * otherwise they report the tapped position.
 */
package org.linphone.cameras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.linphone.R;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;

public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.Holder> {

    private Context context;
    /**
     * Replaced by the constructor with the caller's own list, not a copy, so changes made here and
     * by the caller are seen by both.
     */
    private List<CameraEntity> cameras = new ArrayList<>();
    private boolean isEditMode = false;
    private OnItemClickListener onItemClickListener;

    public CameraAdapter(Context context, List<CameraEntity> cameras, boolean isEditMode) {
        this.context = context;
        this.cameras = cameras;
        this.isEditMode = isEditMode;
    }

    public List<CameraEntity> getCameras() {
        return cameras;
    }

    /**
     * Update the edit mode.
     *
     * @param isEdit Is the edit mode value
     */
    public void updateEditMode(boolean isEdit) {
        // Rebinds every row only when the mode actually changes, which shows or hides each
        // checkbox.
        if (isEditMode != isEdit) {
            isEditMode = isEdit;
            notifyDataSetChanged();
        }
    }

    /**
     * Update the checkbox for select all actions.
     *
     * @param selectAll Is the select all value
     */
    public void updateSelectAll(boolean selectAll) {
        if (selectAll) {
            for (CameraEntity entity : cameras) {
                entity.setSelected(true);
            }
        } else {
            for (CameraEntity entity : cameras) {
                entity.setSelected(false);
            }
        }

        // A full refresh is needed because any row's checkbox may have changed.
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Selected entities are collected first so that neither list is changed while it is being
        // iterated.
        List<CameraEntity> camerasToRemove = new ArrayList<>();

        for (CameraEntity entity : cameras) {
            if (entity.isSelected()) {
                camerasToRemove.add(entity);
            }
        }

        new CacheUtils(context).getCache(new CacheUtils.Event() {
            @Override
            public boolean save(Cache cache) {
                // removeAll matches by CameraEntity.equals, which compares ids only, so cached
                // cameras with the same ids are removed even if they are different objects.
                cache.getCameras().removeAll(camerasToRemove);
                return true;
            }
        });

        cameras.removeAll(camerasToRemove);
        // With nothing selected both removals leave the lists unchanged, but all rows are still
        // rebound.
        notifyDataSetChanged();
    }

    private boolean hasSelected() {
        for (CameraEntity camera : cameras) {
            if (camera.isSelected()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.adapter_camera, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final CameraEntity cameraEntity = cameras.get(position);

        File file = cameraEntity.getFile();
        if (file != null) {
            Glide.with(context)
                    .load(cameraEntity.getFile())
                    .bitmapTransform(new RoundedCornersTransformation(context, 50, 0))
                    .placeholder(R.drawable.chat_message_inprogress)
                    .dontAnimate().centerCrop()
                    .into(holder.image);
        } else {
            // A recycled row drops the load and the image of the camera it showed before.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
        }

        holder.datetime.setText(cameraEntity.getName());
        holder.deleteCheckbox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // The listener is cleared first so that restoring the checked state of a recycled row does
        // not trigger a listener from an earlier binding.
        holder.deleteCheckbox.setOnCheckedChangeListener(null);
        holder.deleteCheckbox.setChecked(cameraEntity.isSelected());

        // Captured at bind time. A tap flips it and notifyItemChanged rebinds the row, so an
        // unselected row tapped once becomes selected, is rebound with true, and a second tap
        // clears it.
        final boolean cameraSelected = cameraEntity.isSelected();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    cameraEntity.setSelected(!cameraSelected);
                    notifyItemChanged(position);

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(hasSelected());
                    }
                } else {
                    if (onItemClickListener != null) {
                        // Reads the current position rather than the bound one; it is
                        // RecyclerView.NO_POSITION if the row is no longer in the adapter.
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            }
        };

        // Checkbox and row area share one listener, so tapping either toggles the same entity.
        holder.deleteCheckbox.setOnClickListener(onClickListener);
        holder.clickArea.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    public CameraEntity getCameraEntityByPosition(int position) {
        return cameras.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The boolean overload reports selection changes in edit mode; the int overload reports a
     * tapped row outside edit mode.
     */
    public interface OnItemClickListener {
        void onItemClick(boolean hasSelected);

        void onItemClick(final int position);
    }

    /**
     * Looks up the row's views once per inflated layout so that binding only updates them.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public final View clickArea;
        public final ImageView image;
        public final TextView datetime;
        public final CheckBox deleteCheckbox;

        public Holder(View view) {
            super(view);

            clickArea = view.findViewById(R.id.click);
            image = view.findViewById(R.id.image);
            datetime = view.findViewById(R.id.datetime);
            deleteCheckbox = view.findViewById(R.id.delete);
        }
    }
}
