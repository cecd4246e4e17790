package unnamed;

import java.util.Vector;

/**
 * Hands out HTTP requests, at most two open at a time; acquire returns null when both are in use.
 */
final class HttpPool {
    private static final int MAX_OPEN = 2;
    private static HttpPool instance;
    private Vector inUse = new Vector();

    static synchronized HttpPool getInstance() {
        if (instance == null) {
            instance = new HttpPool();
        }
        return instance;
    }

    final synchronized HttpRequest acquire(String url) {
        // A null URL and a full pool both give null, so callers must check the result and try
        // again later.
        if (url == null || inUse.size() >= MAX_OPEN) {
            return null;
        }
        HttpRequest request = new HttpRequest(url);
        inUse.addElement(request);
        return request;
    }

    /**
     * Frees one of the two slots; the request is closed first.
     */
    final synchronized void release(HttpRequest request) {
        request.close();
        inUse.removeElement(request);
    }
}
