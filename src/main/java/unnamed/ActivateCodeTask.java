package unnamed;

/**
 * Sends the code of a RespLongActivateCode push by SMS to the number the push names.
 */
final class ActivateCodeTask implements Runnable {
    private String number;
    private String code;

    /**
     * owner is not kept; the task needs only the number and the code.
     */
    ActivateCodeTask(NetworkManager owner, String number, String code) {
        this.number = number;
        this.code = code;
    }

    public final void run() {
        SmsSenderTask.sendText(number, code);
    }
}
