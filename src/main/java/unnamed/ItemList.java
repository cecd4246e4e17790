package unnamed;

import java.util.Vector;

public final class ItemList {
    private Vector items;

    public final Vector getItems() {
        return this.items;
    }

    public final void setItems(Vector value) {
        this.items = value;
    }
}
