/*
 * Shows a modal picker whose three sliders hold the red, green and blue bytes of one colour. Every
 * slider move repaints the preview from their combined value. Only the positive button hands that
 * value to the listener, while Cancel just closes. Any alpha in the starting colour is dropped,
 * since the result is rebuilt with Color.rgb.
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog with a preview and one slider each for red, green and blue. It starts at the given
 * colour, and "Ok" reports the chosen opaque colour to the listener.
 */
public class ColorPicker extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Visible to the package so tests can set a channel directly: index 0 is red, 1 green and 2
     * blue, each from 0 to 255.
     */
    final SeekBar[] channels = new SeekBar[3];
    private final View preview;

    public ColorPicker(Context context, final OnColorChangedListener listener, int color) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        for (int i = 0; i < 3; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            // Red sits in bits 16-23, green in 8-15 and blue in 0-7.
            channels[i].setProgress((color >> (16 - 8 * i)) & 0xFF);
            channels[i].setOnSeekBarChangeListener(this);
            layout.addView(channels[i]);
        }
        // Each slider gets its listener only after its progress is set, so the starting colour
        // never reached onProgressChanged and the preview is painted here instead.
        preview.setBackgroundColor(getColor());
        setTitle("Pick Color");
        setView(layout);
        setButton(BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.colorChanged(getColor());
            }
        });
        // A null listener gives Cancel the dialog's plain dismissal and never calls the colour
        // listener.
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }

    /**
     * Packs the three progress values into an opaque colour: for example 255, 128 and 0 give
     * 0xFFFF8000.
     */
    int getColor() {
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic changes as well as drags, so a test that sets a slider also moves
        // the preview.
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
