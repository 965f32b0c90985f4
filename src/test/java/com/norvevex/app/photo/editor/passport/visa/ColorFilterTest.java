/*
 * Checks ColorFilter.adjustColor one quantity at a time. Each check draws a single pixel through
 * the filter and reads it back, then compares it using near, which allows a difference of under 12
 * per channel.
 */
package com.norvevex.app.photo.editor.passport.visa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;

public class ColorFilterTest extends AppTestBase {

    /**
     * Sharpness is always passed as 0, and the opaque source pixel fully covers the empty target,
     * so the pixel read back is the filter's output alone.
     */
    private static int filter(int color, int brightness, int contrast, int hue, int saturation) {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, color);
        Bitmap result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(ColorFilter.adjustColor(brightness, contrast, hue, saturation, 0));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result.getPixel(0, 0);
    }

    @Test
    public void eachChannelMovesOnlyItsOwnQuantity() {
        int color = Color.rgb(40, 120, 200);
        assertTrue(near(filter(color, 0, 0, 0, 0), color));
        // Brightness 100 adds 255 to every channel, so any colour clamps to pure white and an
        // exact match is possible.
        assertEquals(Color.WHITE, filter(color, 100, 0, 0, 0));
        assertTrue(near(filter(color, 0, -100, 0, 0), Color.rgb(128, 128, 128)));
        // Contrast 100 doubles each channel's distance from 128: 40 gives -48, clamped to 0; 120
        // gives 112; and 200 gives 272, clamped to 255.
        assertTrue(near(filter(color, 0, 100, 0, 0), Color.rgb(0, 112, 255)));
        // Half a turn of the hue takes red to cyan.
        int turned = filter(Color.rgb(200, 40, 40), 0, 0, 100, 0);
        // Hue 100 is 180 degrees, with cos -1 and sin 0, which takes 200, 40, 40 to about 0, 108,
        // 108: green and blue come out equal.
        assertTrue(Color.red(turned) < Color.green(turned) && Color.green(turned) == Color.blue(turned));
        assertTrue(near(filter(Color.rgb(100, 130, 160), 0, 0, 0, 100), Color.rgb(67, 126, 185)));
    }
}
