/*
 * Backs an AdapterView strip with a list of drawable resource ids, one ImageView per id. getItem
 * returns the id and getItemId the position. Subclasses call getView and then add their own
 * styling to the view it returns.
 */
package com.solrodor.cutpastephotoeffect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable of the list as one item of a strip.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> drawables;

    public StickerAdapter(Context context, ArrayList<Integer> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public int getCount() {
        return this.drawables.size();
    }

    public Object getItem(int position) {
        return this.drawables.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled ImageView when the strip offers one and makes a new one otherwise;
        // either way the image is reset for this position.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(this.context);
        imageView.setImageResource(this.drawables.get(position));
        return imageView;
    }
}
