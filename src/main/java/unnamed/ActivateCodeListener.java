package unnamed;

/**
 * Holds the error message of a RespActivateCode.
 */
final class ActivateCodeListener {
    private String message;

    /**
     * Each call replaces the previous message.
     */
    final void onMessage(String message) {
        this.message = message;
    }
}
