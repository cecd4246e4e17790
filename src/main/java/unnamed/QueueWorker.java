/*
 * Loops forever: each pass removes the head of the owner's queue and passes it to the owner's
 * transport, printing any failure and continuing.
 */
package unnamed;

// Sends queued packets one by one, waiting up to five seconds while the queue is empty.
final class QueueWorker implements Runnable {
	private MessageSender owner;

	QueueWorker(MessageSender owner) {
		this.owner = owner;
	}

	public final void run() {
		while (true) {
			try {
				byte[] buf = null;
				if (!MessageSender.queueOf(owner).isEmpty()) {
					buf = (byte[]) (MessageSender.queueOf(owner).elementAt(0));
					MessageSender.queueOf(owner).removeElementAt(0);
				}
				if( buf != null ) {
					owner.transport.send(buf);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// wait needs the queue's monitor held; emptiness is rechecked under it, and a notify
			// on the queue ends the wait early.
			synchronized (MessageSender.queueOf(owner)) {
				try {
					if (MessageSender.queueOf(owner).isEmpty()) {
						MessageSender.queueOf(owner).wait(5000);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
