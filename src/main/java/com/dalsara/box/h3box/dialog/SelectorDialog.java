/*
 * Dialog form of the same single-selection list. The constructor only stores the title, items,
 * current selection and item click listener. onCreate, which runs when the dialog is first shown,
 * inflates the layout, fills the title and attaches the adapter and listener. Item clicks go
 * straight to the caller's listener with the clicked position; the dialog itself neither records
 * the choice nor dismisses.
 */
package com.dalsara.box.h3box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

public class SelectorDialog extends Dialog {
    /**
     * Kept for onCreate, which builds the adapter after construction.
     */
    private Context context;
    private String[] items;
    private String selected;
    private AdapterView.OnItemClickListener itemClickListener;
    private String title;

    public SelectorDialog(@NonNull Context context,
                          String title,
                          String[] items,
                          String selected,
                          AdapterView.OnItemClickListener itemClickListener) {
        super(context, R.style.dialog_alert_dialog);
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.itemClickListener = itemClickListener;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selector_register);
        TextView tvTitle = findViewById(R.id.dialog_selector_register_title);
        // The null checks let onCreate skip a view the layout lacks instead of throwing.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        ListView listView = findViewById(R.id.dialog_selector_register_listview);
        if (listView != null) {
            // The adapter matches entries to selected with equals, so the image marks only the
            // exact string given. With no match, no image shows.
            listView.setAdapter(new RegisterListAdapter(context, items, selected));
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * getCount and getItem read the array directly, and getItemId is the position itself.
     */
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
            // A null view means a fresh row: inflate it and keep its text and image views in a
            // holder tag. Recycled rows take the holder back from the tag.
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
            // INVISIBLE keeps the image's space on unmatched rows, so every row's text lines up.
            holder.imageView.setVisibility(text.equals(selected) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        public class RegisterListHolder {
            private TextView textView;
            private ImageView imageView;
        }
    }
}
