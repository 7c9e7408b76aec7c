package com.solrodor.cutpastephotoeffect.other;

import android.graphics.Bitmap;

/**
 * Static state shared between activities; it lasts as long as the process does.
 */
public class Util {
    /**
     * The picture to edit, set by the launcher before it opens the editor.
     */
    public static Bitmap bitmap;
}
