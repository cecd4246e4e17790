/*
 * Thread that sends EmoticonPanel.lastSelected as type 12 to the chat's account. The static field
 * is read when the thread runs.
 */
package unnamed;

final class EmoticonSender extends Thread {
	private ChatScreen owner;
	EmoticonSender(ChatScreen owner) {
		this.owner = owner;
	}
	public final void run() {
		String[] to = new String[] {String.valueOf(owner.account.getId())};
		NetworkManager.getInstance().sendMessage(String.valueOf(Session.getInstance().getUin()), to,
				EmoticonPanel.lastSelected, (byte) 12);
	}
}
