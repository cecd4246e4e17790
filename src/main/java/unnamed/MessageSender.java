package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

/**
 * The socket session to the server named by the JAD properties Server-Host and Server-Port. Each
 * packet travels as one frame: a 4-byte big-endian length, then the bytes of the packet. Outgoing
 * packets wait in a queue that one QueueWorker writes through transport.
 */
public final class MessageSender {

    /**
     * True while the socket is open.
     */
    public static boolean connected = false;

    private static MessageSender instance;

    private Vector queue = new Vector();

    /**
     * Writes the frames and watches the link.
     */
    ConnectionMonitor transport = new ConnectionMonitor(this);

    private SessionListener listener;

    private StreamConnection socket;

    private DataInputStream input;

    private DataOutputStream output;

    public MessageSender() {
    }

    /**
     * The first call also starts the queue's worker thread.
     */
    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
            // The worker thread is started only once, together with the instance it serves.
            new Thread(new QueueWorker(instance)).start();
        }
        return instance;
    }

    public final void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when the server cannot be reached.
     */
    public final synchronized boolean open() throws IOException {
        MIDlet midlet = Screens.getInstance().getMidlet();
        String url = "socket://" + midlet.getAppProperty("Server-Host") + ":"
                + midlet.getAppProperty("Server-Port");
        try {
            // Only a failed connect returns false. An IOException from opening the streams is
            // still thrown.
            socket = (StreamConnection) Connector.open(url);
        } catch (IOException e) {
            return false;
        }
        input = socket.openDataInputStream();
        output = socket.openDataOutputStream();
        connected = true;
        return true;
    }

    /**
     * false closes the socket.
     */
    public final synchronized void setConnected(boolean on) throws IOException {
        connected = on;
        if (!on && socket != null) {
            // The fields are cleared before anything is closed. write and getInput then see null
            // at once, and linkDown's identity check rejects the old stream.
            StreamConnection closing = socket;
            DataInputStream in = input;
            DataOutputStream out = output;
            socket = null;
            input = null;
            output = null;
            try {
                in.close();
                out.close();
            } finally {
                closing.close();
            }
        }
    }

    /**
     * Queues one encoded packet; false when it is null or the socket is closed.
     */
    public final boolean send(byte[] packet) {
        // connected is read without a lock, so a packet may be queued just as the socket closes.
        // write then drops it.
        if (packet == null || !connected) {
            return false;
        }
        synchronized (queue) {
            queue.addElement(packet);
            // Wakes the worker waiting on the queue; queue is also the monitor object.
            queue.notify();
        }
        return true;
    }

    /**
     * Writes one frame (only QueueWorker writes); a packet queued before the socket closed is
     * dropped. The lock is not held while writing, so a stuck write cannot keep linkDown from
     * closing the socket.
     */
    final void write(byte[] packet) throws IOException {
        DataOutputStream out;
        // The stream is copied under the lock and used outside it, so setConnected(false) can run
        // while a write is blocked.
        synchronized (this) {
            out = output;
        }
        if (out == null) {
            return;
        }
        // For example, a 10-byte packet goes out as the int 10, written big-endian as 00 00 00 0A,
        // followed by the 10 bytes.
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();
    }

    /**
     * The stream of the open socket, null while closed. SessionThread reads from it and names
     * it in linkDown.
     */
    final synchronized DataInputStream getInput() {
        return input;
    }

    /**
     * The link that reads from in failed. Unless that link was already closed or replaced, the
     * socket is closed, the listener is told and ConnectionMonitor starts reconnecting.
     */
    final void linkDown(DataInputStream in) {
        synchronized (this) {
            // A stream from an earlier socket, or a second report for the same failure, is
            // ignored. This way reconnection starts once per failure.
            if (in == null || in != input) {
                return;
            }
            try {
                setConnected(false);
            } catch (IOException e) {
            }
        }
        // These calls run outside the lock. setListener must have been called before any link can
        // fail.
        transport.stopWaiting();
        listener.onNetworkChanged(false);
        transport.retry();
    }

    /**
     * Gives QueueWorker access to the private queue and its monitor.
     */
    static Vector queueOf(MessageSender sender) {
        return sender.queue;
    }
}
