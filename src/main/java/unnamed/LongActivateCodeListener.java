package unnamed;

/**
 * Holds the code of a RespLongActivateCode and the number (its message field) to send it to.
 */
final class LongActivateCodeListener {
    private String code;
    private String url;

    final void onCode(String code) {
        this.code = code;
    }

    final void onMessage(String message) {
        this.url = message;
    }

    final String getCode() {
        return code;
    }

    final String getUrl() {
        return url;
    }
}
