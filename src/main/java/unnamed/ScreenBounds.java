package unnamed;

/**
 * The symbol picker's panel rectangle; it starts as the whole screen.
 */
public final class ScreenBounds {
	public static int x = 0, y = 0;
	/**
	 * Read once, when the class loads. It must load after Screens.init has set full-screen mode,
	 * or the sizes are those of the smaller canvas.
	 */
	public static int width = Screens.getInstance().getWidth();
	public static int height = Screens.getInstance().getHeight();
}
