package com.solrodor.cutpastephotoeffect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontally scrolling strip of the sticker and effect panels: the framework's Gallery lays
 * its items out in a row and hands taps on them to the item click listener.
 */
public class HorizontalListView extends Gallery {

    /**
     * Only the two-argument constructor exists, the one that layout inflation calls.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
