/*
 * Thread that sends owner.pendingText as type 1 to the chat's account. The text is read when the
 * thread runs, not when it is created.
 */
package unnamed;

final class TextSender extends Thread {
	private ChatScreen owner;
	TextSender(ChatScreen owner) {
		this.owner = owner;
	}
	public final void run() {
		String[] to = new String[] {String.valueOf(owner.account.getId())};
		NetworkManager.getInstance().sendMessage(String.valueOf(Session.getInstance().getUin()), to,
				owner.pendingText, (byte) 1);
	}
}
