/*
 * Thread that runs owner.caller.execute() away from the thread that starts it.
 */
package unnamed;

final class QueueRunner extends Thread {
	private ChatScreen owner;

	QueueRunner(ChatScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.caller.execute();
	}
}
