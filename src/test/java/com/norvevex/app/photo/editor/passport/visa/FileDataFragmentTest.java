/*
 * Robolectric tests of a single saved-photo row in MainActivity's list. They check the row's name,
 * size, dimension and date texts and its thumbnail, which loads on other threads. They then follow
 * the View choice to the full-size viewer and check the share and delete buttons. row() writes one
 * 120x80 picture before launching the activity and keeps the file, activity and list in fields for
 * the later assertions. picture, dir, launch, idle, find and press come from AppTestBase.
 */
package com.norvevex.app.photo.editor.passport.visa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

public class FileDataFragmentTest extends AppTestBase {
    private File photo;
    private MainActivity activity;
    private ListView list;

    private View row() throws Exception {
        // The file is written before launch so that the list built at start-up holds it as its
        // only row, child 0.
        photo = picture(new File(dir("PhotoIdEditor"), "passport.jpg"), 120, 80, Color.RED, Color.BLUE);
        activity = launch(MainActivity.class, null);
        list = (ListView) activity.findViewById(R.id.list_item);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowShowsDetailsAndViewOpensTheViewer() throws Exception {
        View row = row();
        assertEquals("passport.jpg", text(row, R.id.id_txt_lst_name));
        // The size is shown in whole kilobytes by integer division, so a 3000-byte file reads "2
        // KB".
        assertEquals(photo.length() / 1024 + " KB", text(row, R.id.id_txt_lst_size));
        assertEquals("120w X 80h", text(row, R.id.id_txt_lst_dim));
        // The pattern wants a four-digit year, then two-digit month and day, joined by dashes, and
        // a dash before hours:minutes:seconds.
        assertTrue(text(row, R.id.id_txt_lst_date).matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d"));
        // Universal Image Loader decodes the thumbnail on its own threads.
        ImageView thumbnail = (ImageView) row.findViewById(R.id.id_img_lst);
        // This polls at most 500 times at 10 ms, about five seconds. Each pass runs the main
        // looper so the loader's posted result can set the drawable. It stops as soon as a
        // drawable appears.
        for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        // Tapping the text area opens the choice dialog. Its left choice, View, sits on
        // img_btn_select_gallery.
        row.findViewById(R.id.hld_list_text).performClick();
        idle();
        assertEquals("View", ((TextView) find(R.id.txt_select_left)).getText().toString());
        assertEquals("Edit", ((TextView) find(R.id.txt_select_right)).getText().toString());
        find(R.id.img_btn_select_gallery).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), view.getComponent().getClassName());

        // Robolectric only records the started intent, so the test launches it itself to check the
        // viewer gets the full 120-pixel-wide picture.
        ShowImageActivity viewer = launch(ShowImageActivity.class, view);
        ImageView image = (ImageView) viewer.findViewById(R.id.img_show);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.btn_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareAndDeleteAfterConfirmation() throws Exception {
        View row = row();
        row.findViewById(R.id.btn_list_img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        row.findViewById(R.id.btn_list_img_delete).performClick();
        idle();
        // The file survives the first click because deletion waits for OK in the confirmation
        // dialog.
        assertTrue(photo.exists());
        press(OK);
        assertFalse(photo.exists());
        // An empty adapter shows the row left the list as well as the disk.
        assertEquals(0, list.getAdapter().getCount());
    }
}
