// Stand-in for the JSR-75 PIMList interface: the members the app calls on its contact list.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    void close() throws PIMException;
}
