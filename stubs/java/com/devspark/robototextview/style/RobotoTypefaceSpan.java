// Stands in for com.devspark:robototextview's RobotoTypefaceSpan (no registry serves the library):
// draws the text in the system sans-serif face of the Roboto style number (2 = regular).
package com.devspark.robototextview.style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class RobotoTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public RobotoTypefaceSpan(Context context, int typeface) {
        this.typeface = Typeface.create(typeface < 2 ? "sans-serif-light" : "sans-serif", Typeface.NORMAL);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
