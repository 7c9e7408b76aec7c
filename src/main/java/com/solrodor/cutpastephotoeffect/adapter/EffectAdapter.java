package com.solrodor.cutpastephotoeffect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.solrodor.cutpastephotoeffect.R;

import java.util.ArrayList;

/**
 * The effect thumbnails; the chosen one is framed in the accent colour. Position 0, no effect, is
 * the chosen one at start.
 */
public class EffectAdapter extends StickerAdapter {
    private final int markColor;
    /**
     * Only records the position; the frame shows once the strip asks for its views again.
     */
    private int selected = 0;

    public EffectAdapter(Context context, ArrayList<Integer> thumbnails) {
        super(context, thumbnails);
        this.markColor = context.getResources().getColor(R.color.colorAccent);
    }

    public void selectedPosition(int position) {
        this.selected = position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Padding in pixels, not dp, leaves a 4 px edge of the background showing as the frame.
        view.setPadding(4, 4, 4, 4);
        // Set on every call, transparent included, since a reused view may still carry the old
        // mark.
        view.setBackgroundColor(position == this.selected ? this.markColor : Color.TRANSPARENT);
        return view;
    }
}
