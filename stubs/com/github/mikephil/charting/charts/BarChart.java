// Stand-in for MPAndroidChart's BarChart: a plain View that holds its BarData and in onDraw draws
// one rectangle per entry (scaled to the largest value, in its data set's colour), the formatted
// values, the x-axis labels, and the grid lines, axis lines, y labels and legend that are enabled.
// It has no touch handling, so zooming and scaling never happen.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * A plain View, unlike MPAndroidChart, whose BarChart descends through its chart classes from
 * ViewGroup.
 */
public class BarChart extends View {
    private static final int Y_STEPS = 4;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * Stored here but never drawn by onDraw, unlike MPAndroidChart, which draws the text of an
     * enabled description on the chart.
     */
    private Description description = new Description();
    private BarData data;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** The x range always keeps half a bar of room at each end, so every bar fits whole. */
    public void setFitBars(boolean enabled) {
        // This stub stores the flag but onDraw never reads it. MPAndroidChart widens the x range
        // by half a bar at each end only when this is true.
        fitBars = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private static boolean shows(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelHeight = textPaint.getFontSpacing();

        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText("No chart data available", (left + right) / 2, (top + bottom) / 2, textPaint);
            return;
        }

        // Ranges: x covers every bar with half a bar width either side; y always includes 0.
        float half = data.getBarWidth() / 2f;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f, valueText = 0f;
        for (BarDataSet set : data.getDataSets()) {
            valueText = Math.max(valueText, dp(set.getValueTextSize()));
            for (BarEntry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (yMax == yMin) yMax = yMin + 1f;
        float rangeMin = xMin - half, rangeMax = xMax + half;

        // Room for the legend, the x labels, the y labels and the value texts.
        if (legend.isEnabled()) bottom -= labelHeight + dp(4);
        boolean xLabels = shows(xAxis);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabelBaseline = 0f;
        if (xLabels && xBottom) {
            xLabelBaseline = bottom - textPaint.descent();
            bottom -= labelHeight + dp(2);
        } else if (xLabels) {
            xLabelBaseline = top - textPaint.ascent();
            top += labelHeight + dp(2);
        }
        float leftWidth = 0f, rightWidth = 0f;
        for (int i = 0; i <= Y_STEPS; i++) {
            float v = yMin + (yMax - yMin) * i / Y_STEPS;
            leftWidth = Math.max(leftWidth, textPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(v)));
            rightWidth = Math.max(rightWidth, textPaint.measureText(axisRight.getValueFormatter().getFormattedValue(v)));
        }
        if (shows(axisLeft)) left += leftWidth + dp(4);
        if (shows(axisRight)) right -= rightWidth + dp(4);
        if (drawValueAboveBar) {
            if (yMax > 0) top += valueText + dp(2);
            if (yMin < 0) bottom -= valueText + dp(2);
        }
        if (right <= left || bottom <= top) return;

        float xScale = (right - left) / (rangeMax - rangeMin);
        float yScale = (bottom - top) / (yMax - yMin);
        float zeroY = bottom - (0f - yMin) * yScale;

        // Horizontal grid lines and y labels at even steps of the value range.
        linePaint.setColor(Color.LTGRAY);
        for (int i = 0; i <= Y_STEPS; i++) {
            float v = yMin + (yMax - yMin) * i / Y_STEPS;
            float y = bottom - (v - yMin) * yScale;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left, y, right, y, linePaint);
            if (shows(axisLeft)) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(v), left - dp(2), y, textPaint);
            }
            if (shows(axisRight)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.getValueFormatter().getFormattedValue(v), right + dp(2), y, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);

        // X labels (and vertical grid lines) at each granularity step between the first and last bar.
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        ValueFormatter xFormat = xAxis.getValueFormatter();
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax + 1e-4f; x += step) {
            float px = left + (x - rangeMin) * xScale;
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, top, px, bottom, linePaint);
            if (xLabels) canvas.drawText(xFormat.getFormattedValue(x), px, xLabelBaseline, textPaint);
        }

        // Axis lines.
        linePaint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(left, top, left, bottom, linePaint);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) canvas.drawLine(right, top, right, bottom, linePaint);

        // Bars and their values.
        for (BarDataSet set : data.getDataSets()) {
            barPaint.setColor(set.getColor());
            ValueFormatter format = set.getValueFormatter();
            for (BarEntry e : set.getValues()) {
                float l = left + (e.getX() - half - rangeMin) * xScale;
                float r = left + (e.getX() + half - rangeMin) * xScale;
                float valueY = bottom - (e.getY() - yMin) * yScale;
                canvas.drawRect(l, Math.min(valueY, zeroY), r, Math.max(valueY, zeroY), barPaint);
                String text = format.getFormattedValue(e.getY());
                if (text == null || text.isEmpty()) continue;
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                boolean up = e.getY() >= 0;
                float ty;
                if (drawValueAboveBar) ty = up ? valueY - dp(2) : valueY + dp(2) - textPaint.ascent();
                else ty = up ? valueY + dp(2) - textPaint.ascent() : valueY - dp(2);
                canvas.drawText(text, (l + r) / 2, ty, textPaint);
            }
        }

        // Legend: a colour square and the label of each data set, along the bottom.
        if (legend.isEnabled()) {
            textPaint.setTextSize(dp(10));
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft();
            float baseline = getHeight() - getPaddingBottom() - textPaint.descent();
            float box = dp(8);
            for (BarDataSet set : data.getDataSets()) {
                barPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, barPaint);
                x += box + dp(4);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label) + dp(8);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
