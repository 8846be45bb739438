/*
 * Button whose only addition is setIconPadding, a pass-through to setCompoundDrawablePadding; both
 * constructors just hand over to Button.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows its compound icon beside the text, with a set gap between them.
 */
public class IconButton extends Button {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The gap is in pixels, as setCompoundDrawablePadding takes it.
     */
    public void setIconPadding(int padding) {
        setCompoundDrawablePadding(padding);
    }
}
