/*
 * Static helpers that place, name, write, clear, share and rename the app's JPEG files. Working
 * copies go to a temp folder and finished photos to a saved folder, both under the public Pictures
 * directory. The working-directory and saved-directory getters fall back to app-private internal
 * storage when external storage is not mounted. New names come from a second-resolution timestamp
 * in the form IMG_yyyyMMdd_HHmmss.jpg. Directory and write failures are logged or printed and end
 * in a null return or an early exit rather than an exception, so callers must check for null.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonLib {
    /**
     * Folder for working copies, emptied by clearTempFiles; the same string is also used as the
     * log tag.
     */
    private static final String DIRECTORY_TEMP  ="PhotoIdEditorTemp";
    private static final String DIRECTORY_SAVED ="PhotoIdEditor";

    /**
     * Writes the bitmap as a JPEG at quality 100. With a null path it creates a new timestamped
     * file in the public temp folder, creating the folder first and returning without writing if
     * that fails. With a path it overwrites that file. Write errors are printed, not thrown, so
     * the caller cannot tell whether the file was written.
     */
    public static void saveFileBg(Bitmap finalBmp, String file_temp_path) {
        File pictureFile;
        if(file_temp_path == null){
            File mediaStorageDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),DIRECTORY_TEMP);
            if (! mediaStorageDir.exists()){
                if (! mediaStorageDir.mkdirs()){
                    Log.d(DIRECTORY_TEMP, "Oops! Failed create "+ DIRECTORY_TEMP +" directory");
                    return;
                }
            }
            // The timestamp has one-second resolution, so two calls in the same second produce the
            // same name and the later write replaces the earlier file.
            String timeStamp =new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            pictureFile= new File(mediaStorageDir.getPath() + File.separator+ "IMG_"+ timeStamp + ".jpg");
        }else{
            pictureFile= new File(file_temp_path);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile.getAbsolutePath());
            finalBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    static void clearTempFiles() {
        deleteFiles(DIRECTORY_TEMP);
    }
    static void deleteAllFiles() {
        deleteFiles(DIRECTORY_SAVED);
    }
    /**
     * Deletes only the direct children of Pictures/<folder_name> and keeps the folder itself. A
     * child that is a non-empty directory stays, because File.delete removes only empty
     * directories, and its false result is not checked.
     */
    static void deleteFiles(String folder_name){
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),folder_name);
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null){
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Returns a path for a new saved JPEG without creating the file, or null if the saved folder
     * cannot be made; it always uses the external public Pictures directory, whatever the storage
     * state. A null name becomes IMG_<timestamp>. A name whose file already exists gets the epoch
     * milliseconds appended: if passport.jpg exists, passport_<millis>.jpg is returned.
     */
    static File getSavedFilePath(String fileName){
        File myDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIRECTORY_SAVED);
        if (! myDir.exists()){
            if (! myDir.mkdirs()){
                Log.d(DIRECTORY_SAVED, "Oops! Failed create "+ DIRECTORY_SAVED +" directory");
                return null;
            }
        }
        if(fileName == null){
            fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        }

        File file = new File(myDir.getPath() + File.separator + fileName+ ".jpg");
        if(file.exists()){
            file = new File(myDir.getPath() + File.separator + fileName+"_"+ new Date().getTime() +".jpg");
        }
        return file;
    }
    /**
     * Names a new timestamped JPEG in the working directory without creating it, and returns null
     * when that directory is unavailable.
     */
    static File getOutputMediaFile(Context context){
        File mediaStorageDir = getAppWorkingDir(context);
        if (mediaStorageDir== null){
            return null;
        }

        String timeStamp =new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator+ "IMG_"+ timeStamp + ".jpg");
    }
    /**
     * Uses Pictures/<temp> when external storage is mounted, and otherwise an app-private
     * directory from getDir, which the platform creates if needed. It returns null only when the
     * directory is absent and mkdirs fails.
     */
    static File getAppWorkingDir(Context context){
        File working_dir;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            working_dir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),DIRECTORY_TEMP);
        }else{
            working_dir = context.getDir(DIRECTORY_TEMP, Context.MODE_PRIVATE); //Creating an internal dir;
        }
        if (! working_dir.exists()){
            if (! working_dir.mkdirs()){
                Log.d(DIRECTORY_TEMP, "Oops! Failed create "+ DIRECTORY_TEMP +" directory");
                return null;
            }
        }
        return working_dir;
    }
    static File  getAppSavedDir(Context context){
        File working_dir;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            working_dir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),DIRECTORY_SAVED);
        }else{
            working_dir = context.getDir(DIRECTORY_SAVED, Context.MODE_PRIVATE); //Creating an internal dir;
        }
        if (! working_dir.exists()){
            if (! working_dir.mkdirs()){
                Log.d(DIRECTORY_TEMP, "Oops! Failed create "+ DIRECTORY_TEMP +" directory");
                return null;
            }
        }
        return working_dir;
    }
    /**
     * Opens a share chooser for the file at path. The authority, package name plus .provider, must
     * match a FileProvider declared by the app whose paths cover the file, or getUriForFile throws
     * IllegalArgumentException. The read-grant flag lets the chosen app open the content URI.
     */
    public static void sharePhoto(Context ctx,String path){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(
                ctx,
                ctx.getApplicationContext().getPackageName() + ".provider",
                new File(path)
        );
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT,"Passport Photo");
        share.putExtra(Intent.EXTRA_TEXT,"From Android App PhotoIDEditor");
        ctx.startActivity(Intent.createChooser(share, "Share Photo"));
    }

    /**
     * File.renameTo returns false when it cannot move the file, for example across file systems,
     * and that result is not checked here.
     */
    static void moveFile(String cropped_path, String temp_path) {
        File src = new File(cropped_path);
        File dst = new File(temp_path);

        if(src != null && dst != null){
            src.renameTo(dst);
        }
    }
}
