package com.albelix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The full-screen image of ImagePreviewActivity: the whole picture, fitted to the screen. */
public class PreviewImageView extends ImageView {

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
