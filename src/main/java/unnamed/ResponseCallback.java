package unnamed;

/**
 * Receives the RespLogin result: 0 logged in, 1 failed, 2 forced update, 3 optional update.
 */
public interface ResponseCallback {
    void onResponse(int status);
}
