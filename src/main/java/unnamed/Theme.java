package unnamed;

public final class Theme {
	/**
	 * Takes Metrics.sideMargin's value when Theme is initialized.
	 */
	public static final int rightMargin = Metrics.sideMargin;
}
