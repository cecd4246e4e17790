// Stand-in for the handset's microphone (capture://audio), which MicroEmulator does not have. Its
// RecordControl "records" AMR-NB: commit copies the file named by the system property
// "mmapi.capture.file" to the record stream, or without that property writes an AMR-NB header
// and one silent (NO_DATA) frame per 20 ms recorded.
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.RecordControl;

final class CapturePlayer extends BasePlayer implements RecordControl {

    /** An AMR-NB frame header with frame type 15 (NO_DATA) and the quality bit set. */
    private static final int NO_DATA_FRAME = 0x7C;

    private OutputStream stream;
    private boolean recording;
    private long since;
    private long recordedMillis;

    void starting() {
        if (recording) {
            since = System.currentTimeMillis();
        }
    }

    void stopping() {
        pause();
    }

    /** Adds the stretch recorded since the last start to the recorded time. */
    private void pause() {
        if (since != 0) {
            recordedMillis += System.currentTimeMillis() - since;
            since = 0;
        }
    }

    public synchronized void setRecordStream(OutputStream stream) {
        this.stream = stream;
    }

    public synchronized void startRecord() {
        recording = true;
        if (getState() == STARTED && since == 0) {
            since = System.currentTimeMillis();
        }
    }

    public synchronized void stopRecord() {
        recording = false;
        pause();
    }

    public synchronized void commit() throws IOException {
        stopRecord();
        String path = System.getProperty("mmapi.capture.file");
        if (path != null) {
            Files.copy(Paths.get(path), stream);
        } else {
            stream.write(AmrPlayer.MAGIC.getBytes("ISO-8859-1"));
            for (long i = recordedMillis / 20; i > 0; i--) {
                stream.write(NO_DATA_FRAME);
            }
        }
        stream.flush();
        stream = null;
        recordedMillis = 0;
    }

    /**
     * A null controlType gives null here, unlike JSR-135, which throws IllegalArgumentException.
     */
    public Control getControl(String controlType) {
        if ("RecordControl".equals(controlType) || "javax.microedition.media.control.RecordControl".equals(controlType)) {
            return this;
        }
        return null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "audio/amr";
    }

    public void setLoopCount(int count) {
        // A live capture has no end to loop at.
    }
}
