// A small replacement for the com.github.glomadrian.grav library (GravView): here a plain view that
// holds the panel's decorative background area and draws nothing itself.
package com.github.glomadrian.grav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GravView extends View {

    public GravView(Context context) {
        super(context);
    }

    public GravView(Context context, AttributeSet attrs) {
        // The library's own grav attributes in attrs go unread here, unlike the library, which
        // configures its animation from them.
        super(context, attrs);
    }
}
