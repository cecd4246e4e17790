package unnamed;

import java.io.DataInputStream;

/**
 * Reads the frames of one socket link and hands each packet to NetworkManager.handlePacket. A
 * packet that fails to parse or to be handled is skipped; a read failure (end of stream,
 * IOException or a broken frame) ends the link.
 */
final class SessionThread extends Thread {
    private NetworkManager manager;
    private MessageSender sender = MessageSender.getInstance();
    private DataInputStream in = sender.getInput();

    SessionThread(NetworkManager manager) {
        this.manager = manager;
    }

    public final void run() {
        try {
            while (true) {
                // Each frame is a 4-byte big-endian length, then that many bytes. A negative
                // length throws and ends the link like a read failure.
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                sender.transport.stopWaiting();
                try {
                    manager.handlePacket(packet);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // Reached only by a failure; the loop has no other exit.
            sender.linkDown(in);
        }
    }
}
