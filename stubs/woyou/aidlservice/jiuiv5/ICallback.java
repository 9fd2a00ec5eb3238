// Stand-in for the Sunmi printer service's AIDL callback (woyou.aidlservice.jiuiv5.ICallback), a
// device service that can't be had: only the shape the app uses.
package woyou.aidlservice.jiuiv5;

/** Result of a print call. */
public interface ICallback {
    void onRunResult(boolean isSuccess);
}
