/*
 * Adds nothing to TextView; the two constructors let layouts inflate it by class name and let code
 * create it directly.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The panel's song title and artist text: a TextView (the same ids are also read as TextView). */
public class CustomText extends TextView {

    public CustomText(Context context) {
        super(context);
    }

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
