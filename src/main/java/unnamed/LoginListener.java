package unnamed;

import java.util.Vector;

/**
 * Holds the fields of a RespLogin. items is a Vector of Integer whose first element is the
 * heartbeat interval in seconds.
 */
final class LoginListener {
    private long uin;
    private String nickname;
    private String message;
    private Vector items;

    final void onUin(long uin) {
        this.uin = uin;
    }

    final void onNickname(String nickname) {
        this.nickname = nickname;
    }

    final void onErrorMsg(String message) {
        this.message = message;
    }

    final void onItems(Vector items) {
        this.items = items;
    }

    /**
     * The update URL for results 2 and 3.
     */
    final String getMessage() {
        return message;
    }

    /**
     * 0 when the reply carries no interval.
     */
    final int getInterval() {
        // Also 0 before onItems has run.
        if (items == null || items.size() == 0) {
            return 0;
        }
        // The first element must be an Integer, or this throws ClassCastException.
        return ((Integer) items.elementAt(0)).intValue();
    }
}
