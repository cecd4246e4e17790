package unnamed;

/**
 * Told when the login after an activation-code check could not be sent.
 */
public interface ReplyListener {
    void onActivateFailed();
}
