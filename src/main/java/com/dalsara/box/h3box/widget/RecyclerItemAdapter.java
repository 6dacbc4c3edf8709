/*
 * Binds each VideoItem of a list, kept by reference, to a card inflated from activity_help_item:
 * the name goes into the text view and Glide loads the cover into the image view. A tap opens
 * VideoActivity with the item's file URL and STATE_BACK. The list is not copied, so the owner must
 * notify the adapter after changing it.
 */
package com.dalsara.box.h3box.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.VideoActivity;
import com.dalsara.box.h3box.entity.VideoItem;

import java.util.List;

/**
 * The help videos as cards of cover and title; a tap plays the video.
 */
public class RecyclerItemAdapter extends RecyclerView.Adapter<RecyclerItemAdapter.ViewHolder> {
    private final List<VideoItem> videoItems;

    public RecyclerItemAdapter(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself; the parent is
        // passed only so the layout's own params apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_help_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoItem item = videoItems.get(position);
        holder.name.setText(item.getName());
        // Glide ties the load to the view, so a recycled holder's earlier load is replaced rather
        // than left showing the old cover.
        Glide.with(holder.itemView.getContext()).load(item.getPicUrl()).into(holder.pic);
        // The listener is set on each bind and captures this position's item, so a recycled card
        // plays its current video.
        holder.itemView.setOnClickListener(v -> VideoActivity.intentTo(v.getContext(), item.getFileUrl(), VideoActivity.STATE_BACK));
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView pic;
        private final TextView name;

        ViewHolder(View view) {
            super(view);
            // The views are looked up once per holder, not on every bind.
            pic = view.findViewById(R.id.activity_help_item_pic);
            name = view.findViewById(R.id.activity_help_item_name);
        }
    }
}
