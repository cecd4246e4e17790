// Stand-in for the handset's JSR-75 PIM API (the phone book), which MicroEmulator does not have.
// Only the members the app calls. The contact list is read from the text file named by the system
// property "pim.phonebook" (see PhoneBook).
package javax.microedition.pim;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    protected PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /**
     * Type and mode are ignored here; JSR-75 rejects invalid ones with IllegalArgumentException.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        return new PhoneBook(System.getProperty("pim.phonebook"));
    }
}
