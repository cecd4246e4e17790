package unnamed;

/**
 * Store of persisted chat messages, as NetworkManager uses it.
 */
public interface Persistable {

    long save(boolean write, String from, String content, String[] targets, int type, ChatMessage message);

    boolean deleteStore(String keyStored, boolean disableEvent);

    boolean deleteById(long id);

    long updateStatus(long id, int type);
}
