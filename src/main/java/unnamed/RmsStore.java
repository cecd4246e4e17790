/*
 * Persists small values in the MIDP record store, one store per key with the value kept in record
 * 1. Save helpers serialize with DataOutputStream and hand the bytes to saveRecord, which adds or
 * overwrites record 1; load helpers fetch record 1 through loadRecord and decode with
 * DataInputStream, falling back to "", 0, false, null or an all-null array when there is no record
 * or decoding fails. The ring and Tip stores are handled directly with plain text bytes, and
 * QfrendDetail holds UTF-8 text, so each store must be read with the method that wrote it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsStore {
    /**
     * Record layout is one writeUTF string, a two-byte length then modified UTF-8, so "ab" becomes
     * four bytes; loadCountryId reads it back with readUTF.
     */
    public static void saveCountryId(String countryId) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeUTF(countryId);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If serialization failed, data stays null and saveRecord catches the resulting
        // NullPointerException, so nothing is written.
        saveRecord("COUNTRY_ID", data);
    }

    /**
     * Returns "" both when the COUNTRY_ID store has no record and when the record cannot be
     * decoded, so callers cannot tell the two apart.
     */
    public static String loadCountryId() {
        byte[] data;
        if ((data = loadRecord("COUNTRY_ID")) != null) {
            ByteArrayInputStream byteStream;
            DataInputStream dis = new DataInputStream(byteStream = new ByteArrayInputStream(data));
            try {
                String countryId = dis.readUTF();
                byteStream.close();
                dis.close();
                return countryId;
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Opens the named store, creating it if absent; the caller owns the returned store and must
     * close it. A null or empty name gives null without touching RMS.
     */
    public static RecordStore openStore(String rms, boolean open) throws RecordStoreException {
        if (rms != null && rms.length() > 0) {
            try {
                return RecordStore.openRecordStore(rms, true);
            } catch (RecordStoreNotFoundException rsnfe) {
                return null;
            } catch (RecordStoreException rse) {
                // the store is unusable: drop it and create it anew
                deleteStore(rms);
                // Only one retry is made; a second general RecordStoreException escapes through
                // the throws clause.
                try {
                    return RecordStore.openRecordStore(rms, true);
                } catch (RecordStoreNotFoundException rsnfe2) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Upserts record 1. A next record ID of 1 means no record has ever been added, so addRecord is
     * used; any later ID means record 1 exists and is overwritten. Failures are printed and
     * swallowed; the store is closed either way.
     */
    private static synchronized void saveRecord(String rms, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(rms, true);
            if (rs.getNextRecordID() == 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens with create set, so reading a key that was never written leaves an empty store behind.
     * Returns null for such a store or on any exception; if record 1 was deleted while later IDs
     * exist, getRecord throws and null comes from the catch.
     */
    private static synchronized byte[] loadRecord(String rms) {
        RecordStore rs = null;
        try {
            int recordId;
            if ((rs = RecordStore.openRecordStore(rms, true)) == null) {
                return null;
            }
            // A next ID of 1 means addRecord has never run on this store, so there is nothing to
            // read.
            if ((recordId = rs.getNextRecordID()) == 1) {
                rs.closeRecordStore();
                return null;
            } else {
                byte[] byteArray = rs.getRecord(1);
                rs.closeRecordStore();
                return byteArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true when the store was deleted and also when no store of that name exists or
     * rmsName is null; false only when listing or deleting throws.
     */
    public static boolean deleteStore(String rmsName) {
        try {
            String[] names = null;
            boolean rmsExists = false;
            // listRecordStores gives null when the suite owns no stores, which leaves rmsExists
            // false.
            if (rmsName != null && (names = RecordStore.listRecordStores()) != null) {
                int i = 0;
                while (i < names.length) {
                    if (rmsName.equalsIgnoreCase(names[i])) {
                        rmsExists = true;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (rmsExists) {
                RecordStore.deleteRecordStore(rmsName);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Record layout is an eight-byte uin, a writeUTF sk, then an eight-byte pwd; any reader of
     * rmslogin must decode in that order. sk must be non-null, since a NullPointerException from
     * writeUTF is not caught here.
     */
    public static void saveLogin(long uin, String sk, long pwd) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeLong(uin);
            out.writeUTF(sk);
            out.writeLong(pwd);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord("rmslogin", data);
    }

    /**
     * Returns the raw bytes of record 1 for the key, or null when loadRecord finds none; the
     * caller does its own decoding.
     */
    public static byte[] readRecord(String key) {
        byte[] data;
        if ((data = loadRecord(key)) == null) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * Stores one writeUTF string under rmshandactiv, which loadString("rmshandactiv") decodes.
     */
    public static void saveHandActiv(String phone) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeUTF(phone);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord("rmshandactiv", data);
    }

    /**
     * Same result as readRecord: the raw record-1 bytes, or null.
     */
    public static byte[] readRecordE(String key) {
        byte[] data;
        if ((data = loadRecord(key)) == null) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * Same result as readRecord: the raw record-1 bytes, or null.
     */
    public static byte[] readRecordF(String key) {
        byte[] data;
        if ((data = loadRecord(key)) == null) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * Rewrites the QfrendDetail text with the extra field of each entry whose title equals uin set
     * to "0"; every entry is re-serialized as title#subtitle#detail#extra#/ in list order. For
     * example, an entry titled "123" with subtitle "a", detail "b" and extra "5", with uin "123",
     * becomes "123#a#b#0#/".
     */
    public static void resetQfrendDetail(String uin) {
        StringBuffer buffer = new StringBuffer();
        byte[] data;
        // With no record the buffer stays empty, so an empty record is still saved.
        if ((data = loadRecord("QfrendDetail")) != null) {
            String qfrendDetail = null;
            try {
                qfrendDetail = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Vector friends = null;
            if (qfrendDetail != null) {
                friends = FriendListCodec.decodeFriends(FriendListCodec.splitRecords(qfrendDetail));
            }
            // If the text or the friend list cannot be produced, the empty list leads to an empty
            // record being saved.
            if (friends == null) {
                friends = new Vector();
            }
            for (int i = 0; i < friends.size(); i++) {
                AccountInfo accountInfo = (AccountInfo) friends.elementAt(i);
                // uin must be non-null whenever the list has entries, because uin.equals would
                // otherwise throw.
                if (uin.equals(accountInfo.title)) {
                    accountInfo.extra = String.valueOf(0);
                }
                buffer.append(accountInfo.title).append("#").append(accountInfo.subtitle).append("#").append(accountInfo.detail).append("#").append(accountInfo.extra).append("#").append("/");
            }
        }
        try {
            saveRecord("QfrendDetail", buffer.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an eight-byte long under sendRDTime; loadLong("sendRDTime") reads it back.
     */
    public static void saveRdTime(long time) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeLong(time);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord("sendRDTime", data);
    }

    /**
     * Reads the first eight bytes of record 1 as a long; returns 0 when there is no record or it
     * is shorter than eight bytes, since readLong then throws EOFException.
     */
    public static long loadLong(String rms) {
        long l = 0;
        byte[] data;
        if ((data = loadRecord(rms)) != null) {
            ByteArrayInputStream byteStream;
            DataInputStream dis = new DataInputStream(byteStream = new ByteArrayInputStream(data));
            try {
                l = dis.readLong();
                dis.close();
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return l;
    }

    /**
     * Record layout is a four-byte count then an eight-byte time, twelve bytes in all. The stored
     * count plus add is written back with the given time, which replaces the old one, and is
     * returned: stored 3 with add 2 writes and returns 5. With no record the count starts at add.
     * Int addition wraps past Integer.MAX_VALUE.
     */
    public static int addCount(String rms, int add, long time) {
        int count = 0;
        byte[] data;
        if ((data = loadRecord(rms)) != null) {
            ByteArrayInputStream byteStream;
            DataInputStream dis = new DataInputStream(byteStream = new ByteArrayInputStream(data));
            try {
                count = dis.readInt();
                count += add;
                dis.close();
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            count = add;
        }
        byte[] record = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeInt(count);
            out.writeLong(time);
            record = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord(rms, record);
        return count;
    }

    /**
     * Same result as readRecord: the raw record-1 bytes, or null.
     */
    public static byte[] readRecordI(String key) {
        byte[] data;
        if ((data = loadRecord(key)) == null) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * Stores one writeUTF string under imeireport for loadString to decode.
     */
    public static void saveImei(String imei) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeUTF(imei);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord("imeireport", data);
    }

    /**
     * Expects the record to begin with a writeUTF string, as written by saveCountryId,
     * saveHandActiv and saveImei; returns "" when there is no record or decoding fails.
     */
    public static String loadString(String key) {
        String s = "";
        byte[] data;
        if ((data = loadRecord(key)) != null) {
            ByteArrayInputStream byteStream;
            DataInputStream dis = new DataInputStream(byteStream = new ByteArrayInputStream(data));
            try {
                s = dis.readUTF();
                dis.close();
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Writes name then phone as two writeUTF strings, and loadMyCard reads them in that order;
     * both must be non-null.
     */
    public static void saveMyCard(String name, String phone) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeUTF(name);
            out.writeUTF(phone);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord("MYCARDRMS", data);
    }

    /**
     * Gives {name, phone} from MYCARDRMS, or both null when there is no record or either read
     * fails.
     */
    public static String[] loadMyCard() {
        String[] card = new String[2];
        // The break makes the body run at most once, so this acts as an if that loads the record a
        // single time.
        for (byte[] data; (data = loadRecord("MYCARDRMS")) != null; ) {
            ByteArrayInputStream byteStream;
            DataInputStream dis = new DataInputStream(byteStream = new ByteArrayInputStream(data));
            try {
                String name = dis.readUTF();
                String phone = dis.readUTF();
                // Both slots are filled only after both reads succeed, so a failed phone read
                // leaves name null too.
                card[0] = name;
                card[1] = phone;
                byteStream.close();
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
        return card;
    }

    /**
     * Writes a single boolean byte under isreportchan; once this runs, loadBoolean("isreportchan")
     * returns true.
     */
    public static void saveReportChannel(boolean issend) {
        byte[] data = null;
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());
        try {
            out.writeBoolean(true);
            data = byteStream.toByteArray();
            out.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveRecord("isreportchan", data);
    }

    /**
     * Returns false when there is no record or it is empty.
     */
    public static boolean loadBoolean(String rms) {
        boolean b = false;
        byte[] data;
        if ((data = loadRecord(rms)) != null) {
            ByteArrayInputStream byteStream;
            DataInputStream dis = new DataInputStream(byteStream = new ByteArrayInputStream(data));
            try {
                b = dis.readBoolean();
                dis.close();
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Stores "true" or "false" as platform-default bytes in record 1 of the ring store via
     * setRecord, so record 1 must already exist; isRingOn creates it on first use. Before that,
     * setRecord throws InvalidRecordIDException, a RecordStoreException that is printed, and
     * nothing is saved.
     */
    public static void saveRing(boolean isRingOn) {
        RecordStore rms = null;
        String state = isRingOn ? "true" : "false";
        byte[] data = state.getBytes();
        try {
            rms = RecordStore.openRecordStore("ring", true);
            rms.setRecord(1, data, 0, data.length);
        } catch (RecordStoreFullException e1) {
            e1.printStackTrace();
        } catch (RecordStoreNotFoundException e1) {
            e1.printStackTrace();
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isRingOn() {
        boolean open = true;
        RecordStore rms = null;
        String result = null;
        try {
            rms = RecordStore.openRecordStore("ring", true);
            if (0 == rms.getNumRecords()) {
                // first use: the ring defaults to on
                byte[] b = "true".getBytes();
                rms.addRecord(b, 0, b.length);
                // Returning here still runs the finally block, so the store is closed.
                return true;
            } else {
                byte[] b = rms.getRecord(1);
                // Decoded with the platform default charset, matching saveRing's getBytes.
                result = new String(b);
            }
        } catch (RecordStoreFullException e1) {
            e1.printStackTrace();
        } catch (RecordStoreNotFoundException e1) {
            e1.printStackTrace();
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (rms != null) {
                    rms.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        // result is still null if reading failed with an RMS error; the ring then keeps its
        // default, on.
        if (result == null || result.equals("true")) {
            open = true;
        } else {
            open = false;
        }
        return open;
    }

    /**
     * Returns true only on the first call ever, when the Tip store is empty and the marker is
     * added. Returns false afterwards or on any error.
     */
    public static boolean claimTip() {
        boolean claimed = true;
        
        try {
            RecordStore rms = RecordStore.openRecordStore("Tip", true);
            // Only the record count matters; the marker's content is never read.
            byte[] b = "1".getBytes();
            if (0 == rms.getNumRecords()) {
                rms.addRecord(b, 0, b.length);
            } else {
                claimed = false;
            }
            rms.closeRecordStore();
        } catch (RecordStoreFullException e1) {
            e1.printStackTrace();
            claimed = false;
        } catch (RecordStoreNotFoundException e1) {
            e1.printStackTrace();
            claimed = false;
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
            claimed = false;
        }
        return claimed;
    }
}
