package unnamed;

/**
 * One entry of a ScrollMenu. Flags: 0 normal, 1 opens a submenu, 2 disabled.
 */
public final class MenuItem {
	private final String label;
	private final int id;
	private final StateListener listener;
	private final int flags;

	/**
	 * Values are stored as given and nothing is checked, so label and listener may be null.
	 */
	public MenuItem(String label, int id, StateListener listener, int flags) {
		this.label = label;
		this.id = id;
		this.listener = listener;
		this.flags = flags;
	}

	public final String getLabel() {
		return label;
	}

	public final int getId() {
		return id;
	}

	public final StateListener getListener() {
		return listener;
	}

	/**
	 * The flags are tested for equality, so any value other than 1 or 2 acts as a normal item.
	 */
	public final boolean hasSubMenu() {
		return flags == 1;
	}

	public final boolean isDisabled() {
		return flags == 2;
	}
}
