package com.solrodor.cutpastephotoeffect.view;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The colour effects of the effect strip. Each one sets its own colour filter on the photo's
 * ImageView, in place of the one before.
 */
public class Effects {

    private static void apply(ImageView imageView, ColorMatrix matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Sets the saturation, then scales red, green and blue.
     */
    private static void tone(ImageView imageView, float saturation, float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is applied first and the channel scale after it; for sepia a grey of 200
        // becomes 214, 148, 86.
        matrix.setSaturation(saturation);
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(red, green, blue, 1);
        matrix.postConcat(scale);
        apply(imageView, matrix);
    }

    /**
     * Multiplies each colour channel by gain, then adds offset.
     */
    private static void level(ImageView imageView, float gain, float offset) {
        // Alpha is passed through unchanged and results clamp to 0..255; for high contrast (2x -
        // 128), 100 becomes 72 and 200 becomes 272, clamped to 255.
        apply(imageView, new ColorMatrix(new float[]{
                gain, 0, 0, 0, offset,
                0, gain, 0, 0, offset,
                0, 0, gain, 0, offset,
                0, 0, 0, 1, 0}));
    }

    public static void applyEffectNone(ImageView imageView) {
        imageView.clearColorFilter();
    }

    // Grey
    public static void applyEffect1(ImageView imageView) {
        // Saturation 0 leaves only luminance grey, and the unit scales keep it grey.
        tone(imageView, 0, 1, 1, 1);
    }

    // Sepia
    public static void applyEffect2(ImageView imageView) {
        tone(imageView, 0, 1.07f, 0.74f, 0.43f);
    }

    // Warm
    public static void applyEffect4(ImageView imageView) {
        tone(imageView, 1, 1.25f, 1.05f, 0.75f);
    }

    // Cool
    public static void applyEffect5(ImageView imageView) {
        tone(imageView, 1, 0.75f, 1, 1.25f);
    }

    // Vivid
    public static void applyEffect6(ImageView imageView) {
        // A saturation above 1 pushes colours further from grey.
        tone(imageView, 2, 1, 1, 1);
    }

    // Faded
    public static void applyEffect7(ImageView imageView) {
        tone(imageView, 0.35f, 1, 1, 1);
    }

    // Red and grey
    public static void applyEffect9(ImageView imageView) {
        tone(imageView, 0, 1.3f, 0.55f, 0.55f);
    }

    // Green
    public static void applyEffect10(ImageView imageView) {
        tone(imageView, 1, 0.7f, 1.3f, 0.7f);
    }

    // Blue and grey
    public static void applyEffect12(ImageView imageView) {
        tone(imageView, 0, 0.6f, 0.8f, 1.3f);
    }

    // Red and blue swapped
    public static void applyEffect14(ImageView imageView) {
        // The first row reads blue and the third reads red, while green and alpha pass through.
        apply(imageView, new ColorMatrix(new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0}));
    }

    // Inverted
    public static void applyEffect15(ImageView imageView) {
        // A gain of -1 with an offset of 255 maps 0 to 255 and 255 to 0.
        level(imageView, -1, 255);
    }

    // High contrast
    public static void applyEffect16(ImageView imageView) {
        level(imageView, 2, -128);
    }

    // Dark
    public static void applyEffect17(ImageView imageView) {
        // 200 becomes 120, and black stays black.
        level(imageView, 0.6f, 0);
    }

    // Bright
    public static void applyEffect18(ImageView imageView) {
        // 200 becomes 260, clamped to 255.
        level(imageView, 1, 60);
    }

    // Purple
    public static void applyEffect19(ImageView imageView) {
        tone(imageView, 0.5f, 1.2f, 0.8f, 1.3f);
    }

    // Golden
    public static void applyEffect20(ImageView imageView) {
        tone(imageView, 0.6f, 1.3f, 1.1f, 0.6f);
    }

    // Colours turned about the red axis
    public static void applyEffect21(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Axis 0 is red; 120 degrees turns green and blue a third of the way round it.
        matrix.setRotate(0, 120);
        apply(imageView, matrix);
    }

    // Cyan, faded
    public static void applyEffect22(ImageView imageView) {
        tone(imageView, 0.3f, 0.7f, 1.1f, 1.1f);
    }
}
