package unnamed;

/**
 * What the socket session reports to NetworkManager: the link went down (false) or the server can
 * be reached again (true).
 */
public interface SessionListener {
    /**
     * One call carries both changes; implementations branch on connected.
     */
    void onNetworkChanged(boolean connected);
}
