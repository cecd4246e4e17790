// Stand-in for the JSR-75 ContactList interface; the app only casts to it and calls PIMList members.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
