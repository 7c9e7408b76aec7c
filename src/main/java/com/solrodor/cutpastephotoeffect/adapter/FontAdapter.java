package com.solrodor.cutpastephotoeffect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The font list of the text dialog: each item shows a sample in the font of its asset path, and a
 * click hands the path to the listener.
 */
public class FontAdapter extends ColorAdapter {

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context);
    }

    /**
     * Replaces the colour background with a white sample; the path is used as given to the
     * constructor.
     */
    protected void bind(TextView view, String fontPath) {
        view.setText("Aa");
        // 20 in sp, the default unit of setTextSize.
        view.setTextSize(20);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.createFromAsset(this.context.getAssets(), fontPath));
    }
}
