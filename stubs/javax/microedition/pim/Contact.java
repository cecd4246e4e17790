// Stand-in for the JSR-75 Contact interface: the field ids and getters the app reads.
package javax.microedition.pim;

/**
 * Unlike JSR-75's Contact, this interface does not extend PIMItem.
 */
public interface Contact {

    int FORMATTED_NAME = 105;
    int NAME = 106;
    int NICKNAME = 107;
    int TEL = 115;

    int NAME_GIVEN = 1;

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
