package unnamed;

/**
 * Callbacks for the two storage levels, scarce and full.
 */
public interface MenuActionListener {
	void showStorageScarce();

	void showStorageFull();
}
