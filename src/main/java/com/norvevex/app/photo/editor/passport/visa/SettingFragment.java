/*
 * Inflates the options screen and adapts its shared toolbar, setting the title and hiding the save
 * and help buttons that this screen doesn't use.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        /*
                Init UI components
         */
        View view = inflater.inflate(
                R.layout.fragment_settting, container,
                false);

        // The toolbar views come from the inflated layout, so they are looked up on it before it
        // is returned.
        TextView tvToolbarTitle = (TextView) view
                .findViewById(R.id.id_txt_toolbar_title);
        tvToolbarTitle.setText("Options");
        view.findViewById(R.id.btn_save).setVisibility(View.GONE);
        view.findViewById(R.id.btn_edit_help).setVisibility(View.GONE);

        return view;
    }

}
