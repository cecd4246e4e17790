package unnamed;

/**
 * Holds the code of a RespLongActivateCode and the number (its message field) to send it to.
 */
final class LongActivateCodeListener {
    private String code;
    private String number;

    final void onCode(String code) {
        this.code = code;
    }

    final void onMessage(String message) {
        // Stored as the number to send the code to; both getters give null until their callbacks
        // run.
        this.number = message;
    }

    final String getCode() {
        return code;
    }

    final String getNumber() {
        return number;
    }
}
