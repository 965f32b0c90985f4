/*
 * Exercises EditorActivity end to end on small generated pictures, most of them red on the left
 * and blue on the right. Each tool is opened from the main bar and changed through its buttons,
 * sliders or touch strokes. It is then committed with done or dropped with cancel, and the bitmap
 * shown afterwards is checked size by size and pixel by pixel. The field file holds the working
 * picture, which some steps rewrite and which saving is expected to remove. Helpers turn bitmap
 * coordinates into view coordinates so that strokes land on known pixels.
 */
package com.norvevex.app.photo.editor.passport.visa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import eu.janmuller.android.simplecropimage.CropImage;

public class EditorActivityTest extends AppTestBase {
    /**
     * CLEAR is fully transparent, and it is compared exactly because cut and erased pixels are
     * expected to be plain zero.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, CLEAR = Color.TRANSPARENT;
    private File file;

    /**
     * The picture goes into the working folder under the given name, and a .png name keeps a
     * transparent half transparent.
     */
    private EditorActivity open(String name, int width, int height, int left, int right) throws Exception {
        file = picture(new File(dir("PhotoIdEditorTemp"), name), width, height, left, right);
        return launch(EditorActivity.class, new Intent().putExtra("path", file.getAbsolutePath()));
    }

    private static ImageEditView view(Activity activity) {
        return (ImageEditView) activity.findViewById(R.id.id_img_edit);
    }

