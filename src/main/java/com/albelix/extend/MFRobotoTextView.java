package com.albelix.extend;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view. Android's default sans-serif is Roboto; callers set the weight they want. */
public class MFRobotoTextView extends AppCompatTextView {

    public MFRobotoTextView(Context context) {
        super(context);
    }

    public MFRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
