// Stand-in for javax.microedition.media.Manager: it sits ahead of MicroEmulator's Manager on the
// run classpath (target/classes comes before the MicroEmulator jar) and adds the handset's media
// device that MicroEmulator lacks: "capture://audio" (CapturePlayer) and "audio/amr" (AmrPlayer).
// MIDI and sampled audio go to MicroEmulator's own players, created exactly as its Manager does.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public Manager() {
    }

    /** Returns null for anything but audio capture, as MicroEmulator's Manager does for every locator. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator throws NullPointerException here and other locators give null; JSR-135
        // throws IllegalArgumentException and MediaException.
        if (!locator.startsWith("capture://audio")) {
            return null;
        }
        Player player = new CapturePlayer();
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player;
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer sampled = new SampledAudioPlayer();
            sampled.open(stream, type);
            player = sampled;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            player = midi;
        } else if (type.equals("audio/amr")) {
            player = new AmrPlayer(stream);
        } else {
            return null;
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
