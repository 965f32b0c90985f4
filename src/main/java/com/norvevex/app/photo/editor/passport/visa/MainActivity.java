/*
 * Runs the app's main flow. A fresh start shows the saved-photo list, and newPhoto offers the
 * gallery or the camera. onActivityResult then moves the result on to the crop screen and from
 * there to the editor, with one request code per step. photoFile is the state these steps share:
 * it names the working file that the camera writes and the crop screen reads, and it is kept in
 * the saved state so a recreated instance can continue. As the list fragment's listener, the
 * activity also sends a saved photo into the editor by way of a copy.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher. It hosts the saved-photo list and the options, and leads a new photo from the
 * gallery or the camera through the crop screen into the editor.
 */
public class MainActivity extends AppCompatActivity implements FileDataFragment.listImgFrgListener {
    /**
     * onActivityResult tells the steps apart by these codes alone, so each must differ.
     */
    private static final int PICK_IMAGE = 1, CAPTURE_IMAGE = 2, CROP_IMAGE = 3, EDIT_IMAGE = 4;

    private static final String PHOTO_FILE = "photoFile";

    /**
     * Stays null until a photo is taken or picked, and must be set before the crop step reads its
     * path.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only a fresh start adds the list, because after recreation the fragment manager brings
        // back the fragment that was shown.
        if (savedInstanceState == null) {
            showGallery(null);
        } else if (savedInstanceState.containsKey(PHOTO_FILE)) {
            // The camera may answer a new instance of this activity.
            photoFile = new File(savedInstanceState.getString(PHOTO_FILE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored while no photo is in progress, so in onCreate the key's presence means
        // one was.
        if (photoFile != null) {
            outState.putString(PHOTO_FILE, photoFile.getAbsolutePath());
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the code here calls it with null.
     */
    public void showGallery(View view) {
        // A new fragment lists the saved folder as it is now.
        showFragment(new FileDataFragment());
    }

    public void showOptions(View view) {
        showFragment(new SettingFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds, so the list and the options never
        // show together.
        getSupportFragmentManager().beginTransaction().replace(R.id.hld_fragment, fragment).commit();
    }

    public void deleteAllPhotos(View view) {
        CommonLib.deleteAllFiles();
    }

    public void clearTempFiles(View view) {
        CommonLib.clearTempFiles();
    }

    public void newPhoto(View view) {
        View alerView = LayoutInflater.from(this).inflate(R.layout.tpl_select_from, null);
        // The dialog is kept in a variable so each choice can dismiss it before leaving the
        // screen.
        final Dialog alerSelectPhoto = new AlertDialog.Builder(this)
                .setView(alerView)
                .setTitle("Select Photo")
                .show();
        alerView.findViewById(R.id.img_btn_select_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerSelectPhoto.dismiss();
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
            }
        });
        alerView.findViewById(R.id.img_btn_select_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerSelectPhoto.dismiss();
                // A new working file is named before the camera starts, because the CAPTURE_IMAGE
                // branch reads this field and never the result intent.
                photoFile = CommonLib.getOutputMediaFile(MainActivity.this);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes through a content URI from the FileProvider whose authority is
                // the package name plus ".provider", and the flag below grants it write access.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainActivity.this,
                        getPackageName() + ".provider", photoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAPTURE_IMAGE);
            }
        });
    }

    @Override
    public void onReEditImage(String path) {
        // A saved photo is edited on a working copy, so it stays as it is until saved under a name.
        editImage(workingCopy(BitmapFactory.decodeFile(path)).getAbsolutePath());
    }

    /**
     * Writes the decoded bitmap to a new working file, so later steps change that copy and leave
     * the source untouched.
     */
    private File workingCopy(Bitmap bitmap) {
        File file = CommonLib.getOutputMediaFile(this);
        CommonLib.saveFileBg(bitmap, file.getAbsolutePath());
        return file;
    }

    private void editImage(String path) {
        startActivityForResult(new Intent(this, EditorActivity.class).putExtra("path", path), EDIT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step ends the flow quietly, and photoFile keeps its last value.
        if (resultCode != RESULT_OK) {
            return;
        }
        // After copying, a pick falls through to the crop branch below with the new photoFile,
        // just as a capture does.
        if (requestCode == PICK_IMAGE) {
            // The picked image is copied into a working file, which the crop screen overwrites.
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                photoFile = workingCopy(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Both sources send the working file's path to the crop screen under "PATH", and the crop
        // screen answers under the same key.
        if (requestCode == PICK_IMAGE || requestCode == CAPTURE_IMAGE) {
            Intent intent = new Intent(this, CropImageAcitivity.class);
            intent.putExtra("PATH", photoFile.getAbsolutePath());
            startActivityForResult(intent, CROP_IMAGE);
        } else if (requestCode == CROP_IMAGE) {
            // The editor takes its path under the lower-case "path" extra.
            editImage(data.getStringExtra("PATH"));
        } else if (requestCode == EDIT_IMAGE && "save".equals(data.getStringExtra("result"))) {
            showGallery(null);
        }
    }
}
