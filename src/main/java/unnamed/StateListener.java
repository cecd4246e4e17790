package unnamed;

public interface StateListener {
    /**
     * Receives the id of the chosen menu item.
     */
    void onMenuItemSelected(int itemId);
}
