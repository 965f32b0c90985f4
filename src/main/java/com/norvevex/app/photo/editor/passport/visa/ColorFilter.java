package com.norvevex.app.photo.editor.passport.visa;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the colour tool's filter. Every value runs from -100 to 100, and 0 leaves that channel
 * unchanged.
 */
public class ColorFilter {

    /**
     * Saturation goes from grey (-100) to twice the colour (100), hue turns by up to 180 degrees,
     * contrast scales around mid grey from 0 to twice, and brightness adds up to 255 to each
     * channel. A colour matrix cannot sharpen, so sharpness is not applied.
     */
    public static ColorMatrixColorFilter adjustColor(int brightness, int contrast, int hue, int saturation, int sharpness) {
        ColorMatrix result = new ColorMatrix();
        ColorMatrix step = new ColorMatrix();
        step.setSaturation((saturation + 100) / 100f);
        result.postConcat(step);

        // Rotates the hue around the grey axis while keeping the luminance.
        double angle = Math.toRadians(hue * 1.8);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        step.set(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
        result.postConcat(step);

        float scale = (contrast + 100) / 100f;
        float offset = 128 * (1 - scale) + brightness * 2.55f;
        step.set(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
        result.postConcat(step);
        return new ColorMatrixColorFilter(result);
    }
}
