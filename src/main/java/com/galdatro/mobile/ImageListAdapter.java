/*
 * Feeds a list view with one row per camera, showing the camera's name and a thumbnail that loads
 * asynchronously. Loading goes through a CachedMediaClient built from the given media client, a
 * UI-thread marshaller and a disk cache. Rows are recycled through a ViewHolder kept in the view's
 * tag. Each holder remembers the camera it was last bound to, so a late thumbnail callback for an
 * earlier camera is ignored.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdatro.mobile.api.CachedMediaClient;
import com.galdatro.mobile.api.DiskCache;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaResponse;
import com.galdatro.mobile.api.ResponseHandler;

public class ImageListAdapter extends BaseAdapter {

    private MediaResponse.Camera[] data;
    private CachedMediaClient cachedMediaClient;
    private LayoutInflater layoutInflater;
    private Drawable thumbnailPlaceholder;

    public ImageListAdapter(Context context, MediaClient mediaClient, MediaResponse.Camera[] data, Drawable thumbnailPlaceholder) {
        this.data = data;
        // The context is cast to Activity for the disk cache, so the adapter must be built with an
        // Activity as its context.
        this.cachedMediaClient = new CachedMediaClient(UIThreadMarshaller.getInstance(context), mediaClient, new DiskCache((Activity) context));
        this.thumbnailPlaceholder = thumbnailPlaceholder;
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
        // The row position also serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so layout parameters on the row's XML root
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.image_text_list, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.image = convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is set first so a recycled row does not show the previous camera's
        // thumbnail while the new one loads.
        holder.image.setImageDrawable(thumbnailPlaceholder);

        MediaResponse.Camera camera = data[position];

        holder.title.setText(camera.getName());
        // Storing the camera on the holder is what lets the callbacks below tell whether the row
        // has since been bound to another camera.
        holder.camera = camera;

        if (holder.image != null) {
            final ViewHolder finalHolder = holder;
            cachedMediaClient.getThumbnail(camera.getThumbnail(), new ResponseHandler<Bitmap>() {
                @Override
                public void handleResponse(Bitmap response) {
                    // A row recycled for another camera meanwhile keeps that camera's image.
                    if (finalHolder.camera == camera) {
                        finalHolder.image.setImageBitmap(response);
                    }
                }

                @Override
                public void handleException(Throwable exception) {
                    // A failed load puts the placeholder back, again only if the row still shows
                    // this camera.
                    if (finalHolder.camera == camera) {
                        finalHolder.image.setImageDrawable(thumbnailPlaceholder);
                    }
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView image;
        MediaResponse.Camera camera;
    }
}
