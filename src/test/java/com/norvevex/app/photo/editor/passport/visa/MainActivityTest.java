/*
 * Robolectric tests that drive MainActivity through its flows. They cover the gallery list and its
 * empty text, a gallery or camera picture passing through the crop screen to the editor, a
 * cancelled pick, editing a listed photo and saving it under a new name, and the options screen.
 * Each test writes its input images into the PhotoIdEditor and PhotoIdEditorTemp folders or
 * STORAGE, then plays the other side of every activity-for-result itself. It takes the next
 * started intent from the shadow, launches or answers it, and feeds the result back with
 * receiveResult. Because getNextStartedActivity removes the intent it returns, each next() call
 * sees only intents started since the last one.
 */
package com.norvevex.app.photo.editor.passport.visa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        return launch(MainActivity.class, null);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_item);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensOnGalleryListingSavedPhotosOrEmptyText() throws Exception {
        MainActivity activity = start();
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.id_txt_toolbar_title)).getText().toString());
        // With no saved photos yet, the empty-list text is showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_list).getVisibility());

        // The picture is written after start, so the list only shows it once the gallery button
        // reloads it.
        picture(new File(dir("PhotoIdEditor"), "saved.jpg"), 40, 50, Color.RED, Color.BLUE);
        click(activity, R.id.btn_gallery);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("saved.jpg", ((FileData) list(activity).getAdapter().getItem(0)).fileName);
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_list).getVisibility());
    }

    @Test
    public void galleryPickIsCroppedThenEdited() throws Exception {
        File picked = picture(new File(STORAGE, "picked.jpg"), 300, 200, Color.RED, Color.BLUE);
        MainActivity activity = start();
        click(activity, R.id.btn_new_photo);
        find(R.id.img_btn_select_gallery).performClick();
        Intent pick = next(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The picked file URI goes back as the result data. The app must then open the crop screen
        // with a working file in the "PATH" extra.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = next(activity);
        assertEquals(CropImageAcitivity.class.getName(), crop.getComponent().getClassName());
        Bitmap working = decode(new File(crop.getStringExtra("PATH")));
        assertEquals(300, working.getWidth());
        // (250, 100) lies in the right part of the 300x200 image. near() allows for JPEG's lossy
        // colours.
        assertTrue(near(working.getPixel(250, 100), Color.BLUE));

        // The crop screen itself, free size, saves and answers.
        CropImageAcitivity cropScreen = launch(CropImageAcitivity.class, crop);
        // No ratio extra was given, so the crop is free-size.
        cropScreen.findViewById(R.id.save).performClick();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        Intent edit = next(activity);
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the same file the crop screen wrote, under the lowercase key "path".
        assertEquals(crop.getStringExtra("PATH"), edit.getStringExtra("path"));
    }

    @Test
    public void cameraCaptureReachesCropScreenAfterRecreate() throws Exception {
        // buildActivity keeps a controller so the same activity can be re-created below, which
        // launch() would not allow.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.btn_new_photo);
        find(R.id.img_btn_select_camera).performClick();
        Intent capture = next(controller.get());
        // Android may re-create the launcher while the camera app is in front.
        MainActivity activity = controller.recreate().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI is required: Android 7 and later throw FileUriExposedException when a file
        // URI is passed to another app in an intent.
        assertEquals("content", output.getScheme());

        // The camera app writes its picture through the FileProvider.
        OutputStream out = activity.getContentResolver().openOutputStream(output);
        Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The data is null because the camera returns its picture only through EXTRA_OUTPUT, so
        // the app must read the file it asked for.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = next(activity);
        assertEquals(CropImageAcitivity.class.getName(), crop.getComponent().getClassName());
        // A height of 160 shows the 120x160 capture reached the crop file unrotated and unscaled.
        assertEquals(160, decode(new File(crop.getStringExtra("PATH"))).getHeight());
    }

    @Test
    public void cancelledPickDoesNothing() {
        MainActivity activity = start();
        click(activity, R.id.btn_new_photo);
        find(R.id.img_btn_select_gallery).performClick();
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
        // null means the cancelled result started no further activity.
        assertEquals(null, next(activity));
    }

    @Test
    public void listEditOpensEditorAndSaveComesBackListed() throws Exception {
        File saved = picture(new File(dir("PhotoIdEditor"), "first.jpg"), 60, 80, Color.RED, Color.BLUE);
        MainActivity activity = start();
        // getView builds a fresh row view instead of reading a child of the ListView.
        list(activity).getAdapter().getView(0, null, list(activity)).findViewById(R.id.hld_list_text).performClick();
        idle();
        // In the View/Edit dialog, the Edit choice sits on img_btn_select_camera.
        find(R.id.img_btn_select_camera).performClick();
        Intent edit = next(activity);

        // The editor works on a copy: a share and a print sheet saved under a name leave the photo as it was.
        EditorActivity editor = launch(EditorActivity.class, edit);
        click(editor, R.id.btn_edit_main_finalize);
        click(editor, R.id.btn_edit_final_share);
        click(editor, R.id.btn_edit_final_multiple);
        press(OK);
        saveAs(editor, "second");
        // The source photo keeps its 60-pixel width.
        assertEquals(60, decode(saved).getWidth());
        // The print sheet saved as second.jpg has its own width, 336, not the source's 60.
        assertEquals(336, decode(new File(dir("PhotoIdEditor"), "second.jpg")).getWidth());
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // The editor's result is fed back and the looper is run, so the list now holds first.jpg
        // and second.jpg.
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void optionsDeleteAllPhotosAndClearTempFiles() throws Exception {
        File saved = picture(new File(dir("PhotoIdEditor"), "saved.jpg"), 40, 50, Color.RED, Color.BLUE);
        File temp = picture(new File(dir("PhotoIdEditorTemp"), "IMG_1.jpg"), 40, 50, Color.RED, Color.BLUE);
        MainActivity activity = start();
        click(activity, R.id.btn_options);
        assertEquals("Options", ((TextView) activity.findViewById(R.id.id_txt_toolbar_title)).getText().toString());
        // Clearing temp files removes only PhotoIdEditorTemp's contents, and the saved photo
        // stays.
        click(activity, R.id.btn_clear_temp);
        assertFalse(temp.exists());
        assertTrue(saved.exists());
        click(activity, R.id.btn_delete_all);
        assertFalse(saved.exists());
        // The list reloads only on the gallery button, which shows the empty text again.
        click(activity, R.id.btn_gallery);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_list).getVisibility());
    }
}