    /**
     * The shown bitmap is the edit view's drawable, so it reflects whatever the activity is
     * displaying at that moment.
     */
    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) view(activity).getDrawable()).getBitmap();
    }

    private static void tool(EditorActivity activity, int... ids) {
        for (int id : ids) {
            click(activity, id);
        }
    }

    /**
     * Down time, event time and meta state are all 0; only the action and the position matter to
     * the view.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws a stroke through the given bitmap points, as a finger on the view would. */
    private static void draw(Activity activity, float... points) {
        ImageEditView view = view(activity);
        // mapPoints overwrites the array with view coordinates, so callers pass a copy such as
        // SQUARE.clone() whenever the array is reused.
        view.getImageMatrix().mapPoints(points);
        // The stroke goes down at the first point, moves through every point including the first
        // again, and lifts at the first point, which closes a path such as SQUARE on 50, 50.
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 0; i < points.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, points[0], points[1]);
    }

    /**
     * A closed square from 50, 50 to 150, 150 in bitmap pixels, which straddles the boundary at x
     * 100 between the red and blue halves.
     */
    private static final float[] SQUARE = {50, 50, 150, 50, 150, 150, 50, 150, 50, 50};

    private static String helpPage() {
        return shadowOf((WebView) find(R.id.wv_help)).getLastLoadedUrl();
    }

    @Test
    public void homeShowsResetsExitsAndHelps() throws Exception {
        EditorActivity activity = open("home.jpg", 200, 100, RED, BLUE);
        assertEquals(200, shown(activity).getWidth());
        assertEquals("file:///android_asset/main.html", helpOf(activity));

        // A committed right quarter turn makes the shown width 100; confirming the home screen's
        // save-button dialog is then expected to bring back the 200-wide starting picture.
        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_rotate_r, R.id.btn_top_edit_done);
        assertEquals(100, shown(activity).getWidth());
        click(activity, R.id.btn_save);
        press(OK);
        assertEquals(200, shown(activity).getWidth());

        int[] tools = {R.id.btn_edit_main_straighten, R.id.btn_edit_main_cut, R.id.btn_edit_main_bg,
                R.id.btn_edit_main_color, R.id.btn_edit_main_finalize};
        String[] pages = {"straighten", "cut", "background", "color", "finalize"};
        // Each tool is paired by index with its help page name, and cancel returns to the home bar
        // before the next tool opens.
        for (int i = 0; i < tools.length; i++) {
            click(activity, tools[i]);
            assertEquals("file:///android_asset/" + pages[i] + ".html", helpOf(activity));
            click(activity, R.id.btn_top_edit_cancel);
        }

        // Back asks for confirmation, and confirming finishes with the result "back", which
        // MainActivity does not act on.
        activity.onBackPressed();
        press(OK);
        assertTrue(activity.isFinishing());
        assertEquals("back", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    private static String helpOf(EditorActivity activity) {
        click(activity, R.id.btn_edit_help);
        return helpPage();
    }

    @Test
    public void straightenBakesFlipsAndRotation() throws Exception {
        EditorActivity activity = open("straight.jpg", 200, 100, RED, BLUE);
        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_flip_h, R.id.btn_top_edit_done);
        // A horizontal flip moves the blue half to the left, so pixel 20, 50 turns blue.
        assertTrue(near(shown(activity).getPixel(20, 50), BLUE));

        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_rotate_r, R.id.btn_top_edit_done);
        Bitmap turned = shown(activity);
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // Turning right puts the flipped image's left column at the top, so the top is blue and
        // the bottom red.
        assertTrue(near(turned.getPixel(50, 20), BLUE));
        assertTrue(near(turned.getPixel(50, 180), RED));

        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_rotate_l, R.id.btn_edit_straight_flip_v,
                R.id.btn_top_edit_cancel);
        // Cancel drops the pending turn and flip, so the committed turned bitmap is still the one
        // shown.
        assertEquals(turned, shown(activity));
        // Reset clears the pending left turn, so done keeps the width at 100.
        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_rotate_l, R.id.btn_edit_straight_reset,
                R.id.btn_top_edit_done);
        assertEquals(100, shown(activity).getWidth());
    }

    @Test
    public void straightenSliderButtonsTurnByOneDegree() throws Exception {
        EditorActivity activity = open("degree.jpg", 200, 100, RED, BLUE);
        // Two plus steps and one minus step leave a net one degree, which the info label shows as
        // "1".
        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_seekbar_plus, R.id.btn_seekbar_plus, R.id.btn_seekbar_minus);
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_info)).getText().toString());
        click(activity, R.id.btn_top_edit_done);
        // A turn of one degree widens the bounds: 200 cos 1 + 100 sin 1.
        assertEquals(202, shown(activity).getWidth(), 1);

        // After a quarter turn, nudging the slider turns one degree more: 202 |cos 91| + 105 sin 91.
        tool(activity, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_rotate_r);
        SeekBar slider = (SeekBar) activity.findViewById(R.id.seekbar_val);
        // Calling the listener directly with fromUser true acts like a one-step drag of the
        // slider.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, slider.getProgress() + 1, true);
        click(activity, R.id.btn_top_edit_done);
        assertEquals(108, shown(activity).getWidth(), 1);
    }

    @Test
    public void cutKeepsOnlyTheSelection() throws Exception {
        EditorActivity activity = open("cut.jpg", 200, 200, RED, BLUE);
        // Pressing cut with no selection only shows a hint toast.
        tool(activity, R.id.btn_edit_main_cut, R.id.btn_edit_cut_cut);
        assertEquals("Click select and cut", ShadowToast.getTextOfLatestToast());
        // Zoom mode pans the image; the selection drawn after it still maps onto its pixels.
        touch(view(activity), MotionEvent.ACTION_DOWN, 100, 100);
        touch(view(activity), MotionEvent.ACTION_MOVE, 140, 90);
        touch(view(activity), MotionEvent.ACTION_UP, 140, 90);
        click(activity, R.id.btn_edit_cut_select);
        // The select button stays selected while selection mode is on.
        assertTrue(activity.findViewById(R.id.btn_edit_cut_select).isSelected());
        // A delete before the cut: done keeps both.
        draw(activity, 50, 50, 80, 50, 80, 80, 50, 80, 50, 50);
        click(activity, R.id.btn_edit_cut_delete);
        draw(activity, SQUARE.clone());
        click(activity, R.id.btn_edit_cut_cut);
        ((android.support.v7.app.AlertDialog) dialog()).getButton(OK).performClick();
        // The cut confirmation is a support-library AlertDialog, which press cannot cast, so its
        // button is clicked here and the looper is idled by hand.
        idle();
        click(activity, R.id.btn_top_edit_done);
        Bitmap cut = shown(activity);
        // Everything outside the square is cleared, and so is the earlier deleted patch from 50 to
        // 80 inside it, checked at 65, 65.
        assertEquals(CLEAR, cut.getPixel(10, 10));
        assertEquals(CLEAR, cut.getPixel(65, 65));
        // Inside the square, x 70 lies in the red half and x 130 in the blue half.
        assertTrue(near(cut.getPixel(70, 100), RED));
        assertTrue(near(cut.getPixel(130, 100), BLUE));
    }

    @Test
    public void deleteUndoAndEraser() throws Exception {
        EditorActivity activity = open("delete.jpg", 200, 200, RED, BLUE);
        tool(activity, R.id.btn_edit_main_cut, R.id.btn_edit_cut_select);
        draw(activity, SQUARE.clone());
        click(activity, R.id.btn_edit_cut_delete);
        // Delete clears the selection at once in the preview, and undo brings it back.
        assertEquals(CLEAR, shown(activity).getPixel(70, 100));
        click(activity, R.id.btn_edit_cut_undo);
        assertTrue(near(shown(activity).getPixel(70, 100), RED));
        // The selection must be drawn again after undo before a second delete can apply.
        draw(activity, SQUARE.clone());
        click(activity, R.id.btn_edit_cut_delete);
        click(activity, R.id.btn_top_edit_done);
        assertEquals(CLEAR, shown(activity).getPixel(100, 100));
        // Only the square is cleared, so pixel 10, 10 outside it stays red.
        assertTrue(near(shown(activity).getPixel(10, 10), RED));

        tool(activity, R.id.btn_edit_main_cut, R.id.btn_edit_cut_eraser);
        // The eraser clears pixels along its stroke at y 20, while the far corner that it never
        // touches stays blue.
        draw(activity, 60, 20, 100, 20, 180, 20);
        click(activity, R.id.btn_top_edit_done);
        assertEquals(CLEAR, shown(activity).getPixel(100, 20));
        assertTrue(near(shown(activity).getPixel(180, 180), BLUE));
    }

    @Test
    public void eachCutStartsFromTheCommittedImage() throws Exception {
        EditorActivity activity = open("again.jpg", 200, 100, RED, BLUE);
        tool(activity, R.id.btn_edit_main_cut, R.id.btn_edit_cut_eraser);
        draw(activity, 60, 20, 100, 20, 180, 20);
        tool(activity, R.id.btn_top_edit_done, R.id.btn_edit_main_straighten, R.id.btn_edit_straight_rotate_r,
                R.id.btn_top_edit_done);
        // Opening Cut and pressing done with no action keeps the turned 100-wide picture, so Cut
        // starts from the latest committed bitmap.
        tool(activity, R.id.btn_edit_main_cut, R.id.btn_top_edit_done);
        assertEquals(100, shown(activity).getWidth());
        // Turned right, the erased (100, 20) lies at (79, 100).
        assertEquals(CLEAR, shown(activity).getPixel(79, 100));

        // A cancelled delete is gone from the next Cut.
        tool(activity, R.id.btn_edit_main_cut, R.id.btn_edit_cut_select);
        draw(activity, 10, 10, 90, 10, 90, 190, 10, 190, 10, 10);
        // The delete is followed by cancel, so reopening Cut and pressing done must show that
        // pixel red again.
        tool(activity, R.id.btn_edit_cut_delete, R.id.btn_top_edit_cancel, R.id.btn_edit_main_cut, R.id.btn_top_edit_done);
        assertTrue(near(shown(activity).getPixel(50, 20), RED));
    }

    private static void pickBackground(EditorActivity activity, int channel) {
        // Only the given channel is raised to 255: 0 is red, 1 green and 2 blue.
        tool(activity, R.id.btn_edit_main_bg, R.id.btn_edit_bg_color);
        ((ColorPicker) dialog()).channels[channel].setProgress(255);
        press(OK);
    }

    @Test
    public void backgroundColorFillsOnlyTransparentPixels() throws Exception {
        EditorActivity activity = open("bg.png", 200, 100, CLEAR, BLUE);
        pickBackground(activity, 0);
        // Reset after a pick drops the colour, so the transparent half stays clear after done.
        tool(activity, R.id.btn_edit_bg_reset, R.id.btn_top_edit_done);
        assertEquals(CLEAR, shown(activity).getPixel(20, 50));

        pickBackground(activity, 0);
        click(activity, R.id.btn_top_edit_done);
        // The fill lands exactly on the pixels that were transparent, while the opaque blue half
        // keeps its colour.
        assertEquals(RED, shown(activity).getPixel(20, 50));
        assertEquals(BLUE, shown(activity).getPixel(150, 50));

        pickBackground(activity, 1);
        // Cancel drops the green pick, so the red committed earlier remains.
        click(activity, R.id.btn_top_edit_cancel);
        assertEquals(RED, shown(activity).getPixel(20, 50));
    }

    @Test
    public void cancelledBackgroundColorIsNotAppliedLater() throws Exception {
        EditorActivity activity = open("cancel.png", 200, 100, CLEAR, BLUE);
        pickBackground(activity, 2);
        // A pick that was cancelled must not come back when the background tool is later opened
        // and confirmed.
        tool(activity, R.id.btn_top_edit_cancel, R.id.btn_edit_main_bg, R.id.btn_top_edit_done);
        assertEquals(CLEAR, shown(activity).getPixel(20, 50));
    }

    @Test
    public void colorAdjustBrightensGreysAndResets() throws Exception {
        int color = Color.rgb(100, 150, 200);
        EditorActivity activity = open("color.png", 100, 100, color, color);
        tool(activity, R.id.btn_edit_main_color, R.id.btn_seekbar_plus, R.id.btn_top_edit_done);
        int brighter = shown(activity).getPixel(50, 50);
        // One plus step is brightness 1, which adds 2.55 to each channel, so 100 becomes 103 and
        // 200 becomes 203.
        assertEquals(103, Color.red(brighter));
        assertEquals(203, Color.blue(brighter));

        tool(activity, R.id.btn_edit_main_color, R.id.btn_edit_color_sat);
        // A hundred minus steps take saturation down to -100, where all three channels come out
        // the same grey.
        for (int i = 0; i < 100; i++) {
            activity.findViewById(R.id.btn_seekbar_minus).performClick();
        }
        click(activity, R.id.btn_top_edit_done);
        int grey = shown(activity).getPixel(50, 50);
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        assertEquals(Color.red(grey), Color.green(grey), 1);

        tool(activity, R.id.btn_edit_main_color, R.id.btn_seekbar_plus, R.id.btn_edit_color_reset, R.id.btn_seekbar_plus,
                R.id.btn_top_edit_done);
        assertEquals(grey, shown(activity).getPixel(50, 50));
    }

    @Test
    public void freeCropOpensCropImageAndTakesItsResult() throws Exception {
        EditorActivity activity = open("crop.png", 200, 100, CLEAR, BLUE);
        click(activity, R.id.btn_edit_main_crop);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Free crop hands the working file to the crop library's CropImage activity under the
        // "image-path" extra.
        assertEquals(file.getAbsolutePath(), crop.getStringExtra("image-path"));
        // Transparent parts are flattened onto white before the file is written.
        assertTrue(near(decode(file).getPixel(20, 50), Color.WHITE));

        // In the crop library's screen the frame's corner is dragged to the image's centre.
        CropImage cropImage = launch(CropImage.class, crop);
        // The first child of the content view is the library's layout; its second child is the
        // image view that carries the crop frame.
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropImage.findViewById(android.R.id.content)).getChildAt(0);
        View frame = screen.getChildAt(1);
        // Bitmap points from the bottom-right corner 200, 100 to the centre 100, 50, then mapped
        // into the frame view's coordinates.
        float[] drag = {200, 100, 100, 50};
        ((ImageView) frame).getImageMatrix().mapPoints(drag);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], drag[1], 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag[2], drag[3], 0));
        ((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();
        // The crop screen's result is handed to the editor by hand, as the system would deliver
        // it.
        shadowOf(activity).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
        // With the corner dragged to the centre, the crop is 100 by 50.
        assertEquals(100, shown(activity).getWidth(), 1);
        assertEquals(50, shown(activity).getHeight(), 1);
    }

    /**
     * Saved photos are expected in the PhotoIdEditor folder with a .jpg ending.
     */
    private static File saved(String name) {
        return new File(dir("PhotoIdEditor"), name + ".jpg");
    }

    @Test
    public void finalizeMultipleCopiesWritesAndSavesASheet() throws Exception {
        EditorActivity activity = open("sheet.jpg", 200, 200, RED, BLUE);
        click(activity, R.id.btn_edit_main_finalize);
        String info = ((TextView) activity.findViewById(R.id.txt_info)).getText().toString();
        assertTrue(info, info.startsWith("Width:200px \nHeight:200px \nfilesize:"));

        click(activity, R.id.btn_edit_final_multiple);
        press(OK);
        // 3.5 x 5 in at 96 px an inch; at resolution 1 each copy is a third: 66 px, 5 x 7 copies.
        Bitmap sheet = decode(file);
        // 3.5 × 96 = 336 px wide and 5 × 96 = 480 px high.
        assertEquals(336, sheet.getWidth());
        assertEquals(480, sheet.getHeight());
        // Five columns of 66 px reach x 330 and seven rows reach y 462, so 10, 410 falls on a
        // copy's red half and 330, 477 on the blank white margin.
        assertTrue(near(sheet.getPixel(10, 410), RED));
        assertTrue(near(sheet.getPixel(330, 477), Color.WHITE));

        // The space is expected to become an underscore in the file name, the working file to be
        // deleted and the result to be "save".
        saveAs(activity, "print sheet");
        assertEquals(336, decode(saved("print_sheet")).getWidth());
        assertFalse(file.exists());
        assertEquals("save", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void finalizeSheetTooSmallOrEmptyIsRefused() throws Exception {
        EditorActivity activity = open("small.jpg", 600, 600, RED, BLUE);
        click(activity, R.id.btn_edit_main_finalize);
        click(activity, R.id.btn_edit_final_multiple);
        ((Spinner) find(R.id.spinner_choose_type)).setSelection(1);
        ((Spinner) find(R.id.spinner_resolution)).setSelection(2);
        ((TextView) find(R.id.edt_custom_size_w)).setText("2");
        ((TextView) find(R.id.edt_custom_size_h)).setText("5");
        // Position 2 of the resolution spinner with a 2 by 5 custom size is refused as too small.
        press(OK);
        assertEquals("Specified size is small", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.btn_edit_final_multiple);
        ((Spinner) find(R.id.spinner_choose_type)).setSelection(1);
        // Custom type with the fields left empty is refused with a different toast, and the
        // working file keeps its 600 px width.
        press(OK);
        assertEquals("Device not supported try different size or use low resolution", ShadowToast.getTextOfLatestToast());
        assertEquals(600, decode(file).getWidth());
    }

    @Test
    public void finalizeSingleShareAndSave() throws Exception {
        EditorActivity activity = open("single.jpg", 200, 100, RED, BLUE);
        tool(activity, R.id.btn_edit_main_finalize, R.id.btn_edit_final_multiple);
        press(OK);
        // Single switches back from the sheet to the one 200-wide photo.
        click(activity, R.id.btn_edit_final_single);
        assertEquals(200, shown(activity).getWidth());

        click(activity, R.id.btn_edit_final_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI authority is the package name plus ".provider", the same FileProvider that
        // MainActivity uses for the camera.
        assertEquals("com.norvevex.app.photo.editor.passport.visa.provider", stream.getAuthority());
        assertEquals(200, decode(file).getWidth());
        // The share intent itself grants read access, before Android adds anything to it.
        final Intent[] sent = new Intent[1];
        // The wrapper records the intent that sharePhoto starts instead of starting it, so the
        // inner share intent can be inspected.
        CommonLib.sharePhoto(new ContextWrapper(activity) {
            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, file.getAbsolutePath());
        Intent share = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A blank name is refused with a toast, and the activity stays open.
        saveAs(activity, "  ");
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        click(activity, R.id.btn_save);
        ((RadioGroup) find(R.id.rdo_dialog_grp)).getChildAt(0).performClick();
        String name = ((TextView) find(R.id.edt_dialog_filename)).getText().toString();
        assertTrue(name, name.matches("\\d{8}_\\d{6}"));
        press(OK);
        // The photo is saved under that generated name at its 100 px height, and the activity then
        // finishes.
        assertEquals(100, decode(saved(name)).getHeight());
        assertTrue(activity.isFinishing());
    }
}
