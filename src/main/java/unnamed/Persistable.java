package unnamed;

/**
 * Store of persisted chat messages, as NetworkManager uses it.
 */
public interface Persistable {

    long save(boolean write, String from, String content, String[] targets, int type, ChatMessage message);

    boolean deleteStore(String key, boolean refresh);

    boolean deleteById(long id);

    long updateStatus(long id, int type);
}
