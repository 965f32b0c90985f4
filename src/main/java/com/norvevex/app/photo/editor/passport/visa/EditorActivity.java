/*
 * Runs a single-screen photo editor that loads an image from the launching intent's "path" extra
 * and lets the user straighten, cut, recolor, fill a background, crop and finally save, share or
 * tile the image into a multi-copy sheet. Each tool swaps the top and bottom menu bars and
 * previews its change in the ImageEditView. Done bakes the change into imgBitmap, while cancel
 * discards it, and both return to the home view. File writes and moves run in an AsyncTask that
 * then calls a public callback method, named by a string, through reflection. The activity ends by
 * returning a "result" extra of "save" or "back".
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener, ColorPicker.OnColorChangedListener {
    /**
     * Inflates every menu bar and dialog body. initAnimation assigns it again with the same value.
     */
    private LayoutInflater li;
    /**
     * slideDown animates the top bar and slideUp the bottom bar. fadeOut drives the info overlay,
     * whose listener shows it when the animation starts and hides it when it ends.
     */
    private Animation slideDown, slideUp, fadeOut;

    /**
     * bmpOrg is the bitmap decoded at launch and the target of the reset dialog. imgBitmap holds
     * the committed edits. tmpBitmap holds pending flips or a finalize preview, and showHomeView
     * clears it.
     */
    private Bitmap bmpOrg, tmpBitmap, imgBitmap;

    /**
     * Request code for the crop activity, matched again in onActivityResult.
     */
    private static final int RESULT_CROP_IMAGE = 3;

    /**
     * lastSeekbarVal is the straighten angle in degrees, kept near -180..180 and not yet baked
     * into imgBitmap. A bgColor of 0 means no background colour is chosen.
     */
    private int lastSeekbarVal, bgColor;
    /**
     * While true, each global layout pass re-centres the image. showSeekbarToast and finalize
     * clear it, and showHomeView sets it again.
     */
    private boolean center = true;

    /**
     * Overlay text that shows slider values and, in finalize, the image size and file size.
     */
    private TextView info;

    /**
     * Id of the selected colour button, or 0 for none. updateSeekBar uses it to pick which colour
     * value the slider writes.
     */
    private int currentAction;
    private String filePath;
    /**
     * True means the bitmap must be encoded to disk before it is saved or shared. After a
     * multi-copy sheet has been written to filePath it is false, so that file is moved or shared
     * as is.
     */
    private boolean saveImage = true;

    /**
     * Colour adjustments taken from the slider offset, each in -100..100, with 0 as neutral.
     */
    private int colorBright, colorContrast, colorHue, colorSat, colorSharp;

    private ImageEditView imgSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_editor);

        // Without extras, or if decoding fails, imgBitmap stays null and the view setup below is
        // skipped.
        if (getIntent().getExtras() != null) {
            filePath = getIntent().getExtras().getString("path");
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // ARGB_8888 keeps a full alpha channel, so a later background fill can show through
            // transparent pixels.
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imgBitmap = BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
            // The same Bitmap object is kept as the reset target.
            bmpOrg = imgBitmap;
        }
        li = LayoutInflater.from(this);
        imgSelect = (ImageEditView) findViewById(R.id.id_img_edit);
        TextView txtToolbarTitle = (TextView) findViewById(R.id.id_txt_toolbar_title);
        txtToolbarTitle.setText("Edit Image");
        info = (TextView) findViewById(R.id.txt_info);

        if (imgBitmap != null) {
            imgSelect.setBitmap(imgBitmap);
            imgSelect.setImageBitmap(imgBitmap);

            // The listener stays registered and fires on every layout pass. It reads imgBitmap at
            // that moment, so it centres whatever image is current for as long as center is true.
            ViewTreeObserver vto = imgSelect.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (center) {
                        //Move image to center
                        imgSelect.setImageCenter(imgBitmap.getWidth(), imgBitmap.getHeight());
                    }
                }
            });
        }
        // Must run before showHomeView, because showTopMenu and showBottomMenu start these
        // animations.
        initAnimation();
        showHomeView();
    }

    @Override
    public void onBackPressed() {
        // Exit sends the "back" result and closes. Cancel keeps the editor open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit editor?");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendResult("back");
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("RESET");
        builder.setMessage("Once you reset this file, it won't be possible undo this action. Original image will be displayed !!");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Discards every committed edit, crops included, by going back to the bitmap
                // decoded at launch.
                imgBitmap = bmpOrg;
                imgSelect.reset(bmpOrg);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    void initAnimation() {
        slideDown = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top);
        slideUp = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);

        li = LayoutInflater.from(this);

        // Ties the overlay's visibility to the fade, so each showSeekbarToast briefly flashes the
        // value and then hides it again.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                info.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                info.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One dispatcher serves every menu. The top bar's done, cancel and help buttons carry as
        // tag the id of the main-menu button that opened the tool, so they know which tool to
        // commit or discard.
        int id = view.getId();
        //Main Menu
        switch (id) {
            case R.id.btn_edit_main_straighten:
                showStraightenMenuView();
                break;
            case R.id.btn_edit_main_cut:
                showCutMenuView();
                break;
            case R.id.btn_edit_main_bg:
                showBackgroundMenuView();
                break;
            case R.id.btn_edit_main_color:
                showColorMenuView();
                break;
            case R.id.btn_edit_main_crop:
                onCropImage(imgBitmap, filePath);
                break;
            case R.id.btn_edit_main_finalize:
                center = false;
                showFinishMenuView();
                // Shows imgBitmap's pixel size next to the size on disk of the file at filePath in
                // whole KB. The file reflects only what has been written so far.
                info.setText("Width:" + imgBitmap.getWidth() + "px \nHeight:" + imgBitmap.getHeight() + "px \nfilesize:" + getFileSize(filePath) + " kb.");
                break;
            //Top Menu
            case R.id.btn_top_edit_cancel:
                // Cancel undoes only previews. The colour filter and the background preview are
                // cleared here, and showHomeView drops any pending flips, angle or tmpBitmap.
                lastSeekbarVal = 0;
                if ((Integer) view.getTag() == R.id.btn_edit_main_color) {
                    resetChanges();
                } else if ((Integer) view.getTag() == R.id.btn_edit_main_bg) {
                    bgColor = 0;
                    imgSelect.setBackgroundColor(0);
                }
                showHomeView();
                break;
            case R.id.btn_top_edit_done:
                if ((Integer) view.getTag() == R.id.btn_edit_main_cut) {
                    // The eraser result or the cropped selection from the view becomes the
                    // committed image, and the view's edit state is then cleared.
                    if (imgSelect.currentAction == ImageEditView.ACTION_ERASER) {
                        imgBitmap = imgSelect.getErasedImg();
                        imgSelect.clear();
                    } else if (imgSelect.currentAction == ImageEditView.ACTION_ZOOM || imgSelect.currentAction == ImageEditView.ACTION_CUT) {
                        imgBitmap = imgSelect.getCropedImage();
                        imgSelect.clear();
                    }
                } else if ((Integer) view.getTag() == R.id.btn_edit_main_straighten) {
                    // Flips were applied to tmpBitmap, so that bitmap replaces imgBitmap before
                    // the tracked angle is baked in by saveStraightenImage.
                    if (tmpBitmap != null) {
                        imgBitmap = tmpBitmap;
                    }
                    imgBitmap = saveStraightenImage(imgBitmap);
                    imgSelect.adjustStraighten(0L);
                } else if ((Integer) view.getTag() == R.id.btn_edit_main_bg) {
                    // Bakes the previewed colour under the image and removes the view's preview
                    // colour.
                    imgBitmap = saveBgColoredImage(imgBitmap);
                    imgSelect.setBackgroundColor(0);
                } else if ((Integer) view.getTag() == R.id.btn_edit_main_color) {
                    // The filter is now in the pixels, so the values and the view's filter go back
                    // to neutral to avoid applying it twice.
                    imgBitmap = saveColoredImage(imgBitmap);
                    resetChanges();
                } else if ((Integer) view.getTag() == R.id.btn_edit_main_finalize) {
                    // Returns early so the finalize menu stays up while the file-name dialog is
                    // open.
                    onSaveImage(tmpBitmap != null ? tmpBitmap : imgBitmap);
                    return;
                }
                // Every committed tool ends back at the home view, which reloads imgBitmap into
                // the view.
                showHomeView();
                System.gc();
                break;
            case R.id.btn_edit_color_reset:
                // Action 0 deselects every colour button. Slider moves then change no value until
                // a colour button is picked again.
                resetChanges();
                setActiveBtnColorMenu(0, "Adjust Color");
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(100);
                break;
            case R.id.btn_edit_bg_color:
                // The picker reports the chosen colour through colorChanged, which only previews
                // it.
                new ColorPicker(this, this, bgColor).show();
                break;
            case R.id.btn_edit_bg_reset:
                bgColor = 0;
                imgSelect.setBackgroundColor(bgColor);
                break;
            case R.id.btn_edit_color_hue:
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(colorHue + 100);
                setActiveBtnColorMenu(R.id.btn_edit_color_hue, "Adjust Hue");
                showSeekbarToast(colorHue);
                break;
            case R.id.btn_edit_color_sat:
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(colorSat + 100);
                setActiveBtnColorMenu(R.id.btn_edit_color_sat, "Adjust Saturation");
                showSeekbarToast(colorSat);
                break;
            case R.id.btn_edit_color_bright:
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(colorBright + 100);
                setActiveBtnColorMenu(R.id.btn_edit_color_bright, "Adjust Brightness");
                showSeekbarToast(colorBright);
                break;
            case R.id.btn_edit_color_contrast:
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(colorContrast + 100);
                setActiveBtnColorMenu(R.id.btn_edit_color_contrast, "Adjust Contrast");
                showSeekbarToast(colorContrast);
                break;
            case R.id.btn_edit_cut_zoom:
                imgSelect.setAction(ImageEditView.ACTION_ZOOM);
                setActiveBtnCutMenu(R.id.btn_edit_cut_zoom);
                break;
            case R.id.btn_edit_cut_eraser:
                // Clears the view's current selection before erasing starts.
                imgSelect.clear();
                imgSelect.setAction(ImageEditView.ACTION_ERASER);
                setActiveBtnCutMenu(R.id.btn_edit_cut_eraser);
                Toast.makeText(this, "Touch and start erase", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_edit_cut_select:
                imgSelect.setAction(ImageEditView.ACTION_CUT);
                setActiveBtnCutMenu(R.id.btn_edit_cut_select);
                Toast.makeText(this, "Touch and start select", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_edit_cut_reset:
                // Reloads the committed image into the view, dropping cuts made since the tool
                // opened that were not yet committed.
                imgSelect.reset(imgBitmap);
                imgSelect.setAction(ImageEditView.ACTION_ZOOM);
                setActiveBtnCutMenu(R.id.btn_edit_cut_zoom);
                break;
            case R.id.btn_edit_cut_cut:
                showCutImage();
                break;
            case R.id.btn_edit_cut_undo:
                imgSelect.undo();
                break;
            case R.id.btn_edit_cut_delete:
                if (imgSelect.emptyPath()) {
                    Toast.makeText(this, "Click select and delete", Toast.LENGTH_SHORT).show();
                } else {
                    imgSelect.getDeletedImage();
                }
                break;
            case R.id.btn_edit_straight_flip_h:
                // Flips work on tmpBitmap, seeded from imgBitmap on first use, so imgBitmap is
                // untouched until Done. This button passes 1 to flipImage and the vertical one
                // passes -1.
                if (tmpBitmap == null) {
                    tmpBitmap = imgBitmap;
                }
                tmpBitmap = imgSelect.flipImage(tmpBitmap, 1);
                break;
            case R.id.btn_edit_straight_flip_v:
                if (tmpBitmap == null) {
                    tmpBitmap = imgBitmap;
                }
                tmpBitmap = imgSelect.flipImage(tmpBitmap, -1);
                break;
            case R.id.btn_edit_straight_reset:
                // Drops flips and angle together. Progress 180 is 0 degrees on the 0..360
                // straighten slider.
                tmpBitmap = null;
                imgSelect.reset(imgBitmap);
                imgSelect.resetRotation();
                lastSeekbarVal = 0;
                showSeekbarToast(lastSeekbarVal);
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(180);
                break;
            case R.id.btn_edit_straight_rotate_l:
                // Keeps the tracked angle within -180..180, matching the slider's 0..360 range.
                // For example, -150 - 90 = -240, which wraps to 120. The slider thumb follows.
                lastSeekbarVal = lastSeekbarVal - 90;
                if (lastSeekbarVal < -180) {
                    lastSeekbarVal = lastSeekbarVal + 360;
                }
                imgSelect.adjustStraighten(-90L);
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(lastSeekbarVal + 180);
                break;
            case R.id.btn_edit_straight_rotate_r:
                // Mirrors the left rotation. For example, 150 + 90 = 240 wraps to -120.
                lastSeekbarVal = lastSeekbarVal + 90;
                if (lastSeekbarVal > 180) {
                    lastSeekbarVal = lastSeekbarVal - 360;
                }
                imgSelect.adjustStraighten(90L);
                ((SeekBar) findViewById(R.id.seekbar_val)).setProgress(lastSeekbarVal + 180);
                break;
            case R.id.btn_edit_final_multiple:
                // Opens the size dialog, whose Done button builds the tiled sheet.
                dialogSelectSize();
                break;
            case R.id.btn_edit_final_single:
                System.gc();
                // Goes back to previewing the single image. saveImage becomes true, so Save
                // encodes tmpBitmap, now imgBitmap, instead of moving a sheet file.
                if (imgBitmap != null) {
                    saveImage = true;
                    tmpBitmap = imgBitmap;
                    imgSelect.setImageBitmap(imgBitmap);
                    imgSelect.setImageCenter(imgBitmap.getWidth(), imgBitmap.getHeight());
                }
                break;
            case R.id.btn_edit_final_share:
                onShareImage(filePath);
                // The share has already been started, so the pending preview is dropped.
                tmpBitmap = null;
                break;
            case R.id.btn_edit_help:
                showHelpDialog((Integer) view.getTag());
                break;
            default:
                break;
        }
    }

    /** Share Photo */
    public void onShareImage(final String srcFile) {
        // When saveImage is set, imgBitmap is first written over srcFile in the background and
        // cbShareImage shares it afterwards. Otherwise the file already at srcFile, a written
        // sheet, is shared directly.
        if (saveImage) {
            saveFile(imgBitmap, srcFile, "cbShareImage");
        } else {
            CommonLib.sharePhoto(this, srcFile);
        }
    }

    public void cbShareImage(Bitmap argBmp) {
        // Shares filePath, which is the path that onShareImage's caller passes as srcFile.
        CommonLib.sharePhoto(this, filePath);
    }

    /** Seek Bar */
    void showSeekbarToast(int value) {
        showSeekbarToast(String.valueOf(value));
    }

    void showSeekbarToast(String value) {
        // Any slider feedback stops the layout listener from re-centring, so the view is not moved
        // while the user adjusts it.
        center = false;
        info.setText(value);
        info.setVisibility(View.VISIBLE);
        // Restarting the fade makes the listener show the text and then hide it when the animation
        // ends.
        info.startAnimation(fadeOut);
    }

    /** Top Menu */
    private void showTopMenu(View menu) {
        LinearLayout topMenu = (LinearLayout) findViewById(R.id.hld_top_menu);
        // Only one top bar exists at a time; the new one replaces the old.
        topMenu.removeAllViews();
        topMenu.addView(menu);
        topMenu.startAnimation(slideDown);
    }

    private void initTopMenu(View f1, String title, int tag) {
        TextView txt = (TextView) f1.findViewById(R.id.txt_top_bar_title);
        txt.setText(title);

        ImageButton btn = (ImageButton) f1.findViewById(R.id.btn_top_edit_done);
        // Done and cancel share the tool id as tag, which onClick reads to choose what to commit
        // or discard.
        btn.setTag(tag);
        btn.setOnClickListener(this);

        btn = (ImageButton) f1.findViewById(R.id.btn_top_edit_cancel);
        btn.setTag(tag);
        btn.setOnClickListener(this);
        showToolHelp(f1, tag);
    }

    private void initTopFinalizeMenu(View f1) {
        TextView txt = (TextView) f1.findViewById(R.id.txt_top_bar_title);
        txt.setText("Finalize Photo");

        Button btn = (Button) f1.findViewById(R.id.btn_save);
        // Save goes straight to the file-name dialog and prefers the pending preview over
        // imgBitmap.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveImage(tmpBitmap != null ? tmpBitmap : imgBitmap);
            }
        });

        ImageButton btn2 = (ImageButton) f1.findViewById(R.id.btn_top_edit_cancel);
        // Tagged with the finalize id, which matches no cancel branch in onClick, so cancel just
        // returns home.
        btn2.setTag(R.id.btn_edit_main_finalize);
        btn2.setOnClickListener(this);
        showToolHelp(f1, R.id.btn_edit_main_finalize);
    }

    private void initTopMainMenu(View f1, int tag) {
        Button btn = (Button) f1.findViewById(R.id.btn_save);
        // The home bar reuses the save button as a reset button that opens the confirm dialog.
        btn.setText("reset");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetDialog();
            }
        });
        showToolHelp(f1, tag);
    }

    /** Save file */
    public void onSaveImage(final Bitmap bmpSrc) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.tpl_dialog_filename, null);
        RadioGroup rdoGrp = (RadioGroup) dialogView.findViewById(R.id.rdo_dialog_grp);
        final EditText edtFilename = (EditText) dialogView.findViewById(R.id.edt_dialog_filename);

        alert.setView(dialogView);
        alert.setTitle("Enter File Name");

        // The custom option empties the field for typing. The other option fills it with the
        // current time in yyyyMMdd_HHmmss form.
        rdoGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (R.id.rdo_dialog_custom == id) {
                    edtFilename.setText("");
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String date = dateFormat.format(new Date());
                    edtFilename.setText(date);
                }
            }
        });

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String fileName = edtFilename.getText().toString().trim();
                // A blank name only shows a toast. The dialog still closes, because an AlertDialog
                // button click dismisses it.
                if (fileName.equals("")) {
                    Toast.makeText(EditorActivity.this, "Please Enter File Name", Toast.LENGTH_SHORT).show();
                } else {
                    // Spaces become underscores, so "my photo" is saved as "my_photo".
                    fileName = fileName.replace(" ", "_");
                    // saveImage true encodes bmpSrc to the new path. Otherwise the sheet already
                    // written at filePath is moved there, and bmpSrc is not used.
                    if (saveImage) {
                        saveFile(bmpSrc, CommonLib.getSavedFilePath(fileName).getAbsolutePath(), "cbOnSaveImage");
                    } else {
                        moveFile(filePath, CommonLib.getSavedFilePath(fileName).getAbsolutePath());
                    }
                }
            }
        });
        alert.setNegativeButton("Cancel", null);
        AlertDialog alertBox = alert.create();
        alertBox.show();
    }

    private void moveFile(String pathFrom, String pathTo) {
        // The path constructor leaves the task's bitmap null, which selects the move branch and
        // passes a null bitmap to the callback. cbOnSaveImage does not read it.
        doBackSave bgSave = new doBackSave(pathFrom, pathTo);
        bgSave.execute("cbOnSaveImage");
    }

    public void cbOnSaveImage(Bitmap bmpSample) {
        System.gc();
        // Both the encode and move routes finish the editor here with the "save" result.
        sendResult("save");
    }

    void sendResult(String val) {
        Intent intentRes = new Intent();
        intentRes.putExtra("result", val);
        // Both exits report RESULT_OK. The caller tells them apart by the "result" extra.
        this.setResult(RESULT_OK, intentRes);
        this.finish();
    }

    /** Crop Image */
    public void onCropImage(Bitmap saveCutBitmap, String srcFile) {
        // With no background chosen, the image is flattened onto white first. bgColor is set only
        // for that call and then restored to 0, so the background tool still shows none.
        if (bgColor == 0) {
            bgColor = Color.WHITE;
            saveCutBitmap = saveBgColoredImage(saveCutBitmap);
            bgColor = 0;
        }
        // Overwrites srcFile with the image, and the cropper is started only once that write has
        // finished.
        saveFile(saveCutBitmap, srcFile, "cbOnCropImage");
    }

    public void cbOnCropImage(Bitmap argBmp) {
        Intent intent = new Intent(this, CropImage.class);
        // The cropper reads the file just written. Its result comes back to onActivityResult under
        // RESULT_CROP_IMAGE.
        intent.putExtra("image-path", filePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        startActivityForResult(intent, RESULT_CROP_IMAGE);
    }

    /** Bottom Menu */
    private void showBottomMenu(View menu) {
        LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.hld_bottom_menu);
        // Replaces the bottom bar's content, as showTopMenu does for the top bar.
        bottomMenu.removeAllViews();
        bottomMenu.addView(menu);
        bottomMenu.startAnimation(slideUp);
    }

    void initMainMenu(View f1) {
        f1.findViewById(R.id.btn_edit_main_straighten).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_main_cut).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_main_bg).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_main_color).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_main_crop).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_main_finalize).setOnClickListener(this);
    }

    void initStraightenMenu(View f1) {
        f1.findViewById(R.id.btn_edit_straight_flip_h).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_straight_flip_v).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_straight_reset).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_straight_rotate_l).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_straight_rotate_r).setOnClickListener(this);
    }

    void initCutMenu(View f1) {
        f1.findViewById(R.id.btn_edit_cut_reset).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_cut_undo).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_cut_select).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_cut_zoom).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_cut_cut).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_cut_eraser).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_cut_delete).setOnClickListener(this);
    }

    void initColorMenu(View f1) {
        f1.findViewById(R.id.btn_edit_color_bright).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_color_contrast).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_color_hue).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_color_sat).setOnClickListener(this);
        f1.findViewById(R.id.btn_edit_color_reset).setOnClickListener(this);
    }

    private void showHomeView() {
        // Returning home restores re-centring and the encode-before-save mode.
        center = true;
        saveImage = true;

        View v1 = li.inflate(R.layout.toolbar, null);
        initTopMainMenu(v1, R.id.btn_edit_main);
        showTopMenu(v1);

        View v2 = li.inflate(R.layout.tpl_menu_main, null);
        initMainMenu(v2);
        showBottomMenu(v2);
        ((LinearLayout) findViewById(R.id.hld_bottom_menu_two)).removeAllViews();

        findViewById(R.id.view_overlay_grid).setVisibility(View.GONE);

        imgSelect.setBitmap(imgBitmap);
        imgSelect.setImageBitmap(imgBitmap);
        // The view is reloaded from imgBitmap and put in a passive mode, so uncommitted selections
        // or erasing in the view are dropped.
        imgSelect.clear();
        imgSelect.setAction(ImageEditView.ACTION_NONE);

        // Any uncommitted angle, flip or finalize preview is discarded here, so cancel needs no
        // separate clean-up for them.
        lastSeekbarVal = 0;
        tmpBitmap = null;
        info.setVisibility(View.GONE);
    }

    void showStraightenMenuView() {
        // The grid overlay shows only while straightening, and showHomeView hides it again.
        findViewById(R.id.view_overlay_grid).setVisibility(View.VISIBLE);

        View v1 = li.inflate(R.layout.tpl_menu_bk_ok, null);
        initTopMenu(v1, "Straightening Image", R.id.btn_edit_main_straighten);
        showTopMenu(v1);

        View v2 = li.inflate(R.layout.tpl_menu_straighten, null);
        initStraightenMenu(v2);
        showBottomMenu(v2);

        View v3 = li.inflate(R.layout.tpl_seekbar, null);

        final SeekBar seekBar = (SeekBar) v3.findViewById(R.id.seekbar_val);
        // The range 0..360 maps progress p to angle p - 180, so 180 is level.
        seekBar.setMax(360);
        seekBar.setProgress(180);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
                // Only user drags rotate here. The buttons call setProgress themselves, which
                // reports fromTouch false, and they have already rotated the view. For example, a
                // drag from 180 to 200 rotates by 20, and a drag back to 190 rotates by -10.
                if (fromTouch) {
                    int angle = value - 180;
                    // rotate only by the difference to the last applied angle
                    imgSelect.adjustStraighten(angle - lastSeekbarVal);
                    lastSeekbarVal = angle;
                    showSeekbarToast(angle);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        v3.findViewById(R.id.btn_seekbar_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus and minus buttons step one degree and move the thumb to match the
                // tracked angle.
                lastSeekbarVal++;
                imgSelect.adjustStraighten(1L);
                seekBar.setProgress(lastSeekbarVal + 180);
                showSeekbarToast(lastSeekbarVal);
            }
        });

        v3.findViewById(R.id.btn_seekbar_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastSeekbarVal--;
                imgSelect.adjustStraighten(-1L);
                seekBar.setProgress(lastSeekbarVal + 180);
                showSeekbarToast(lastSeekbarVal);
            }
        });

        ((LinearLayout) findViewById(R.id.hld_bottom_menu_two)).addView(v3);
    }

    void showCutMenuView() {
        View v1 = li.inflate(R.layout.tpl_menu_bk_ok, null);
        initTopMenu(v1, "Cut Image", R.id.btn_edit_main_cut);
        showTopMenu(v1);

        View v2 = li.inflate(R.layout.tpl_menu_cut, null);
        initCutMenu(v2);
        showBottomMenu(v2);

        // The cut tool always starts in zoom mode on a fresh copy of the committed image.
        setActiveBtnCutMenu(R.id.btn_edit_cut_zoom);
        imgSelect.reset(imgBitmap);
        imgSelect.setAction(ImageEditView.ACTION_ZOOM);
        imgSelect.initCutImagePointer();
    }

    void showToolHelp(View view, int tag) {
        ImageView helpButton = (ImageView) view.findViewById(R.id.btn_edit_help);
        helpButton.setOnClickListener(this);
        // The help button carries the tool id, which showHelpDialog maps to a help page.
        helpButton.setTag(tag);
    }

    void showBackgroundMenuView() {
        View v1 = li.inflate(R.layout.tpl_menu_bk_ok, null);
        initTopMenu(v1, "Change Background Color", R.id.btn_edit_main_bg);
        showTopMenu(v1);

        View v2 = li.inflate(R.layout.tpl_menu_bgcolor, null);
        v2.findViewById(R.id.btn_edit_bg_color).setOnClickListener(this);
        v2.findViewById(R.id.btn_edit_bg_reset).setOnClickListener(this);
        showBottomMenu(v2);
    }

    void showColorMenuView() {
        View v1 = li.inflate(R.layout.tpl_menu_bk_ok, null);
        initTopMenu(v1, "Adjust Image Color", R.id.btn_edit_main_color);
        showTopMenu(v1);

        View v2 = li.inflate(R.layout.tpl_menu_color, null);
        initColorMenu(v2);
        showBottomMenu(v2);

        // Brightness is the first target, so the slider edits brightness until another button is
        // picked.
        setActiveBtnColorMenu(R.id.btn_edit_color_bright, "Change Brightness");

        View v3 = li.inflate(R.layout.tpl_seekbar, null);
        final SeekBar seekBar = (SeekBar) v3.findViewById(R.id.seekbar_val);
        seekBar.setMax(200);
        seekBar.setProgress(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
                if (fromTouch) {
                    // The slider offset becomes the value, so progress 130 gives +30.
                    updateSeekBar(value - 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        v3.findViewById(R.id.btn_seekbar_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new value is applied first and the thumb moved after. Because setProgress
                // reports fromTouch false, the listener does not apply it again.
                int val = seekBar.getProgress() + 1;
                updateSeekBar(val - 100);
                seekBar.setProgress(val);
            }
        });

        v3.findViewById(R.id.btn_seekbar_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int val = seekBar.getProgress() - 1;
                updateSeekBar(val - 100);
                seekBar.setProgress(val);
            }
        });

        ((LinearLayout) findViewById(R.id.hld_bottom_menu_two)).addView(v3);
    }

    void showFinishMenuView() {
        // Keeps the overlay up so the size text set by the caller stays visible.
        info.setVisibility(View.VISIBLE);

        View v1 = li.inflate(R.layout.toolbar_finalize, null);
        initTopFinalizeMenu(v1);
        showTopMenu(v1);

        View f2 = li.inflate(R.layout.tpl_menu_finalize, null);
        f2.findViewById(R.id.btn_edit_final_multiple).setOnClickListener(this);
        f2.findViewById(R.id.btn_edit_final_single).setOnClickListener(this);
        f2.findViewById(R.id.btn_edit_final_share).setOnClickListener(this);
        showBottomMenu(f2);
    }

    private void resetChanges() {
        // Puts every adjustment back to neutral and reapplies the filter with those values, which
        // clears the preview.
        colorSharp = colorSat = colorContrast = colorBright = colorHue = 0;
        imgSelect.setColorFilter(ColorFilter.adjustColor(colorBright, colorContrast, colorHue, colorSat, colorSharp));
    }

    private void updateSeekBar(int val) {
        // With currentAction 0 no value changes, but the filter is still reapplied and the value
        // still shown.
        switch (currentAction) {
            case R.id.btn_edit_color_bright:
                colorBright = val;
                break;
            case R.id.btn_edit_color_contrast:
                colorContrast = val;
                break;
            case R.id.btn_edit_color_hue:
                colorHue = val;
                break;
            case R.id.btn_edit_color_sat:
                colorSat = val;
                break;
            default:
                break;
        }
        // This only tints the view. saveColoredImage bakes the same filter into pixels on Done.
        imgSelect.setColorFilter(ColorFilter.adjustColor(colorBright, colorContrast, colorHue, colorSat, colorSharp));
        showSeekbarToast(val);
    }

    private void setActiveBtnCutMenu(int id) {
        // Keeps exactly one of the three cut-mode buttons highlighted.
        findViewById(R.id.btn_edit_cut_select).setSelected(false);
        findViewById(R.id.btn_edit_cut_zoom).setSelected(false);
        findViewById(R.id.btn_edit_cut_eraser).setSelected(false);

        findViewById(id).setSelected(true);
    }

    private void setActiveBtnColorMenu(int action, String title) {
        // Finds the title in the top bar currently inflated, which is the colour tool's bar.
        TextView txtTitle = (TextView) findViewById(R.id.txt_top_bar_title);
        txtTitle.setText(title);

        findViewById(R.id.btn_edit_color_hue).setSelected(false);
        findViewById(R.id.btn_edit_color_sat).setSelected(false);

        findViewById(R.id.btn_edit_color_bright).setSelected(false);
        findViewById(R.id.btn_edit_color_contrast).setSelected(false);

        currentAction = action;
        // Action 0 leaves no button selected.
        if (action != 0) {
            findViewById(action).setSelected(true);
        }
    }

    @Override
    public void colorChanged(int color) {
        // Only a preview on the view. Done bakes it in through saveBgColoredImage.
        bgColor = color;
        imgSelect.setBackgroundColor(bgColor);
    }

    public void showCutImage() {
        if (imgSelect.emptyPath()) {
            Toast.makeText(this, "Click select and cut", Toast.LENGTH_SHORT).show();
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.fragment_edit_img_preview, null);
            final ImageView imgPreview = (ImageView) view.findViewById(R.id.id_img_show);

            // The preview is taken from the view's current selection.
            final Bitmap cutBitmap = imgSelect.getCropedImage();
            imgPreview.setImageBitmap(cutBitmap);
            builder.setView(view);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Ok shows the cut result in the view, but imgBitmap changes only when Done
                    // reads the view's cropped image.
                    imgSelect.reset(cutBitmap);
                    imgSelect.setAction(ImageEditView.ACTION_ZOOM);
                    setActiveBtnCutMenu(R.id.btn_edit_cut_zoom);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }

    private Bitmap saveStraightenImage(Bitmap bmpSrc) {
        try {
            Matrix matrix = new Matrix();
            // Rotates about the image centre by the tracked angle. createBitmap with a matrix
            // sizes the output to the rotated bounds, so 90 degrees turns 400x300 into 300x400.
            matrix.postRotate(lastSeekbarVal, (bmpSrc.getWidth() / 2), (bmpSrc.getHeight() / 2));
            return Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(), bmpSrc.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "Could not process image,Try again", Toast.LENGTH_LONG).show();
            System.gc();
        }
        return bmpSrc;
    }

    private Bitmap saveColoredImage(Bitmap bmpSrc) {
        try {
            // Draws the source through the same filter used for the preview into a new bitmap of
            // the same size.
            Bitmap bmpOutput = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpOutput);
            Paint colorPaint = new Paint();
            colorPaint.setColorFilter(ColorFilter.adjustColor(colorBright, colorContrast, colorHue, colorSat, colorSharp));
            canvas.drawBitmap(bmpSrc, 0, 0, colorPaint);
            return bmpOutput;
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "Could not process image,Try again", Toast.LENGTH_LONG).show();
            System.gc();
        }
        return bmpSrc;
    }

    private Bitmap saveBgColoredImage(Bitmap bmpSrc) {
        try {
            Bitmap bmpOutput = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpOutput);
            // Fills first and draws the image over it, so only transparent pixels take bgColor.
            // With bgColor 0 the fill is itself transparent.
            canvas.drawColor(bgColor);
            canvas.drawBitmap(bmpSrc, 0, 0, null);
            return bmpOutput;
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "Could not process image,Try again", Toast.LENGTH_LONG).show();
            System.gc();
        }
        return bmpSrc;
    }

    public void saveFile(Bitmap bitmapsrc, String fileName, String callbackName) {
        // The callback is the name of a public method taking one Bitmap. It runs on the UI thread
        // after the write.
        doBackSave bgSave = new doBackSave(bitmapsrc, fileName);
        bgSave.execute(callbackName);
    }

    /**
     * Each instance either writes a bitmap or moves a file, chosen by which constructor set its
     * fields.
     */
    private class doBackSave extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;
        private String fileName, pathFrom, pathTo;

        doBackSave(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        doBackSave(String pathFrom, String pathTo) {
            this.pathFrom = pathFrom;
            this.pathTo = pathTo;
        }

        @Override
        protected String doInBackground(String... arg) {
            // A non-null bitmap means write mode. Otherwise the file is moved from pathFrom to
            // pathTo.
            if (bitmap != null) {
                CommonLib.saveFileBg(bitmap, fileName);
            } else {
                CommonLib.moveFile(pathFrom, pathTo);
            }
            // Hands the callback name through to onPostExecute, which runs on the UI thread.
            return arg[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String callBackMethodName) {
            if (callBackMethodName != null) {
                try {
                    // getMethod finds only public methods, so every callback must stay public with
                    // a single Bitmap parameter. Renaming one breaks its string reference, and
                    // that failure is only printed.
                    Method mthd = EditorActivity.class.getMethod(callBackMethodName, Bitmap.class);
                    mthd.invoke(EditorActivity.this, bitmap);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // The progress dialog is dismissed even when the callback could not be found or threw.
            pDialog.dismiss();
        }

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background work starts, so onPostExecute always
            // has a dialog to dismiss.
            pDialog = new ProgressDialog(EditorActivity.this);
            pDialog.setMessage("Working...");
            pDialog.show();
        }
    }

    /** MULTIPLE COPY CODE */
    public void dialogSelectSize() {
        final ArrayList<String> countrySize = countrySize();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View mySpinnerDialog = inflater.inflate(R.layout.tpl_dialog_multiple_size, null);
        final EditText edt_w = (EditText) mySpinnerDialog.findViewById(R.id.edt_custom_size_w);
        final EditText edt_h = (EditText) mySpinnerDialog.findViewById(R.id.edt_custom_size_h);
        final Spinner spnType = (Spinner) mySpinnerDialog.findViewById(R.id.spinner_choose_type);
        final Spinner spnCountry = (Spinner) mySpinnerDialog.findViewById(R.id.spinner_country);
        final Spinner spnResolution = (Spinner) mySpinnerDialog.findViewById(R.id.spinner_resolution);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog addDialog = builder.setView(mySpinnerDialog).setTitle("Choose Photo Size").setPositiveButton("Done",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.e("pos", spnCountry.getSelectedItemPosition() + "");
                        // The country spinner's position indexes this list, so the spinner's
                        // entries must stay in the same order as the list.
                        String size = countrySize.get(spnCountry.getSelectedItemPosition());
                        String[] tmpArr;
                        float newWidth = 0, newHeight = 0;
                        // Position 0 uses a preset "w,h" pair, so "4,6" gives 4 and 6. Otherwise
                        // both custom fields must be filled, or both sizes stay 0.
                        if (spnType.getSelectedItemPosition() == 0) {
                            tmpArr = size.split(",");
                            newWidth = Float.parseFloat(tmpArr[0]);
                            newHeight = Float.parseFloat(tmpArr[1]);
                        } else {
                            String tmpW = edt_w.getText().toString();
                            String tmpH = edt_h.getText().toString();
                            if (tmpW.length() > 0 && tmpH.length() > 0) {
                                newWidth = Float.parseFloat(tmpW);
                                newHeight = Float.parseFloat(tmpH);
                            }
                        }
                        // Spinner position 0 becomes factor 1, position 1 becomes 2, and so on.
                        int resolution = spnResolution.getSelectedItemPosition() + 1; //1,2,3..
                        // Both sizes are multiplied by 96, so "4,6" becomes 384x576 before the
                        // resolution factor.
                        newWidth = newWidth * 96;
                        newHeight = newHeight * 96;

                        showMultipleCopy((int) newWidth, (int) newHeight, resolution);
                    }
                }).create();

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Switches the dialog between the preset holder at position 0 and the custom width
                // and height fields at position 1.
                if (pos == 0) {
                    mySpinnerDialog.findViewById(R.id.hld_custom_size).setVisibility(View.GONE);
                    mySpinnerDialog.findViewById(R.id.hld_defined_size).setVisibility(View.VISIBLE);
                } else if (pos == 1) {
                    mySpinnerDialog.findViewById(R.id.hld_custom_size).setVisibility(View.VISIBLE);
                    mySpinnerDialog.findViewById(R.id.hld_defined_size).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        addDialog.show();
    }

    private ArrayList<String> countrySize() {
        // Each entry is "width,height", in the same units as the custom fields, and is split on
        // the comma by the dialog.
        ArrayList<String> options = new ArrayList<String>();
        options.add("3.5,5");
        options.add("4,6");
        options.add("4.5,6");
        options.add("5,7");
        options.add("6,8");
        options.add("8,10");
        options.add("8,12");
        options.add("10,12");
        options.add("10,15");
        options.add("11,14");
        options.add("11,17");
        options.add("12,15");
        options.add("12,18");
        return options;
    }

    void showMultipleCopy(int newWidth, int newHeight, int pixel) {
        // With factor 2, the 384x576 size from "4,6" becomes a 768x1152 sheet.
        newWidth = newWidth * pixel;
        newHeight = newHeight * pixel;
        Log.e("resolution", "w::" + newWidth + "::h:" + newHeight + ":res:" + pixel);

        try {
            System.gc();
            tmpBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            // Works on a mutable copy, so imgBitmap itself is not scaled or drawn on.
            Bitmap bitmapSrc = Bitmap.createBitmap(imgBitmap).copy(Bitmap.Config.ARGB_8888, true);

            // Scales the photo by pixel/3, so factor 3 keeps it as is and factor 2 shrinks a
            // 300x450 image to 200x300.
            if (pixel != 3) {
                bitmapSrc = Bitmap.createScaledBitmap(bitmapSrc,
                        (int) (bitmapSrc.getWidth() * ((float) pixel / 3)),
                        (int) (bitmapSrc.getHeight() * ((float) pixel / 3)), true);
            }
            int width = bitmapSrc.getWidth();
            int height = bitmapSrc.getHeight();

            Canvas cs = new Canvas(tmpBitmap);
            cs.drawColor(Color.WHITE);

            Paint pt = new Paint();

            // At least one tile must fit with room to spare in both directions.
            if (newWidth > width && newHeight > height) {
                int countX, countY, spaceGapX, spaceGapY;
                countX = newWidth / width;
                countY = newHeight / height;
                // Spreads the leftover space evenly. For a 768-wide sheet and 200-wide tiles,
                // countX is 3 and the gap is (768-600)/3 = 56, so tiles start at x = 0, 256 and
                // 512.
                spaceGapX = (newWidth - (countX * width)) / countX;
                spaceGapY = (newHeight - (countY * height)) / countY;
                for (int y = 0; y < countY; y++) {
                    for (int x = 0; x < countX; x++) {
                        float leftVal = x * (width + spaceGapX);
                        float topVal = y * (height + spaceGapY);
                        cs.drawBitmap(bitmapSrc, leftVal, topVal, pt);
                    }
                }
                System.gc();
                // The sheet overwrites filePath, and the callback then previews it.
                saveFile(tmpBitmap, filePath, "cbOnSaveMultipleCpyImage");
            } else {
                Toast.makeText(this, "Specified size is small", Toast.LENGTH_SHORT).show();
                tmpBitmap = null;
            }
        } catch (OutOfMemoryError e) {
            // A zero size from empty custom fields makes createBitmap throw
            // IllegalArgumentException, which ends here with the same message as running out of
            // memory.
            setErrorMsg();
        } catch (IllegalArgumentException e) {
            setErrorMsg();
        } catch (NullPointerException e) {
            setErrorMsg();
        }
    }

    public void cbOnSaveMultipleCpyImage(Bitmap bmpSrc) {
        // The sheet is now on disk, so later Save moves that file and Share sends it instead of
        // encoding a bitmap again.
        saveImage = false;
        int width = bmpSrc.getWidth();
        int height = bmpSrc.getHeight();

        float aspectRatio = (float) width / height;
        int newWidth, newHeight;
        try {
            // Fits the preview to the view. A landscape sheet takes the view's width and any other
            // sheet its height. For example, 768x1152 in a view 1000 high becomes 666x1000.
            if (width > height) {
                newWidth = imgSelect.getWidth();
                newHeight = (int) (newWidth / aspectRatio);
            } else {
                newHeight = imgSelect.getHeight();
                newWidth = (int) (newHeight * aspectRatio);
            }
            tmpBitmap = Bitmap.createScaledBitmap(bmpSrc, newWidth, newHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        imgSelect.setImageBitmap(tmpBitmap);
        imgSelect.setImageCenter(tmpBitmap.getWidth(), tmpBitmap.getHeight());

        // Reports the full sheet size, not the scaled preview, together with the size of the file
        // just written.
        info.setText("Width:" + width + "px \nHeight:" + height + "px \nfile size:" + getFileSize(filePath) + " kb.");
        // Cleared after display, so the finalize Save passes imgBitmap. In move mode that bitmap
        // is ignored anyway.
        tmpBitmap = null;
        System.gc();
    }

    void setErrorMsg() {
        // Drops any half-built sheet so Save falls back to imgBitmap.
        tmpBitmap = null;
        Toast.makeText(this, "Device not supported try different size or use low resolution", Toast.LENGTH_LONG).show();
        System.gc();
    }

    long getFileSize(String path) {
        File file = new File(path);
        if (file.isFile()) {
            // Integer division truncates to whole KB, so 1500 bytes reports 1. A path that is not
            // a file reports 0.
            return file.length() / 1024;
        }
        return 0;
    }

    void showHelpDialog(final int tag) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View webView = inflater.inflate(R.layout.fragment_help, null);
        final WebView wv = (WebView) webView.findViewById(R.id.wv_help);

        String url = "";

        // Maps the tool id carried by the help button to the name of a bundled HTML page in the
        // app's assets.
        switch (tag) {
            case R.id.btn_edit_main:
                url = "main";
                break;
            case R.id.btn_edit_main_bg:
                url = "background";
                break;
            case R.id.btn_edit_main_color:
                url = "color";
                break;
            case R.id.btn_edit_main_cut:
                url = "cut";
                break;
            case R.id.btn_edit_main_finalize:
                url = "finalize";
                break;
            case R.id.btn_edit_main_straighten:
                url = "straighten";
                break;
        }
        wv.loadUrl(("file:///android_asset/" + url + ".html"));
        new AlertDialog.Builder(this).setView(webView).setPositiveButton("ok", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CROP_IMAGE) {
            // The cropper returns the path of its output in the same "image-path" extra.
            String path = data.getExtras().getString("image-path");
            if (path != null) {
                filePath = path;
                File imgFile = new File(path);

                if (imgFile.isFile()) {
                    // Decodes with default options, unlike onCreate. bmpOrg is not replaced, so a
                    // later reset still returns to the image decoded at launch.
                    imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    showHomeView();
                }
            }
        }
    }
}
