// Stand-in for RecordView (com.devlomi.record_view): the callbacks of a recording driven by
// RecordButton.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    /** The user slid the button away: the take is discarded. */
    void onCancel();

    /** The button was released after at least a second; limitReached is always false here (no limit is set). */
    void onFinish(long recordTime, boolean limitReached);

    void onLessThanSecond();

    void onLock();
}
