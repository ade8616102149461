/*
 * Shows a list of rows, each with a title, an optional subtitle and an optional on/off switch, and
 * calls a per-row callback when a row is tapped. Callers build TextItem objects, pass the list to
 * the constructor, then call bindToListView, which installs both the adapter and the click
 * handler. getView fills recycled row views from the item at each position, and the click handler
 * looks up the same list by position.
 */
package com.galdatro.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galdatro.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends BaseAdapter {

    public interface OnRowSelectedListener {
        void onRowSelected();
    }

    /**
     * A row's content and callbacks; a row is toggleable exactly when it has a switch listener,
     * which only the five-argument constructor sets.
     */
    public static class TextItem {
        private String title;
        private String subtitle;
        private OnRowSelectedListener listener;
        private CompoundButton.OnCheckedChangeListener switchListener;
        private boolean initialState;

        public TextItem(String title, OnRowSelectedListener listener) {
            this.title = title;
            this.listener = listener;
        }

        public TextItem(String title, String subtitle, OnRowSelectedListener listener){
            this.title = title;
            this.subtitle = subtitle;
            this.listener = listener;
        }

        public TextItem(String title, String subtitle, OnRowSelectedListener listener, CompoundButton.OnCheckedChangeListener switchListener, boolean initialState) {
            this.title = title;
            this.subtitle = subtitle;
            this.listener = listener;
            this.switchListener = switchListener;
            this.initialState = initialState;
        }

        public OnRowSelectedListener getOnRowSelectedListener() {
            return listener;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public Boolean getToggleable() { return !(switchListener == null); }
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes to it are seen by
     * getCount, getView and the click handler.
     */
    private List<TextItem> data;

    private LayoutInflater layoutInflater;

    public TextListAdapter(Context context, ArrayList<TextItem> data) {
        layoutInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void bindToListView(ListView listView) {
        listView.setAdapter(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of the list are ignored rather than indexing out of
                // range.
                if(position >= data.size()) {
                    return;
                }

                TextItem item = data.get(position);
                // Every item reached here must have a non-null row listener, since it is called
                // without a check.
                item.getOnRowSelectedListener().onRowSelected();
            }
        });
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id no longer refers to the same item once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextItem item = this.data.get(position);
        // A recycled row keeps the previous item's text, visibility and switch state, so every
        // part below is reset on each bind.
        if (convertView == null) {
            // Inflated with no parent, so the parent's layout params are not applied to the row's
            // root.
            convertView = layoutInflater.inflate(R.layout.text_list_row, null);
        }

        TextView subtitle = convertView.findViewById(R.id.subtitle);
        if (item.getSubtitle() != null) {
            subtitle.setText(item.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // The switch is set from initialState each time the row is bound, with no listener attached
        // meanwhile, so binding reports no toggle. The item does not record later toggles.
        Switch toggleSwitch = convertView.findViewById(R.id.toggle_switch);
        // Clearing first also keeps a recycled row from calling the previous item's switch
        // listener when setChecked runs.
        toggleSwitch.setOnCheckedChangeListener(null);
        if (item.getToggleable()) {
            toggleSwitch.setChecked(item.initialState);
            toggleSwitch.setOnCheckedChangeListener(item.switchListener);
            toggleSwitch.setVisibility(View.VISIBLE);
        } else {
            toggleSwitch.setVisibility(View.GONE);
        }

        TextView title = convertView.findViewById(R.id.title);
        title.setText(item.getTitle());

        return convertView;
    }
}
