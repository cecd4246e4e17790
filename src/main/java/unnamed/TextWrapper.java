package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static text-wrapping and image-drawing helpers; the drawing helpers leave the caller's clip as
 * it was.
 */
public final class TextWrapper {
	private TextWrapper() {
	}

	/**
	 * Splits text into lines (char arrays) no wider than width, at '\n' and, where a line has
	 * one, at its last space; text without spaces (CJK) breaks between any two characters.
	 */
	public static Vector wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		char[] chars = text.toCharArray();
		int start = 0, lineWidth = 0, lastSpace = -1;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// A newline, or a space that would overflow, ends the line and is itself dropped. A
			// space that fits stays.
			if (c == '\n' || (c == ' ' && lineWidth + font.charWidth(c) > width)) {
				addLine(lines, chars, start, i);
				start = i + 1;
				lineWidth = 0;
				lastSpace = -1;
				continue;
			}
			// i > start puts even an over-wide character on a line of its own, so every line holds
			// at least one character.
			if (lineWidth + font.charWidth(c) > width && i > start) {
				// Breaks after the line's last space. With none, or only a space at start, it
				// breaks before c.
				int end = lastSpace > start ? lastSpace : i;
				addLine(lines, chars, start, end);
				// The space at the break is dropped. When the break falls before c, c begins the
				// next line.
				start = end == i ? i : end + 1;
				// The word carried down keeps its width, so the new line is measured from its
				// first character.
				lineWidth = font.charsWidth(chars, start, i - start);
				lastSpace = -1;
			}
			if (c == ' ') {
				lastSpace = i;
			}
			lineWidth += font.charWidth(c);
		}
		// A trailing newline adds no empty line, and empty text gives an empty Vector.
		if (start < chars.length) {
			addLine(lines, chars, start, chars.length);
		}
		return lines;
	}

	private static void addLine(Vector lines, char[] chars, int start, int end) {
		char[] line = new char[end - start];
		System.arraycopy(chars, start, line, 0, line.length);
		lines.addElement(line);
	}

	public static void restoreClip(HitRect clip, Graphics g) {
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	/**
	 * Draws the w x h cell at (srcX, srcY) of a strip image.
	 */
	public static void drawTile(Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor, Graphics g) {
		g.drawRegion(image, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, anchor);
	}

	/**
	 * Fills the area with the image: mode 1 repeats it across the area, any other mode draws it
	 * once at the top left. Nothing is drawn outside the area.
	 */
	public static void drawButton(Graphics g, Image image, int x, int y, int w, int h, int mode) {
		// Saved before clipRect narrows the clip, and put back at the end.
		HitRect clip = new HitRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		g.clipRect(x, y, w, h);
		// Any mode but 1 steps by the whole area, so both loops run once.
		int stepX = mode == 1 ? image.getWidth() : w;
		int stepY = mode == 1 ? image.getHeight() : h;
		for (int tx = x; tx < x + w; tx += stepX) {
			for (int ty = y; ty < y + h; ty += stepY) {
				g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		restoreClip(clip, g);
	}
}
