// Stand-in for the JSR-135 RecordControl interface (MicroEmulator has none): the members the app's
// voice recording calls. CapturePlayer implements it.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * JSR-135's RecordControl has more members, such as setRecordLocation and reset, which this stub
 * lacks.
 */
public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
