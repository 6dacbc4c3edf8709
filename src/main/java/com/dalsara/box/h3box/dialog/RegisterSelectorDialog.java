/*
 * Shows a single-selection list in an AlertDialog and marks the entry equal to the given selected
 * string with an image. State lives in static fields, so only the last dialog is tracked. show
 * returns early while that dialog is still showing, and replaces both the list and the dialog on
 * each new show. The adapter reuses row views through a holder stored in each row's tag.
 */
package com.dalsara.box.h3box.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

public class RegisterSelectorDialog {
    public static ListView listView;
    public static AlertDialog dialog;

    public static void show(Context context, String title, String[] items, String selected) {
        // Null or empty items show nothing and leave the previous static dialog and list
        // untouched.
        if (items == null || items.length == 0)
            return;
        if (dialog != null && dialog.isShowing())
            return;

        View view = View.inflate(context, R.layout.dialog_selector_register, null);
        TextView tvTitle = view.findViewById(R.id.dialog_selector_register_title);
        tvTitle.setText(title);
        listView = view.findViewById(R.id.dialog_selector_register_listview);
        listView.setAdapter(new RegisterListAdapter(context, items, selected));

        dialog = new AlertDialog.Builder(context, R.style.dialog_alert_dialog)
                .setView(view)
                .show();
        // The root view consumes every touch it receives by returning true.
        view.getRootView().setOnTouchListener((v, event) -> true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = dialog.getWindow()
                .getAttributes();
        // Window size is in pixels. Width is fixed at 580, and height gives 70 per item plus one
        // extra row plus 10, so three items give (3 + 1) * 70 + 10 = 290.
        attributes.width = 580;
        attributes.height = (items.length + 1) * 70 + 10;
        dialog.getWindow().setAttributes(attributes);
    }

    public static class RegisterListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        String[] items;
        String selected;

        public RegisterListAdapter(Context context, String[] items, String selected) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RegisterListHolder holder;
            // A null view means a fresh row: inflate it and cache its two child views in a holder
            // set as the tag. Recycled rows read the holder back instead of looking the views up
            // again.
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_selector_register_listview, null);
                holder = new RegisterListHolder();
                holder.textView = view.findViewById(R.id.dialog_selector_register_listview_text);
                holder.imageView = view.findViewById(R.id.dialog_selector_register_listview_img);
                view.setTag(holder);
            } else {
                holder = (RegisterListHolder) view.getTag();
            }
            String text = items[position];
            holder.textView.setText(text);
            // The image shows only on a row whose text equals selected, so a null selected leaves
            // every image hidden. INVISIBLE rather than GONE keeps the image's space, so texts
            // stay aligned.
            holder.imageView.setVisibility(text.equals(selected) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        public class RegisterListHolder {
            private TextView textView;
            private ImageView imageView;
        }
    }
}
