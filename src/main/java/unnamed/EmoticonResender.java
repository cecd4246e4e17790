/*
 * Thread that sends owner.selectedItem.resendContent as type 12 from the session's own id to the
 * chat account. Both values are read when run executes, not at construction.
 */
package unnamed;

final class EmoticonResender extends Thread {
	private ChatScreen owner;
	EmoticonResender(ChatScreen owner) {
		this.owner = owner;
	}
	public final void run() {
		String[] to = new String[] {String.valueOf(owner.account.getId())};
		NetworkManager.getInstance().sendMessage(String.valueOf(Session.getInstance().getUin()), to,
				owner.selectedItem.resendContent, (byte) 12);
	}
}
