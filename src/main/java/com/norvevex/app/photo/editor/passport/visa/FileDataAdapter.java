/*
 * Shows each saved photo as a list row with thumbnail, name, dimensions, size and date, and
 * handles the row's buttons through one shared click listener. getView stores the row position as
 * the tag of each clickable view, and onClick reads that tag back to find the FileData. Share goes
 * to CommonLib.sharePhoto. Tapping the image or text opens a View/Edit dialog. The delete button
 * asks for confirmation, then deletes the file and removes the row. Edit is handed to the hosting
 * activity through the fragment's listener.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class FileDataAdapter extends ArrayAdapter<FileData> implements View.OnClickListener
{
    /**
     * The same list handed to super, so a position from a view tag indexes the adapter's own data,
     * and remove() below shrinks this list too.
     */
    ArrayList<FileData> lst;
    LayoutInflater vi;
    ImageLoader imageLoader;
    FileDataFragment frg;

    public FileDataAdapter(Context context, ArrayList<FileData> values, FileDataFragment frg)
    {
        super(context, R.layout.tpl_list_row, values);
        this.lst = values;
        vi = LayoutInflater.from(context);

        // The shared ImageLoader gets a default configuration here, before getView calls
        // displayImage on it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        this.frg = frg;
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the row position that getView set on this view, for example 3 for the fourth
        // row.
        int tag = (int) v.getTag();
        final FileData data = lst.get(tag);
        int id = v.getId();
        if (id == R.id.btn_list_img_share)
        {
            CommonLib.sharePhoto(getContext(), data.filePath);
        }
        else if (id == R.id.id_img_lst || id == R.id.hld_list_text)
        {
            dialogSelectImage(data);

        }
        else
        {
            // In getView, the delete button is the only other view given this listener, so this
            // branch is the delete confirmation.
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
            alertbox.setTitle("Delete?");

            final TextView txt = new TextView(getContext());
            txt.setText("         " + data.fileName);
            alertbox.setView(txt);
            alertbox.setNegativeButton("Cancel", null);
            alertbox.setPositiveButton("Delete", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    File f = new File(data.filePath);
                    f.delete();
                    // Removes the entry from the adapter's backing list and refreshes the
                    // ListView, so the row disappears after the file is deleted.
                    remove(data);
                }
            });
            alertbox.create().show();
        }
    }

    /**
     * Reuses a two-button picker layout. The gallery button is relabelled View and the camera
     * button gets an edit icon and the Edit label.
     */
    public void dialogSelectImage(final FileData d)
    {
        View alerView = LayoutInflater.from(getContext()).inflate(R.layout.tpl_select_from, null);

        ImageButton imgBtnGal = (ImageButton) alerView.findViewById(R.id.img_btn_select_gallery);
        ImageButton imgBtnCam = (ImageButton) alerView.findViewById(R.id.img_btn_select_camera);
        imgBtnCam.setImageResource(R.mipmap.ic_edit_draw);
        TextView txtLeft = (TextView) alerView.findViewById(R.id.txt_select_left);
        txtLeft.setText("View");
        TextView txRight = (TextView) alerView.findViewById(R.id.txt_select_right);
        txRight.setText("Edit");
        final Dialog alerSelectPhoto = new AlertDialog.Builder(getContext())
                .setView(alerView)
                .setTitle("Select Option")
                .show();
        imgBtnGal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each button closes the picker first, so it is not left open behind the next
                // screen.
                alerSelectPhoto.dismiss();
                Intent intent = new Intent(getContext(), ShowImageActivity.class);
                intent.putExtra("path", d.filePath);
                getContext().startActivity(intent);
            }
        });
        imgBtnCam.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alerSelectPhoto.dismiss();
                // The path goes to the hosting activity, which the fragment stored as mListener in
                // onAttach.
                frg.mListener.onReEditImage(d.filePath);
            }
        });
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        final FileData data = lst.get(position);
        // A new row is inflated and its views looked up once. A recycled row brings its ViewHolder
        // back through the view tag.
        if (view == null)
        {
            view = vi.inflate(R.layout.tpl_list_row, parent, false);
            holder = new ViewHolder();

            holder.img = (ImageView) view.findViewById(R.id.id_img_lst);
            holder.date = (TextView) view.findViewById(R.id.id_txt_lst_date);
            holder.name = (TextView) view.findViewById(R.id.id_txt_lst_name);
            holder.dim = (TextView) view.findViewById(R.id.id_txt_lst_dim);
            holder.size = (TextView) view.findViewById(R.id.id_txt_lst_size);
            holder.imgBtnShare = (ImageButton) view.findViewById(R.id.btn_list_img_share);
            holder.imgBtnDelete = (ImageButton) view.findViewById(R.id.btn_list_img_delete);
            holder.hld_list_text = (InterceptTouch) view.findViewById(R.id.hld_list_text);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Tags and listeners are set on every call, because a recycled row may last have shown a
        // different position.
        holder.imgBtnDelete.setTag(position);
        holder.imgBtnShare.setTag(position);
        holder.img.setTag(position);

        holder.imgBtnDelete.setOnClickListener(this);
        holder.imgBtnShare.setOnClickListener(this);
        holder.img.setOnClickListener(this);

        holder.hld_list_text.setTag(position);
        holder.hld_list_text.setOnClickListener(this);

        holder.name.setText(data.fileName);
        holder.dim.setText(data.fileDim);
        holder.size.setText(data.fileSize);
        holder.date.setText(data.fileDate);
        String path = Uri.fromFile(new File(data.filePath)).toString();
        imageLoader.displayImage(path, holder.img);

        return view;
    }

    class ViewHolder
    {
        TextView name;
        TextView size;
        ImageView img;
        TextView dim;
        TextView date;
        ImageView imgBtnDelete;
        ImageView imgBtnShare;
        InterceptTouch hld_list_text;

    }
}
