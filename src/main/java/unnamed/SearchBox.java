package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * InputField with its own key entry: digits in mode 123, multi-tap letters in ABC and abc. The
 * mode key cycles the modes and the back keys delete the last character.
 */
public final class SearchBox extends InputField {
	public static final int MODE_DIGITS = 0, MODE_UPPER = 1, MODE_LOWER = 2;
	/**
	 * Indexed by keyCode - KEY_NUM0. Each key lists its letters first, then its digit; key 0 gives
	 * a space, then '0'.
	 */
	private static final String[] KEY_CHARS = {" 0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
	/** A press of the same key within this time picks the key's next letter. */
	private static final long TAP_DELAY = 1000L;
	private static int[] palette = new int[7];
	private final Screens canvas;
	private int mode;
	private boolean focused, active;
	private int lastKey = -1, tapIndex;
	private long lastTapTime;

	public SearchBox(Screens canvas, String text, int maxLen, int mode) {
		super(text, maxLen, DEFAULT_STYLE);
		this.canvas = canvas;
		this.mode = mode;
	}

	/**
	 * Same order as InputField.setColors; the search box keeps its own palette.
	 */
	public static void setColors(int focusBorder, int focusFill, int textColor, int focusInner, int border, int fill, int inner) {
		palette = new int[] {focusBorder, focusFill, textColor, focusInner, border, fill, inner};
	}

	protected final int[] colors() {
		return palette;
	}

	public final int getMode() {
		return mode;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * y is the top of the search bar; the text sits 3 pixels lower, level with the bar's icon.
	 */
	public final void paint(Graphics g) {
		draw(y + 3, focused, g);
	}

	public final void handleKey(int keyCode) {
		long now = System.currentTimeMillis();
		if (canvas.isBackKey(keyCode)) {
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
			// Cleared so the next number press starts a new letter instead of cycling the one
			// before the deletion.
			keyCode = -1;
		} else if (keyCode == KeyMap.modeKey) {
			// Cycles 123, ABC, abc, then back to 123.
			mode = (mode + 1) % 3;
			keyCode = -1;
		} else if (Screens.isNumberKey(keyCode)) {
			String chars = KEY_CHARS[keyCode - Screens.KEY_NUM0];
			if (mode == MODE_DIGITS) {
				// The cast relies on a number key's code being its digit's character code.
				append((char) keyCode);
			} else if (keyCode == lastKey && now - lastTapTime < TAP_DELAY && text.length() > 0) {
				tapIndex = (tapIndex + 1) % chars.length();
				text = text.substring(0, text.length() - 1);
				append(letter(chars.charAt(tapIndex)));
			} else {
				tapIndex = 0;
				append(letter(chars.charAt(0)));
			}
		}
		// Every key is recorded, not just number keys, so any other key in between ends the
		// cycling.
		lastKey = keyCode;
		lastTapTime = now;
	}

	private char letter(char c) {
		return mode == MODE_UPPER ? Character.toUpperCase(c) : c;
	}

	private void append(char c) {
		// Once the text reaches maxLen, further characters are dropped without notice.
		if (text.length() < maxLen) {
			text = text + c;
		}
	}
}
