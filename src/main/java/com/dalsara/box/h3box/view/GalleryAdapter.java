/*
 * Shows an array of User objects as list items, each with a rounded picture and a name. Binding
 * tags each item view with its User, so the ItemClickListener, which gets only the clicked view,
 * can read the user from the tag. A picture is loaded from a file under FileUtils.getSavePath()
 * when that file exists, otherwise after a download, and ViewHolder.user ties a finished download
 * to the holder that started it.
 */
package com.dalsara.box.h3box.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.service.DownloadLoader;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.view.image.RoundedImageView;

import java.io.File;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private  Context context;
    private  User users[];
    /**
     * Read at click time, so it may be set after items exist; while it is null, clicks do nothing.
     */
    private ItemClickListener itemClickListener;
    /**
     * The array is stored without copying, and its length is the item count.
     */
    public GalleryAdapter(Context context, User[] datats) {
        users = datats;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return users.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = inflater.inflate(R.layout.activity_login_userlist, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v);
            }
        });
        return viewHolder;
    }


        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            viewHolder.user = users[i];
            final User user = viewHolder.user;
            viewHolder.itemView.setTag(viewHolder.user);
            // The local file name is the last path segment of getUserLocalPic passed through
            // FileUtils.getFileNameNoEx, and the same name is handed to the download.
            String url = new File(viewHolder.user.getUserLocalPic()).getName();
            String localPath = FileUtils.getSavePath() + File.separator + FileUtils.getFileNameNoEx(url);
            if(new File(localPath).exists()) {
                Glide.with(context).load(localPath).into(viewHolder.pic);
            } else {
                // getUserLocalPic is the download source, and a new download starts on every bind
                // while the file is missing; completion loads localPath, not the returned fileUri.
                DownloadLoader.startHttpDownload(new DownloadLoader.DownloadListener() {
                    @Override
                    public void onDownloadStarted() {
                    }

                    @Override
                    public void onDownloadUpdated(int progress) {
                    }

                    @Override
                    public void onDownloadCancelled() {
                    }

                    @Override
                    public void onDownloadCompleted(Uri fileUri) {
                        // A holder bound to another user meanwhile keeps that user's picture.
                        if (viewHolder.user != user) {
                            return;
                        }
                        try {
                            Glide.with(GalleryAdapter.this.context).load(localPath).into(viewHolder.pic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDownloadFailed(int code, int reason) {
                    }
                }, viewHolder.user.getUserLocalPic(), FileUtils.getFileNameNoEx(url));
            }
            // Names of 8 or more characters are cut to their first 6 plus an ellipsis, e.g.
            // "abcdefgh" becomes "abcdef…", while a 7-character name is shown whole.
            if (viewHolder.user.getUserName().length()>=8){
                viewHolder.nameText.setText(viewHolder.user.getUserName().substring(0,6)+"…");
            }else {
                viewHolder.nameText.setText(viewHolder.user.getUserName());
            }
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        itemClickListener = mItemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(View view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView pic;
        private TextView nameText;
        /**
         * The user last bound here, which a download callback compares with the user it started
         * for.
         */
        private User user;
        private  View itemView;
        public ViewHolder(View view) {
            super(view);
            this.itemView=view;
            pic = (RoundedImageView) view.findViewById(R.id.login_activity_userlist_pic);
            nameText = (TextView) view.findViewById(R.id.login_activity_userlist_name);
        }
    }
}
