// Stand-in for RecordView (com.devlomi.record_view): told when the basket that takes a cancelled
// recording has finished.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
