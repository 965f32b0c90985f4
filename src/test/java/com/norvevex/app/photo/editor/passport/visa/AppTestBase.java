package com.norvevex.app.photo.editor.passport.visa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A device with mounted external storage whose Pictures folder lies under its root. The root stays
 * in one place, as on a device, since FileProvider keeps the roots that it has read; each test
 * starts it empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File STORAGE = new File("target/storage").getAbsoluteFile();

    @Before
    public void mountStorage() {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        // The app's file jobs run on AsyncTask: run them in turn, their results on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Starts an activity as Android would and lets its first messages run. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Saves from the editor's finalize screen under the given name. */
    static void saveAs(Activity editor, String name) {
        click(editor, R.id.btn_save);
        ((TextView) find(R.id.edt_dialog_filename)).setText(name);
        press(OK);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File dir(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        dir.mkdirs();
        return dir;
    }

    /** Writes a picture whose left half is `left` and right half `right`; PNG keeps alpha. */
    static File picture(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 12 && Math.abs(Color.green(color) - Color.green(expected)) < 12
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 12 && Math.abs(Color.alpha(color) - Color.alpha(expected)) < 12;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest framework AlertDialog. */
    static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;

    static View find(int id) {
        return dialog().findViewById(id);
    }
}
