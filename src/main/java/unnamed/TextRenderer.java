/*
 * Static drawing helpers and the shared fonts. The static block fetches six system fonts but keeps
 * only smallFont and defaultFont, and both are the plain small system font. The String and
 * char-array helpers return silently on null and otherwise pass straight to Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	public static final Font smallFont, defaultFont;
	private static int cursorX, cursorY;
	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	private TextRenderer() {}

	public static void drawString(String s, int x, int y, int anchor, Graphics g) {
		if (s == null) return;
		g.drawString(s, x, y, anchor);
	}
	public static void drawChar(char c, int x, int y, int anchor, Graphics g) {
		g.drawChar(c, x, y, anchor);
	}
	public static void drawChars(char[] s, int offset, int len, int x, int y, int anchor, Graphics g) {
		if (s == null) return;
		g.drawChars(s, offset, len, x, y, anchor);
	}
}
