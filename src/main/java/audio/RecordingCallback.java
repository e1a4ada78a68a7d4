/*
 * Callbacks for when a recording starts and when it stops.
 */
package audio;

public interface RecordingCallback {

    void onRecordingStarted();

    void onRecordingStopped();

}
