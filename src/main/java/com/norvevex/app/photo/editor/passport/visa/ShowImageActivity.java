/*
 * Shows one image decoded from a file path passed in the launching intent's "path" extra. closeImg
 * ends the screen, and its View parameter fits an XML onClick handler.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        ImageView imgShow = (ImageView) findViewById(R.id.img_show);
        // The launching intent must carry extras holding this string.
        String path = getIntent().getExtras().getString("path");

        Log.e("path ", path);

        // decodeFile returns null for an unreadable file, leaving the ImageView empty.
        Bitmap bm = BitmapFactory.decodeFile(path);
        imgShow.setImageBitmap(bm);
    }

    public void closeImg(View view) {
        finish();

    }

}
