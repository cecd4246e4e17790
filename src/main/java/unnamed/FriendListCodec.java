package unnamed;

import java.util.Vector;

/**
 * Reads the "QfrendDetail" text: records ended by "/", each record title#subtitle#detail#extra#.
 */
public final class FriendListCodec {

    private FriendListCodec() {
    }

    /**
     * Returns the non-empty records of the text, in order.
     */
    public static Vector splitRecords(String text) {
        Vector records = split(text, '/');
        // Walks backwards so a removal doesn't skip the next record: "a//b/" gives a and b.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (((String) records.elementAt(i)).length() == 0) {
                records.removeElementAt(i);
            }
        }
        return records;
    }

    /**
     * Returns one AccountInfo per record, or null when a record has fewer than four fields.
     */
    public static Vector decodeFriends(Vector records) {
        Vector friends = new Vector();
        for (int i = 0; i < records.size(); i++) {
            Vector fields = split((String) records.elementAt(i), '#');
            // One short record makes the whole result null, so callers must check it. A trailing
            // "#" adds an empty fifth field, which is ignored like any field after the fourth.
            if (fields.size() < 4) {
                return null;
            }
            AccountInfo info = new AccountInfo();
            info.title = (String) fields.elementAt(0);
            info.subtitle = (String) fields.elementAt(1);
            info.detail = (String) fields.elementAt(2);
            info.extra = (String) fields.elementAt(3);
            friends.addElement(info);
        }
        return friends;
    }

    /**
     * Splits on a single char and keeps empty fields, as CommonUtil.splitString does.
     */
    private static Vector split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        return parts;
    }
}
