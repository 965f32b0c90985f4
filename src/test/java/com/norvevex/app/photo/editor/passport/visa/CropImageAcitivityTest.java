/*
 * Drives the crop screen on a 400 by 300 picture that is red on the left and blue on the right.
 * The screen opens with a size dialog, and the choice made there sets the frame's ratio and the
 * info label. Save overwrites the input file with the crop and returns its path. Each test reopens
 * the screen on a new file and checks a crop by the size of the saved bitmap.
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
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CropImageAcitivityTest extends AppTestBase {
    /**
     * Written by open and read back by save, so every save needs an earlier open in the same test.
     */
    private File photo;

    private CropImageAcitivity open() throws Exception {
        photo = picture(new File(dir("PhotoIdEditorTemp"), "IMG_1.jpg"), 400, 300, Color.RED, Color.BLUE);
        CropImageAcitivity activity = launch(CropImageAcitivity.class, new Intent().putExtra("PATH", photo.getAbsolutePath()));
        // The size dialog must already be showing at launch, since the tests fill it in through
        // find.
        assertTrue(dialog().isShowing());
        return activity;
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_crop_info)).getText().toString();
    }

    /** Saves and returns the written crop. */
    private Bitmap save(CropImageAcitivity activity) {
        activity.findViewById(R.id.save).performClick();
        // Success means RESULT_OK and the same path back, so the caller keeps working on a file
        // cropped in place.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("PATH"));
        return decode(photo);
    }

    @Test
    public void predefinedSizeSetsLabelAndFrameRatio() throws Exception {
        CropImageAcitivity activity = open();
        // Row 12 is 38.1 x 63.5 mm for both photos.
        ((Spinner) find(R.id.spinner_country)).setSelection(11);
        idle();
        assertEquals("Passport Photo (38.1 X 63.5) mm", ((RadioButton) find(R.id.crop_size_passport)).getText().toString());
        press(OK);
        assertEquals("Passport Photo size (38.1X63.5)mm", info(activity));
        Bitmap crop = save(activity);
        assertEquals(300, crop.getHeight());
        // The frame keeps the full 300 px height, and the width follows the ratio: 300 × 38.1 /
        // 63.5 = 180.
        assertEquals(180, crop.getWidth()); // 300 * 38.1 / 63.5
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visaSizeReadsTheVisaPairOfTheRow() throws Exception {
        CropImageAcitivity activity = open();
        // Row 75 is 35 x 45 mm for a passport and 50.8 x 50.8 mm for a visa.
        ((Spinner) find(R.id.spinner_country)).setSelection(74);
        idle();
        ((RadioButton) find(R.id.crop_size_visa)).setChecked(true);
        press(OK);
        assertEquals("ID Photo size (50.8X50.8)mm", info(activity));
        Bitmap crop = save(activity);
        // A 50.8 by 50.8 mm size gives a square crop.
        assertEquals(crop.getWidth(), crop.getHeight());
    }

    /** Opens the crop screen and confirms the given custom size. */
    private CropImageAcitivity custom(String width, String height) throws Exception {
        CropImageAcitivity activity = open();
        ((Spinner) find(R.id.spinner_choose_type)).setSelection(1);
        idle();
        ((TextView) find(R.id.edt_custom_size_w)).setText(width);
        ((TextView) find(R.id.edt_custom_size_h)).setText(height);
        press(OK);
        return activity;
    }

    @Test
    public void customSizeIsCappedAt70AndEmptyIsFree() throws Exception {
        // 80 is over the limit, so both sides become 70 and a toast is shown; the square frame
        // then spans the 300 px height, and the width is also 300.
        CropImageAcitivity activity = custom("80", "40");
        assertEquals("Maximum custom size 70mm", ShadowToast.getTextOfLatestToast());
        assertEquals("Custom size (70.0X70.0)mm", info(activity));
        assertEquals(300, save(activity).getWidth());

        activity = custom("35.5", "45");
        assertEquals("Custom size (35.5X45.0)mm", info(activity));
        // 300 × 35.5 / 45 = 236.67, so a difference of 1 allows for rounding either way.
        assertEquals(237, save(activity).getWidth(), 1); // 300 * 35.5 / 45

        // Empty fields read as 0 and leave the frame free, so the whole 400 px width is kept.
        activity = custom("", "");
        assertEquals("Custom size (0.0X0.0)mm", info(activity));
        assertEquals(400, save(activity).getWidth());
    }

    @Test
    public void freeSizeClosesTheDialogAtOnce() throws Exception {
        CropImageAcitivity activity = open();
        ((Spinner) find(R.id.spinner_choose_type)).setSelection(2);
        idle();
        assertFalse(dialog().isShowing());
        assertEquals("Free size", info(activity));
        Bitmap crop = save(activity);
        assertEquals(400, crop.getWidth());
        assertEquals(300, crop.getHeight());
    }

    @Test
    public void discardCancelsAndHelpShowsCropPage() throws Exception {
        CropImageAcitivity activity = open();
        // Confirming the default choice first clears the dialog so the screen's own buttons can be
        // reached.
        press(OK);
        click(activity, R.id.btn_edit_help);
        WebView help = (WebView) find(R.id.wv_help);
        // Help loads the crop page from the app's assets.
        assertEquals("file:///android_asset/crop.html", shadowOf(help).getLastLoadedUrl());
        click(activity, R.id.discard);
        // Discard reports a cancellation, which MainActivity treats as the end of the flow.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
