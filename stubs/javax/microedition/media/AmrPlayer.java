// Stand-in for the handset's AMR-NB player (MicroEmulator cannot play AMR). It reads the clip,
// takes its duration from the frame headers (20 ms a frame) and plays nothing, but keeps time
// like a real player: STARTED when it starts, END_OF_MEDIA when the clip's time has passed.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class AmrPlayer extends BasePlayer {

    static final String MAGIC = "#!AMR\n";
    /** Size in bytes (header byte included) of an AMR-NB frame, by the frame type in bits 6-3 of its header. */
    private static final int[] FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private final long duration;
    private long position;
    private long startedAt;
    private int runs;
    private int loops = 1;

    AmrPlayer(InputStream in) throws IOException, MediaException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            buffer.write(chunk, 0, n);
        }
        byte[] data = buffer.toByteArray();
        if (!new String(data, 0, Math.min(data.length, MAGIC.length()), "ISO-8859-1").equals(MAGIC)) {
            throw new MediaException("Not an AMR-NB stream");
        }
        int frames = 0;
        for (int i = MAGIC.length(); i < data.length;) {
            i += FRAME_BYTES[(data[i] >> 3) & 15];
            if (i <= data.length) {
                frames++;
            }
        }
        duration = frames * 20000L;
    }

    void starting() {
        if (position >= duration) {
            position = 0;
        }
        startedAt = System.currentTimeMillis();
        final int run = ++runs;
        final long from = position;
        new Thread(() -> play(run, from), "AMR player").start();
    }

    void stopping() {
        position = getMediaTime();
        runs++;
        notifyAll();
    }

    /** The playback thread of one start(): waits out the clip, loops if asked, and posts the events. */
    private void play(int run, long from) {
        post(PlayerListener.STARTED, new Long(from));
        boolean again;
        do {
            synchronized (this) {
                try {
                    long left;
                    while (run == runs && (left = duration - getMediaTime()) > 0) {
                        wait(left / 1000 + 1);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (run != runs) {
                    return;
                }
                again = loops != 1;
                if (again) {
                    if (loops > 1) {
                        loops--;
                    }
                    position = 0;
                    startedAt = System.currentTimeMillis();
                } else {
                    position = duration;
                    runs++;
                    setState(PREFETCHED);
                }
            }
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
        } while (again);
    }

    public synchronized long getMediaTime() {
        long time = position;
        if (getState() == STARTED) {
            time += (System.currentTimeMillis() - startedAt) * 1000;
        }
        return Math.min(time, duration);
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return "audio/amr";
    }

    /**
     * A count of 0 is accepted here, unlike JSR-135, which throws IllegalArgumentException.
     */
    public synchronized void setLoopCount(int count) {
        loops = count;
    }
}
