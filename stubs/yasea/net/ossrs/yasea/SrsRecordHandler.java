// Stand-in of the publishing library's record handler: it hands the publisher's recording
// callbacks on to the listener.
package net.ossrs.yasea;

import java.io.IOException;

/**
 * Each notify call runs the listener directly on the caller's thread, whereas the library's
 * handler posts messages to its looper.
 */
public class SrsRecordHandler {

    public interface SrsRecordListener {
        void onRecordPause();
        void onRecordResume();
        void onRecordStarted(String msg);
        void onRecordFinished(String msg);
        void onRecordIOException(IOException e);
        void onRecordIllegalArgumentException(IllegalArgumentException e);
    }

    private final SrsRecordListener listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        this.listener = listener;
    }

    public void notifyRecordPause() {
        listener.onRecordPause();
    }

    public void notifyRecordResume() {
        listener.onRecordResume();
    }

    public void notifyRecordStarted(String msg) {
        listener.onRecordStarted(msg);
    }

    public void notifyRecordFinished(String msg) {
        listener.onRecordFinished(msg);
    }

    public void notifyRecordIOException(IOException e) {
        listener.onRecordIOException(e);
    }
}
