package com.norvevex.app.photo.editor.passport.visa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Holds a list row's texts and takes every touch of its children, so that a tap anywhere on them
 * reaches this layout's own click listener.
 */
public class InterceptTouch extends LinearLayout {

    public InterceptTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
