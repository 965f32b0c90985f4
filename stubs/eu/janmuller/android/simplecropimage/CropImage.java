/*
 * Stand-in for simple-crop-image-lib's CropImage activity (eu.janmuller.android.simplecropimage),
 * which no registry here serves. Written from this app's caller; see README.md. It crops the file
 * in "image-path" with the CropImageView stand-in (free when aspectX and aspectY are 0), writes
 * the result back over that file and returns its path in "image-path".
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    private CropImageView cropImageView;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 0), aspectY = getIntent().getIntExtra("aspectY", 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button("Cancel"), new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(button("Save"), new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(buttons);
        cropImageView = new CropImageView(this);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);

        if (aspectX != 0 && aspectY != 0) {
            cropImageView.setCustomRatio(aspectX, aspectY);
        }
        cropImageView.load(Uri.fromFile(new File(path))).execute(new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                finish();
            }
        });
    }

    private Button button(final String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.equals("Save")) {
                    save();
                }
                finish();
            }
        });
        return button;
    }

    private void save() {
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            setResult(RESULT_OK, getIntent().putExtra("image-path", path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
