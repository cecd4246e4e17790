/*
 * Thread that resends owner.selectedItem.resendContent as type 1 to the chat's account. The
 * content is read when run executes.
 */
package unnamed;

final class TextResender extends Thread {
	private ChatScreen owner;
	TextResender(ChatScreen owner) {
		this.owner = owner;
	}
	public final void run() {
		String[] to = new String[] {String.valueOf(owner.account.getId())};
		NetworkManager.getInstance().sendMessage(String.valueOf(Session.getInstance().getUin()), to,
				owner.selectedItem.resendContent, (byte) 1);
	}
}
