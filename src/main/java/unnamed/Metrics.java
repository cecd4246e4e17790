package unnamed;

/**
 * Pixel sizes shared by the layout code.
 */
public final class Metrics {
	/** Half the gap between the screen centre and the header's unread icon. */
	public static final int iconSpacing = 10;
	/** BaseScreen's default soft key bar height. */
	public static final int softKeyBarHeight = 22;
	/** Taken off a text wrap width, on top of the text's own indent. */
	public static final int sideMargin = 8;
}
