/*
 * A plain VideoView that layouts and code can create through its two standard constructors, adding
 * no behaviour.
 */
package com.albelix.videoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MFVideoView extends VideoView {

    public MFVideoView(Context context) {
        super(context);
    }

    public MFVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
