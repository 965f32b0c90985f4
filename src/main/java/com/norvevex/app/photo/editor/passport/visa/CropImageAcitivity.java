/*
 * Shows an image in a SimpleCropView crop view, lets the user choose the crop frame, and writes
 * the cropped result back over the same file. The caller passes the file in the PATH extra. A size
 * dialog opens at once and again on demand; choosing a country preset, custom millimetres or free
 * size ends in setSize, which sets the frame's aspect ratio and the caption. Country presets come
 * from countrySize and are picked by the country spinner's position. Saving returns PATH with
 * RESULT_OK, while discarding or a failed crop ends with a canceled result.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.util.ArrayList;

public class CropImageAcitivity extends AppCompatActivity {
    CropImageView cropImageView;
    /**
     * Width and height in mm of the last preset picked. They are kept between dialog openings, so
     * pressing Done with no radio checked reuses them; both start at 0, which means a free crop.
     */
    private float mAspectX;
    private float mAspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_acitivity);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // PATH must be present, because a null path makes new File throw before anything loads.
        String path=getIntent().getStringExtra("PATH");
        Uri uri = Uri.fromFile(new File(path));
        // Loading is asynchronous and the callbacks only log, so a failed load leaves the view
        // empty while the buttons stay active.
        cropImageView.load(uri)
                .execute(new LoadCallback() {
                    @Override public void onSuccess() {
                        Log.e("lodded","successfully");
                    }
                    @Override public void onError(Throwable e) {
                        Log.e("lodded","failded");
                    }
                });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the caller without touching the file.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception before setResult finishes the activity with no result set, so the
                // caller receives the default RESULT_CANCELED.
                try {
                    onSaveClicked();
                }catch(Exception e){
                    finish();
                }
            }
        });
        findViewById(R.id.crop_menu_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelectSize();
            }
        });
        findViewById(R.id.btn_edit_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        // Opens the size dialog as soon as the screen is built, so a frame is chosen before
        // cropping.
        dialogSelectSize();
    }
    /**
     * Builds a fresh size dialog on each call. The type spinner switches between the predefined
     * and custom panels, or at its third entry closes the dialog and sets a free crop at once. The
     * country spinner writes the chosen preset into the two radio buttons' captions and tags. Done
     * reads whichever panel is active and calls setSize.
     */
    public void dialogSelectSize(){
        final ArrayList<String> lstCountrySize = countrySize();
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.tpl_dialog_select_size, null);
        final EditText edtWidth = (EditText) dialogView.findViewById(R.id.edt_custom_size_w);
        final EditText edtHeight = (EditText) dialogView.findViewById(R.id.edt_custom_size_h);
        final Spinner type = (Spinner) dialogView.findViewById(R.id.spinner_choose_type);
        final Spinner countrySpinner = (Spinner) dialogView.findViewById(R.id.spinner_country);
        final RadioGroup sizeSelected = (RadioGroup) dialogView.findViewById(R.id.rdogrp_size);
        final RadioButton rdoPass = (RadioButton) dialogView.findViewById(R.id.crop_size_passport);
        final RadioButton rdoId = (RadioButton) dialogView.findViewById(R.id.crop_size_visa);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView)
                .setTitle("Choose Photo Size")
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Position 0 means the predefined panel is showing; otherwise the custom
                        // fields are read.
                        if(type.getSelectedItemPosition()==0){
                            String crop_info="";
                            // The id is -1 when neither radio is checked; crop_info then stays
                            // empty and the previous mAspectX and mAspectY are reused.
                            int sizeSel= sizeSelected.getCheckedRadioButtonId();
                            if(sizeSel == R.id.crop_size_passport){
                                String[] sizes= (String[]) rdoPass.getTag();
                                mAspectX=Float.parseFloat(sizes[0]);
                                mAspectY=Float.parseFloat(sizes[1]);
                                crop_info="Passport Photo size (";
                            }else if(sizeSel == R.id.crop_size_visa){
                                // Both radios carry the same four-value array from the country
                                // listener, so this tag is the same as rdoId's; indices 2 and 3
                                // hold the visa width and height.
                                String[] sizes= (String[]) rdoPass.getTag();
                                mAspectX=Float.parseFloat(sizes[2]);
                                mAspectY=Float.parseFloat(sizes[3]);
                                crop_info="ID Photo size (";
                            }
                            // For example, preset "38.1,63.5,38.1,63.5" with the passport radio
                            // gives the caption Passport Photo size (38.1X63.5)mm and a 381:635
                            // ratio.
                            setSize(mAspectX,mAspectY,crop_info+mAspectX+"X"+mAspectY+")mm");
                        }else {
                            String wdh = edtWidth.getText().toString();
                            String hgt = edtHeight.getText().toString();
                            // If either field is empty, both stay 0, which setSize turns into a
                            // free crop.
                            float width = 0, height = 0;
                            if (wdh.length() > 0 && hgt.length() > 0) {
                                // Fractions such as "35.5" are taken, as in the predefined sizes.
                                width = Float.parseFloat(wdh);
                                height = Float.parseFloat(hgt);
                                // If either side exceeds 70, both become 70, so 80 by 50 becomes a
                                // 70 by 70 square frame.
                                if (width > 70 || height > 70) {
                                    Toast.makeText(CropImageAcitivity.this, "Maximum custom size 70mm", Toast.LENGTH_LONG).show();
                                    width = 70;
                                    height = 70;
                                }
                            }
                            setSize(width, height, "Custom size (" + width + "X" + height + ")mm");
                        }
                    }
        });
        // Created before the spinner listeners are attached so that the free-size choice can
        // dismiss it.
        final Dialog dialog=builder.create();
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the predefined sizes and 1 the custom fields; 2 applies a free
                // crop and closes the dialog without Done.
                if(position==0){
                    dialogView.findViewById(R.id.hld_custom_size).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.hld_defined_size).setVisibility(View.VISIBLE);
                }else if(position==1){
                    dialogView.findViewById(R.id.hld_custom_size).setVisibility(View.VISIBLE);
                    dialogView.findViewById(R.id.hld_defined_size).setVisibility(View.GONE);
                }else if(position==2){
                    dialog.dismiss();
                    setSize(0,0,"Free size");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes countrySize, so both lists must keep the same order. The
                // four split strings feed the captions and become the radios' tags.
                String[] size=lstCountrySize.get(position).split(",");
                rdoPass.setText("Passport Photo ("+size[0]+" X "+size[1]+") mm");
                rdoPass.setTag(size);
                rdoId.setText("Visa Photo ("+size[2]+" X "+size[3]+") mm");
                rdoId.setTag(size);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dialog.show();
    }

    private void setSize(float w,float h,String crop_info) {
        ((TextView)findViewById(R.id.txt_crop_info)).setText(crop_info);
        // A 0 from an empty custom field, the free-size entry or an unset preset selects a free
        // crop. Otherwise hundredths are rounded away: 57.15 gives Math.round(571.5) = 572, so a
        // 38.1 X 57.15 preset becomes 381:572.
        if (w == 0 || h == 0) {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            // Tenths of a millimetre keep sizes such as 38.1 X 63.5 exact.
            cropImageView.setCustomRatio(Math.round(w * 10), Math.round(h * 10));
        }
    }
    /**
     * One comma-separated entry per country spinner position, holding passport width, passport
     * height, visa width and visa height in millimetres; decimals are parsed as floats.
     */
    private  ArrayList<String> countrySize(){
        ArrayList<String> ar=new ArrayList<>();
        ar.add("35,45,35,45");
        ar.add("40,50,40,50");
        ar.add("30,35,30,35");
        ar.add("40,50,40,50");
        ar.add("35,45,35,45");
        ar.add("38.1,38.1,38.1,38.1");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("51,51,51,51");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("38.1,63.5,38.1,63.5");
        ar.add("40,50,40,50");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("30,40,30,40");
        ar.add("35,45,35,45");
        ar.add("38.1,57.15,38.1,57.15");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("51,51,51,51");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,50,35,50");
        ar.add("35,45,35,45");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("50,50,50,50");
        ar.add("45,45,45,45");
        ar.add("33,48,33,48");
        ar.add("38.1,63.5,38.1,63.5");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("50,50,50,50");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("50,50,50,50");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("51,51,51,51");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("40,50,40,50");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("36,47,36,47");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("40,60,40,60");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("51,51,51,51");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("50,50,50,50");
        ar.add("30,40,30,40");
        ar.add("55.8,55.8,55.8,55.8");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,50.8,50.8");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,50,40,50");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("40,60,51,51");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("40,60,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,60,50,50");
        ar.add("35,45,35,45");
        ar.add("40,60,40,60");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,50,35,50");
        ar.add("35,45,35,45");
        ar.add("40,40,40,40");
        ar.add("30,40,30,40");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("50.8,50.8,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("30,44.45,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,60,40,60");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("37,52,37,52");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,60,40,60");
        ar.add("50,50,50,50");
        ar.add("50,50,50,50");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,70,50,70");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,50.8,50.8");
        ar.add("35,45,35,45");
        ar.add("51,51,51,51");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,40,40,40");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("51,51,51,51");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,50,40,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("30,40,30,40");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("40,40,40,40");
        ar.add("51,51,51,51");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("50,60,50,60");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        ar.add("50,50,50,50");
        ar.add("35,45,35,45");
        ar.add("35,45,35,45");
        return  ar;
    }

    /**
     * Shows the bundled crop.html page from the app's assets in a WebView inside a dialog.
     */
    void showHelpDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.help, null);
        WebView wv=(WebView)view.findViewById(R.id.wv_help);
        wv.loadUrl("file:///android_asset/crop.html");
        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("ok", null)
                .show();
    }
    /**
     * Exceptions from getCroppedBitmap or saving propagate to the save click handler, which
     * finishes the activity.
     */
    private void onSaveClicked() throws Exception {
        saveOutput(cropImageView.getCroppedBitmap());
    }

    /**
     * Writes the cropped image over the "PATH" file and hands that path back in "PATH".
     */
    private void saveOutput(Bitmap croppedImage) {
        // A non-null path makes saveFileBg overwrite that file instead of creating a temp file.
        // saveFileBg reports no failure, so RESULT_OK is sent whether or not the write succeeded.
        String path = getIntent().getStringExtra("PATH");
        CommonLib.saveFileBg(croppedImage, path);
        setResult(RESULT_OK, new Intent().putExtra("PATH", path));
        finish();
    }
}
