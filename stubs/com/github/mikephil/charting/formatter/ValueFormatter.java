// Stand-in for MPAndroidChart's ValueFormatter: turns a bar value or axis position into the text
// the chart draws; callers override getFormattedValue.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return value == (long) value ? Long.toString((long) value) : Float.toString(value);
    }
}
