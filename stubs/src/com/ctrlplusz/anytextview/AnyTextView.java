// Stand-in for com.ctrlplusz.anytextview.AnyTextView: a plain TextView usable from code and from
// XML layouts (the app sets its fonts itself).
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnyTextView extends TextView {
    public AnyTextView(Context context) {
        super(context);
    }

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
