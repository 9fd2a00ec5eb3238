// Stand-in for RecordView (com.devlomi.record_view): the bar shown while recording, with the
// basket (id basket_img) and a running counter. Its RecordButton drives it; it tells the
// OnRecordListener of the start, the end (onFinish, or onLessThanSecond under a second) and a
// cancel, after which the basket listener is told too.
package com.devlomi.record_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RecordView extends LinearLayout {
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private final Chronometer counter;
    private long startTime;
    private boolean recording;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView basket = new ImageView(context);
        basket.setId(R.id.basket_img);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFF9E9E9E);
        shape.setSize(48, 48);
        basket.setImageDrawable(shape);
        addView(basket);
        counter = new Chronometer(context);
        counter.setPadding(24, 0, 0, 0);
        addView(counter);
        setVisibility(GONE);
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd basketListener) {
        this.basketListener = basketListener;
    }

    void start() {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        counter.setBase(startTime);
        counter.start();
        setVisibility(VISIBLE);
        if (recordListener != null) recordListener.onStart();
    }

    void finish() {
        if (!stop()) return;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) return;
        if (recordTime < 1000) recordListener.onLessThanSecond();
        else recordListener.onFinish(recordTime, false);
    }

    void cancel() {
        if (!stop()) return;
        if (recordListener != null) recordListener.onCancel();
        post(() -> {
            if (basketListener != null) basketListener.onAnimationEnd();
        });
    }

    /** Ends a running recording; false when none runs. */
    private boolean stop() {
        if (!recording) return false;
        recording = false;
        counter.stop();
        setVisibility(GONE);
        return true;
    }
}
