package unnamed;

import java.util.Vector;

/**
 * Ordered, index-addressed list over a Vector (CLDC's Vector has no add/get/set/remove(int)).
 */
public final class ItemList {
    private Vector items = new Vector();

    /**
     * Returns the backing Vector itself, so changes made through it show in this list.
     */
    public final Vector getItems() {
        return this.items;
    }

    public final void setItems(Vector value) {
        this.items = value;
    }

    public final void add(Object item) {
        items.addElement(item);
    }

    /**
     * Stored boxed, so get returns an Integer for these.
     */
    public final void add(int value) {
        items.addElement(new Integer(value));
    }

    public final Object get(int index) {
        return items.elementAt(index);
    }

    /**
     * Same as get. removeAt is likewise the same as remove.
     */
    public final Object elementAt(int index) {
        return items.elementAt(index);
    }

    public final void set(int index, Object item) {
        items.setElementAt(item, index);
    }

    public final void remove(int index) {
        items.removeElementAt(index);
    }

    public final void removeAt(int index) {
        items.removeElementAt(index);
    }

    public final int size() {
        return items.size();
    }
}
