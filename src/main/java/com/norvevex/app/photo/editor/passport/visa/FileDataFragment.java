/*
 * Shows the gallery of saved photos. onCreate scans the app's saved folder into a FileData list,
 * and onCreateView then either attaches a FileDataAdapter or shows the empty-list text. The
 * hosting activity must implement listImgFrgListener, which onAttach checks and the adapter calls
 * for Edit. A single BitmapFactory.Options set to bounds-only is shared by all dimension reads.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FileDataFragment extends Fragment
{

    private ListView lstView;

    private ArrayList<FileData> lst;
    listImgFrgListener mListener;

    private BitmapFactory.Options options;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // decode only the image bounds, not the pixels
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The scan runs once per fragment creation, so files saved later appear only after the
        // fragment is created again.
        lst = listFilesForFolder(CommonLib.getAppSavedDir(getActivity()));
    }

    public interface listImgFrgListener
    {
        void onReEditImage(String path);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (listImgFrgListener) activity;
        }
        catch (ClassCastException e)
        {
            // Turns a bad cast into an error that names the interface the activity is missing.
            throw new ClassCastException(activity.toString() + " must implement listImgFrgListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        lstView = (ListView) view.findViewById(R.id.list_item);

        TextView txt = (TextView) view.findViewById(R.id.id_txt_toolbar_title);
        txt.setText("Gallery");

        view.findViewById(R.id.btn_save).setVisibility(View.GONE);
        view.findViewById(R.id.btn_edit_help).setVisibility(View.GONE);

        // With no files, no adapter is set and the no-list text is shown in its place.
        if (lst.size() > 0)
        {
            lstView.setAdapter(new FileDataAdapter(getActivity(), lst, this));
        }
        else
        {
            view.findViewById(R.id.txt_no_list).setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Walks subfolders depth first and reverses the list at each level. For entries [a, sub, b]
     * where sub holds [c, d], sub returns [d, c], the parent builds [a, d, c, b] and returns [b,
     * c, d, a].
     */
    public ArrayList<FileData> listFilesForFolder(final File folder)
    {
        ArrayList<FileData> lst = new ArrayList<>();
        if (folder == null) return lst;
        File[] entries = folder.listFiles();
        if (entries == null) return lst;
        for (final File fileEntry : entries)
        {
            if (fileEntry.isDirectory())
            {
                lst.addAll(listFilesForFolder(fileEntry));
            }
            else
            {
                FileData data = new FileData();
                data.fileName = fileEntry.getName();
                data.filePath = fileEntry.getAbsolutePath();
                // Integer division rounds down, so 1500 bytes gives "1 KB" and files under 1024
                // bytes show "0 KB".
                data.fileSize = (fileEntry.length() / 1024) + " KB";
                // The lastModified millisecond value is passed straight to format, which accepts a
                // Number as a time.
                data.fileDate = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault()).format(fileEntry.lastModified());
                data.fileDim = getFileDimension(data.filePath);
                lst.add(data);
            }
        }
        Collections.reverse(lst);
        return lst;
    }

    String getFileDimension(String filePath)
    {
        // With inJustDecodeBounds set, only the header is read and the size lands in options. A
        // 600 by 800 image gives "600w X 800h".
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth + "w X " + options.outHeight + "h";

    }

}
