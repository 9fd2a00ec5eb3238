/*
 * Static one-line helpers that cast an Object to an Android platform type, construct platform
 * builders, or forward a call to CoordinatorLayout, so callers reach these types only through
 * these methods.
 */
package androidx.core.os;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageDecoder;
import android.os.OutcomeReceiver;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContentInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class LocaleListCompat$$ExternalSyntheticApiModelOutline0 {
    /**
     * Plain cast: a non-null object of another type throws ClassCastException, while null passes
     * through unchanged.
     */
    public static ImageDecoder.OnHeaderDecodedListener m(Object obj) {
        return (ImageDecoder.OnHeaderDecodedListener) obj;
    }

    public static OutcomeReceiver m_3(Object obj) {
        return (OutcomeReceiver) obj;
    }

    public static PrecomputedText.Params.Builder m(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static ContentInfo.Builder m(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

    public static ContentInfo.Builder m(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void m() {
    }

    public static void m(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        // Passes all six arguments through unchanged and in the same order.
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }
}
