package unnamed;

/**
 * Sends the selected item's id to the open account off the UI thread, with message type 1.
 */
final class StatusSenderThree extends Thread {
	private ChatScreen owner;
	StatusSenderThree(ChatScreen owner) {
		this.owner = owner;
	}
	public final void run() {
		String[] to = new String[] {String.valueOf(owner.account.getId())};
		NetworkManager.getInstance().sendMessage(String.valueOf(Session.getInstance().getUin()), to,
				owner.selectedItem.resendContent, (byte) 1);
	}
}
