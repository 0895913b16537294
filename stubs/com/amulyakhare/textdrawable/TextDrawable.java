/*
 * Builds, through a builder chain finished only by buildRound(), a drawable that paints a coloured
 * circle with white centred text sized to its radius.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the TextDrawable library (not served by a registry): a filled circle in a colour
 * with a short text drawn in its middle, made through the builder calls the app makes
 * (builder().beginConfig().useFont(..).bold().endConfig().buildRound(text, color)).
 */
public class TextDrawable extends Drawable {
    private final String mText;
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder) {
        mText = builder.mText;
        mShapePaint.setColor(builder.mColor);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(builder.mBold ? Typeface.create(builder.mFont, Typeface.BOLD) : builder.mFont);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float radius = Math.min(r.width(), r.height()) / 2f;
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, mShapePaint);
        mTextPaint.setTextSize(radius);
        float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
    }

    /** Without bounds from its view the drawable asks for a small square. */
    @Override
    public int getIntrinsicWidth() {
        // This stub always reports 48; the library's drawable reports the width and height set on
        // its builder, which default to -1.
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public void setAlpha(int alpha) {
        mShapePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mShapePaint.setColorFilter(cf);
        mTextPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private String mText = "";
        private int mColor;
        private Typeface mFont = Typeface.DEFAULT;
        private boolean mBold;

        public Builder beginConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        public Builder bold() {
            mBold = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            mText = text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}
