/*
 * Creates one shared holder lazily on the first getInstance call and hands out the single
 * MessageClient built along with it.
 */
package unnamed;

public final class CacheHolder {

    private static CacheHolder instance;
    private MessageClient client = new MessageClient();

    public static CacheHolder getInstance() {
        if (instance == null) {
            instance = new CacheHolder();
        }

        return instance;
    }

    public final MessageClient getClient() {
        return this.client;
    }
}
