/*
 * Shows the ONVIF profiles that OnvifProfiles found, one row per Stream, as a single line of name,
 * encoding and size. setStreams swaps in a whole new list and redraws everything. A tap on a row
 * sends only that stream's profile token to the listener, which can use it for the stream URI
 * request.
 */
package org.linphone.cameras;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.linphone.R;
import org.linphone.cameras.model.Stream;

/**
 * Lists an ONVIF device's streams. A click hands the stream's profile token to the owner.
 */
public class StreamCameraAdapter extends RecyclerView.Adapter<StreamCameraAdapter.Holder> {

    /**
     * Starts empty, so the list shows no rows before the first setStreams; the caller's list is
     * kept by reference.
     */
    private List<Stream> streams = new ArrayList<>();
    private final StreamClickListener streamClickListener;

    public StreamCameraAdapter(StreamClickListener streamClickListener) {
        this.streamClickListener = streamClickListener;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
        // Redraws every row, since only the whole list can change.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Stream stream = streams.get(position);
        // A profile named "Main" with H264 at 1920 by 1080 shows "Main  H264 1920x1080"; any field
        // still null prints as "null".
        holder.text.setText(stream.getName() + "  " + stream.getEncoding() + " "
                + stream.getWidth() + "x" + stream.getHeight());
        // The listener is set again on every bind, so a recycled row always reports the stream it
        // now shows.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streamClickListener.onItemClick(stream.getToken());
            }
        });
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_stream);
        }
    }

    public interface StreamClickListener {
        void onItemClick(String profileToken);
    }
}
