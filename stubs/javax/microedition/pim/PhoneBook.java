// Stand-in for the handset's contact list (JSR-75). It reads the text file named by the system
// property "pim.phonebook", one contact per line "Name;Number" (UTF-8). No property or no file
// gives an empty list. Like a handset it supports FORMATTED_NAME, NAME (a string array) and TEL;
// asking for a value a contact does not have throws IndexOutOfBoundsException, and NAME read as a
// single string throws IllegalArgumentException.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class PhoneBook implements ContactList {

    private final Vector<Contact> contacts = new Vector<Contact>();

    PhoneBook(String path) throws PIMException {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                int semicolon = line.indexOf(';');
                String name = semicolon < 0 ? line : line.substring(0, semicolon);
                String number = semicolon < 0 ? "" : line.substring(semicolon + 1);
                contacts.addElement(new Entry(name.trim(), number.trim()));
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
    }

    /**
     * This does nothing, so items() still works afterwards; a closed JSR-75 list throws
     * PIMException.
     */
    public void close() {
    }

    private static final class Entry implements Contact {

        private final String name;
        private final String number;

        Entry(String name, String number) {
            this.name = name;
            this.number = number;
        }

        public String getString(int field, int index) {
            String value;
            if (field == FORMATTED_NAME) {
                value = name;
            } else if (field == TEL) {
                value = number;
            } else {
                throw new IllegalArgumentException("Not a string field: " + field);
            }
            if (index != 0 || value.length() == 0) {
                throw new IndexOutOfBoundsException("No value " + index + " in field " + field);
            }
            return value;
        }

        public String[] getStringArray(int field, int index) {
            if (field != NAME) {
                throw new IllegalArgumentException("Not a string array field: " + field);
            }
            if (index != 0 || name.length() == 0) {
                throw new IndexOutOfBoundsException("No value " + index + " in field " + field);
            }
            String[] parts = new String[5];
            parts[NAME_GIVEN] = name;
            return parts;
        }
    }
}
