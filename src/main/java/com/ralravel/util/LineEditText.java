/*
 * An EditText that draws its normal content, then strokes a hairline in the ccc color along its
 * bottom edge. The Paint is built once in the constructor, so onDraw allocates nothing.
 */
package com.ralravel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralravel.R;

public class LineEditText extends EditText {
    private Paint mPaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.ccc));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits at getHeight() - 1, the last pixel row inside the view's bounds.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
