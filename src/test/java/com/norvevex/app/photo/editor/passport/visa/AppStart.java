/*
 * Smoke-runs the launcher under Robolectric. It places one JPEG among the saved photos, starts
 * MainActivity, prints every shown text view in the window and writes a PNG of the drawn window.
 * Nothing is asserted, so the printout and the image are for a person to check.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, on a device with one saved photo, prints what the screen
 * shows and writes its screenshot to target/start.png. Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        // A 350 by 450 picture, blue on the left and light on the right, in the PhotoIdEditor
        // folder where saved photos go.
        picture(new File(dir("PhotoIdEditor"), "IMG_sample.jpg"), 350, 450, Color.rgb(30, 90, 160), Color.rgb(230, 200, 170));
        MainActivity activity = launch(MainActivity.class, null);
        View window = activity.getWindow().getDecorView();
        print(window);
        // The bitmap takes the decor view's laid-out size, which exists only because launch ran
        // the full setup.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the view tree depth first and prints only texts that are actually shown, so hidden
     * views in the layout are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
