package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text box that only shows its text; screens edit it through a system TextBox. The
 * text given to the constructor is the hint, and getText returns it until setText replaces it.
 */
public class InputField {
	/** The only style; the style argument is kept for the callers. */
	public static final int DEFAULT_STYLE = 0;
	/**
	 * Focused border, focused fill, text, focused inner border, border, fill, inner border.
	 */
	private static int[] palette = new int[7];
	protected final Font font = TextRenderer.defaultFont;
	protected String text;
	protected final int maxLen;
	protected int x, y, width;
	/** Shows the caret after the text. */
	private boolean caretVisible;

	public InputField(String text, int maxLen, int style) {
		this.text = text;
		this.maxLen = maxLen;
	}

	public static void setColors(int focusBorder, int focusFill, int textColor, int focusInner, int border, int fill, int inner) {
		palette = new int[] {focusBorder, focusFill, textColor, focusInner, border, fill, inner};
	}

	/**
	 * Subclasses may override this to use their own palette; until setColors runs, all seven
	 * colours are 0.
	 */
	protected int[] colors() {
		return palette;
	}

	/**
	 * y is the top of the text; the box reaches 2 pixels above and below it.
	 */
	public final void setBounds(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Puts the hint back.
	 */
	public final void resetText(String hint) {
		this.text = hint;
	}

	public final void setCaretVisible(boolean caretVisible) {
		this.caretVisible = caretVisible;
	}

	public void paint(boolean focused, Graphics g) {
		draw(y, focused, g);
	}

	protected final void draw(int textY, boolean focused, Graphics g) {
		int[] c = colors();
		// The box is 2 pixels taller than the text above and below, matching setBounds.
		int h = font.getHeight() + 4;
		int top = textY - 2;
		g.setColor(c[focused ? 1 : 5]);
		g.fillRect(x, top, width, h);
		g.setColor(c[focused ? 0 : 4]);
		// drawRect covers width+1 by height+1 pixels, hence the -1 to stay on the fill.
		g.drawRect(x, top, width - 1, h - 1);
		g.setColor(c[focused ? 3 : 6]);
		g.drawRect(x + 1, top + 1, width - 3, h - 3);
		// Saved because clipRect only narrows the clip; it is put back once the text is drawn.
		HitRect clip = new HitRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		g.clipRect(x + 2, top, width - 4, h);
		g.setFont(font);
		g.setColor(c[2]);
		g.drawString(text, x + 3, textY, Graphics.TOP | Graphics.LEFT);
		if (caretVisible) {
			// The text starts at x+3, so the caret stands one pixel after its last glyph.
			int caretX = x + 4 + font.stringWidth(text);
			g.drawLine(caretX, textY, caretX, textY + font.getHeight() - 1);
		}
		TextWrapper.restoreClip(clip, g);
	}
}
