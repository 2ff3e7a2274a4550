/*
 * AppCompatButton subclass that adds no behaviour; it offers only the constructor used when
 * inflating from XML.
 */
package com.prilavo.alamin.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button.
 */
public class MaterialButton extends AppCompatButton {

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
