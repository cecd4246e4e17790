package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Records one voice clip with the handset's capture player (startRecording), then stores and sends
 * it (execute).
 */
public final class MediaCaller {
    private IntListener listener;
    private Player player;
    private RecordControl recorder;
    private ByteArrayOutputStream clip;
    private long peerUin;

    /**
     * Message id of the stored clip; VoiceUploader sends it as the message seq, so the peer's
     * receipt marks the stored clip delivered. 0 for a resend.
     */
    int msgSeq;

    public MediaCaller() {
    }

    public final void setListener(IntListener listener) {
        this.listener = listener;
    }

    /**
     * True while recording.
     */
    public final synchronized boolean isBusy() {
        return player != null;
    }

    /**
     * Drops the recording: it is never committed.
     */
    public final synchronized void cancel() {
        if (recorder != null) {
            // Stopping without commit throws the captured audio away.
            recorder.stopRecord();
        }
        close();
    }

    public final synchronized void startRecording(long peerUin, String unused, long unused2) {
        this.peerUin = peerUin;
        try {
            player = Manager.createPlayer("capture://audio");
            // Controls are available only once the player is realized, and the stream must be set
            // before startRecord.
            player.realize();
            recorder = (RecordControl) player.getControl("RecordControl");
            clip = new ByteArrayOutputStream();
            recorder.setRecordStream(clip);
            recorder.startRecord();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Leaves player null, so isBusy reports false after a failed start.
            close();
        }
    }

    /**
     * Ends the recording, stores the clip in the peer's conversation and sends it in fragments;
     * does nothing when no recording runs.
     */
    public final void execute() {
        byte[] audio;
        synchronized (this) {
            if (player == null) {
                return;
            }
            try {
                recorder.stopRecord();
                // commit finishes writing into clip; if it fails, whatever bytes arrived are still
                // used.
                recorder.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audio = clip.toByteArray();
            // Storing and sending run outside the lock, so isBusy and cancel are not held up by
            // them.
            close();
        }
        String[] receivers = new String[] { String.valueOf(peerUin) };
        if (audio.length > 0) {
            // Set before upload, because VoiceUploader reads msgSeq from this object.
            msgSeq = (int) NetworkManager.getInstance().saveDataMessage(true,
                    String.valueOf(Session.getInstance().getUin()), receivers, audio, 0, 0);
            new VoiceUploader(this, receivers).upload(audio);
        }
        // Also called for an empty clip, with 0; setListener must have run before this.
        listener.onValue(audio.length);
    }

    private void close() {
        if (player != null) {
            player.close();
        }
        player = null;
        recorder = null;
    }
}
