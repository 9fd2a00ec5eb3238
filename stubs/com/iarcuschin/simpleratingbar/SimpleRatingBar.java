// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar): a View holding a float rating
// out of 5 stars; it draws the star outlines and fills them up to the rating (a partial star is
// filled partly).
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library, which lets callers set the star count, colours and star size through its
 * srb_ XML attributes and setters, this stub ignores its attrs and always draws five amber stars.
 * It also takes no touch input, while the library lets a user tap to set the rating.
 */
public class SimpleRatingBar extends View {
    private static final int NUMBER_OF_STARS = 5;
    private static final int FILL_COLOR = Color.rgb(255, 193, 7);

    private float rating;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(FILL_COLOR);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(FILL_COLOR);
        border.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Sets the rating, kept between 0 and the number of stars, and redraws. */
    public void setRating(float rating) {
        if (Float.isNaN(rating) || rating < 0) rating = 0;
        this.rating = Math.min(rating, NUMBER_OF_STARS);
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    public int getNumberOfStars() {
        return NUMBER_OF_STARS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int starSize = Math.round(24 * density), gap = Math.round(4 * density);
        int w = getPaddingLeft() + getPaddingRight() + NUMBER_OF_STARS * starSize + (NUMBER_OF_STARS - 1) * gap;
        int h = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;
        float slot = width / NUMBER_OF_STARS;
        float size = Math.min(slot * 0.85f, height);
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float cx = getPaddingLeft() + slot * i + slot / 2f;
            buildStar(cx, cy, size / 2f);
            float filled = Math.max(0f, Math.min(1f, rating - i));
            if (filled > 0f) {
                canvas.save();
                canvas.clipRect(cx - size / 2f, cy - size / 2f, cx - size / 2f + size * filled, cy + size / 2f);
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, border);
        }
    }

    /** A five-pointed star centred at (cx, cy) with outer radius r. */
    private void buildStar(float cx, float cy, float r) {
        star.reset();
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = -Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (k == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }
}
