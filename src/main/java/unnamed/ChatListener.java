package unnamed;

/**
 * Told when unread messages arrive and when all are read.
 */
public interface ChatListener {
	void onUnreadMessage();

	void onAllRead();
}
