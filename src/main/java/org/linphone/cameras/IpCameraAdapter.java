/*
 * Lists ONVIF cameras found on the network as address rows and reports the tapped address to a
 * listener. The list is swapped wholesale by setIpCameras, each holder keeps the camera it was
 * last bound to, and the holder builds the same address string for display and for the click.
 */
package org.linphone.cameras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.evercam.network.discovery.DiscoveredCamera;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;

public class IpCameraAdapter extends RecyclerView.Adapter<IpCameraAdapter.CameraViewHolder> {

    /**
     * Starts empty, so getItemCount is zero until setIpCameras runs.
     */
    private List<DiscoveredCamera> ipCameras = new ArrayList<>();
    private ItemClickListener itemClickListener;

    IpCameraAdapter(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ip_camera, parent, false);
        return new CameraViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        holder.bind(ipCameras.get(position));
    }

    @Override
    public int getItemCount() {
        return ipCameras.size();
    }

    /**
     * Keeps the caller's list object itself and redraws every row.
     */
    void setIpCameras(List<DiscoveredCamera> ipCameras) {
        this.ipCameras = ipCameras;
        notifyDataSetChanged();
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private DiscoveredCamera camera;
        private TextView textView;
        private ItemClickListener itemClickListener;

        CameraViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            textView = itemView.findViewById(R.id.txt_camera_ip);
            // Only the text view listens for taps, not the whole row.
            textView.setOnClickListener(this);
        }

        void bind(DiscoveredCamera camera) {
            this.camera = camera;
            if (camera.getHttp() == 80) {
                this.textView.setText(camera.getIP());
            } else {
                this.textView.setText(camera.getIP() + ":" + camera.getHttp());
            }
        }

        @Override
        public void onClick(View view) {
            // Builds the same string as bind, so the listener gets exactly the text shown in the
            // row.
            if (camera.getHttp() == 80) {
                itemClickListener.onItemClick(camera.getIP());
            } else {
                itemClickListener.onItemClick(camera.getIP() + ":" + camera.getHttp());
            }

        }
    }

    interface ItemClickListener {
        void onItemClick(String address);
    }
}
