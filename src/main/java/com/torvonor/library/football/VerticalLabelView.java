/*
 * Setters change the shared Paint or text, then ask for a new layout when the size can change and
 * a redraw in every case. onMeasure and onDraw both measure the same text into one reused Rect, so
 * the size the view asks for matches what it draws.
 */
package com.torvonor.library.football;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-line label drawn turned 90 degrees anticlockwise, reading bottom to top. It measures as
 * wide as the text is high and as high as the text is long.
 */
public class VerticalLabelView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String text = "";

    public VerticalLabelView(Context context) {
        super(context);
        textPaint.setColor(Color.BLACK);
        // The default size is 16 dp in pixels, for example 32 px at density 2.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public VerticalLabelView(Context context, AttributeSet attrs) {
        this(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView);
        CharSequence s = a.getString(R.styleable.VerticalLabelView_text);
        if (s != null) {
            setText(s.toString());
        }
        setTextColor(a.getColor(R.styleable.VerticalLabelView_textColor, Color.BLACK));
        // A size of 0 means the attribute is unset, so the 16 dp default stays.
        int textSize = a.getDimensionPixelSize(R.styleable.VerticalLabelView_textSize, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }
        a.recycle();
    }

    public void setText(String text) {
        // Null becomes "" so measuring and drawing never see a null string.
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    // Size in pixels.
    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        // A colour change cannot change the size, so there is no requestLayout here.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The bounds height is the ink height of these glyphs, so the width changes with the text.
        int width = textBounds.height() + getPaddingLeft() + getPaddingRight();
        int height = (int) textPaint.measureText(text) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textLength = textPaint.measureText(text);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centred in the view; after the rotation x runs upwards and y runs to the right.
        float x = (getHeight() + textLength) / 2f;
        // Subtracting the part below the baseline centres the glyph box; for example, width 40,
        // bounds height 20 and bottom 4 give y = 30 - 4 = 26.
        float y = (getWidth() + textBounds.height()) / 2f - textBounds.bottom;
        canvas.save();
        canvas.rotate(-90);
        // Drawing at -x starts the baseline x pixels down; for example, height 100 and length 60
        // give x = 80, so the text runs from 80 up to 20.
        canvas.drawText(text, -x, y, textPaint);
        canvas.restore();
    }
}
