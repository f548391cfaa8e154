/*
 * Binds a list of photo files to grid cells, and each cell behaves in one of two ways. Outside
 * edit mode a tap opens the file in PreviewActivity. In edit mode a tap toggles the entry's
 * selection, and a checkbox shows it. The selection flags live on the PhotoEntity objects of the
 * list, so the bulk select, deselect and delete methods and the per-cell taps all read and write
 * the same flags. After each tap in edit mode, the registered listener is told whether anything is
 * still selected, and the hosting screen uses this to enable its delete control.
 */
package org.linphone.photogallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.linphone.R;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    private ArrayList<PhotoEntity> photos = new ArrayList<>();
    private Context context;
    private boolean isEditMode = false;
    private OnItemClickListener onItemClickListener;

    public PhotoAdapter(Context context, ArrayList<PhotoEntity> photos, boolean isEditMode) {
        this.context = context;
        // The constructor replaces the empty initial list with the caller's list object itself, so
        // getPhotos and deleteSelected work on that same list.
        this.photos = photos;
        this.isEditMode = isEditMode;
    }

    public interface OnItemClickListener {
        void onItemClick(boolean hasSelected);
    }

    public ArrayList<PhotoEntity> getPhotos() {
        return photos;
    }

    public void updateEditMode(boolean editMode) {
        // Rebinds every row only when the mode really changes, because checkbox visibility and tap
        // behaviour are read at bind time.
        if (isEditMode != editMode) {
            isEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void updateSelectAll(boolean selectAll) {
        if (selectAll) {
            for (PhotoEntity photo : photos) {
                photo.setSelected(true);
            }
        } else {
            for (PhotoEntity photo : photos) {
                photo.setSelected(false);
            }
        }
        // Every row is rebound so the checkboxes show the new selection at once.
        notifyDataSetChanged();
    }

    /**
     * Deletes each selected photo's file from storage, then drops those entries with one removeAll
     * after the loop, because removing inside the for-each would throw
     * ConcurrentModificationException. Entries are dropped whether or not their file still
     * existed.
     */
    public void deleteSelected() {
        ArrayList<PhotoEntity> toRemove = new ArrayList<>();
        for (PhotoEntity photo : photos) {
            if (photo.isSelected()) {
                if (photo.getFile().exists()) {
                    photo.getFile().delete();
                }
                toRemove.add(photo);
            }
        }
        photos.removeAll(toRemove);
        notifyDataSetChanged();
    }


    /**
     * Returns true as soon as one entry is selected; an empty list gives false.
     */
    private boolean hasSelected() {
        for (PhotoEntity photo : photos) {
            if (photo.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public final View clickArea;
        public final ImageView image;
        public final TextView datetime;
        public final CheckBox deleteCheckbox;


        public Holder(View itemView) {
            super(itemView);
            clickArea = itemView.findViewById(R.id.click);
            image = itemView.findViewById(R.id.image);
            datetime = itemView.findViewById(R.id.datetime);
            deleteCheckbox = itemView.findViewById(R.id.delete);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_photo, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        final PhotoEntity photoEntity = photos.get(position);
        Glide
                .with(context)
                .load(photoEntity.getFile())
                .bitmapTransform(new RoundedCornersTransformation(context, 50, 0))
                .dontAnimate()
                .centerCrop()
                .into(holder.image);

        holder.datetime.setText(photoEntity.getFileName());

        // Each bind sets both the visibility and the checked state, because a recycled holder
        // keeps the values of the photo it showed before.
        holder.deleteCheckbox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        holder.deleteCheckbox.setChecked(photoEntity.isSelected());
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    // The toggle is stored on the entity, not the view, so it survives recycling
                    // and is seen by deleteSelected and hasSelected.
                    photoEntity.setSelected(!photoEntity.isSelected());
                    notifyItemChanged(position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(hasSelected());
                    }
                } else {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    // PreviewActivity rebuilds its entity from this absolute path.
                    intent.putExtra(PreviewActivity.PARAM_FILE_PATH, photoEntity.getFile().getAbsolutePath());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
