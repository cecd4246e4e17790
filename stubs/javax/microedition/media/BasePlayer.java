// Stand-in: the Player state machine and listener list shared by the stand-in players for the
// handset's media device (CapturePlayer, AmrPlayer), which MicroEmulator does not have.
package javax.microedition.media;

import java.util.Vector;

import org.microemu.MIDletBridge;

abstract class BasePlayer implements Player {

    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private int state = UNREALIZED;

    /** Called under the player's lock just before it enters STARTED. */
    abstract void starting();

    /** Called under the player's lock just before it leaves STARTED (stop, deallocate or close). */
    abstract void stopping();

    public synchronized void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            starting();
            state = STARTED;
        }
    }

    public synchronized void stop() throws MediaException {
        if (state == STARTED) {
            stopping();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            stopping();
        }
        if (state == STARTED || state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == STARTED) {
            stopping();
        }
        if (state != CLOSED) {
            state = CLOSED;
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    public synchronized int getState() {
        return state;
    }

    /** Sets the state without the hooks, for a player that reaches the end of its media. */
    synchronized void setState(int newState) {
        state = newState;
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("Setting the media time is not supported");
    }

    public Control[] getControls() {
        return new Control[0];
    }

    /**
     * A null controlType gives null here, unlike JSR-135, which throws IllegalArgumentException.
     */
    public Control getControl(String controlType) {
        return null;
    }

    /**
     * A closed player still adds the listener in this stub, unlike JSR-135, which throws
     * IllegalStateException.
     */
    public void addPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /** Delivers an event to the listeners; called on the player's own thread, never under its lock. */
    void post(String event, Object eventData) {
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            ((PlayerListener) targets[i]).playerUpdate(this, event, eventData);
        }
    }
}
