// Stand-in for MPAndroidChart's Description: the chart's description part (callers only remove
// it with setDescription(null); this stand-in draws no description text).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
