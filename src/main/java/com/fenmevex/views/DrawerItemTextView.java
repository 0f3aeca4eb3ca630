/*
 * Text view for drawer items that takes its text colour from the hosting Common activity and
 * ignores touches.
 */
package com.fenmevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenmevex.activities.Common;

public class DrawerItemTextView extends TextView {
    public DrawerItemTextView(Context context) {
        super(context);
        // The context must be a Common instance, or the cast throws ClassCastException.
        setTextColor(((Common) context).getLevelColorFive());
    }

    public DrawerItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(((Common) context).getLevelColorFive());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the parent handles it.
        return false;
    }
}
