/*
 * Adapts an array of centers to a list of single-line rows, reusing row views through a ViewHolder
 * stored in each view's tag. Each row shows the center's name with a trailing icon: an
 * accent-tinted alert when the center has error info, otherwise a check mark when its id matches
 * the selected id, otherwise none.
 */
package com.galdatro.mobile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdatro.common.models.CenterInfo;

public class CentersListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private CenterInfo[] data;

    private String selectedCenterID;

    public CentersListAdapter(Context context, CenterInfo[] data, String selectedCenterID) {
        super();
        this.data = data;
        this.selectedCenterID = selectedCenterID;
        this.layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id only identifies a center while the array is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated and their title view cached in the tag; recycled rows reuse the
        // cached view, saving a findViewById per bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.text_list_row, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CenterInfo centerInfo = data[position];

        holder.title.setText(centerInfo.getName());
        // Each center's id must be non-null; a null selectedCenterID matches no row.
        boolean isSelected = centerInfo.getId().equals(selectedCenterID);
        Drawable rightDrawable = null;
        // Error takes precedence over selection: a selected center with error info shows only the
        // alert icon.
        if (centerInfo.getErrorInfo() != null) {
            rightDrawable = layoutInflater.getContext().getResources().getDrawable(R.drawable.alert_circle,layoutInflater.getContext().getTheme());
            rightDrawable.setTint(layoutInflater.getContext().getResources().getColor(R.color.colorAccent));
        } else if (isSelected) {
           rightDrawable = layoutInflater.getContext().getResources().getDrawable(R.drawable.ic_done_black_24dp,layoutInflater.getContext().getTheme());
        }
        // The end drawable is set on every bind, including null, so a recycled row never keeps the
        // icon of the center it showed before.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
    }
}
