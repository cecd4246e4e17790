/*
 * Symbol picker panel that lays a fixed set of 33 punctuation characters out as a grid in the
 * lower part of the screen. The constructor calls layout, which sizes the grid from ScreenBounds
 * and then rewrites that object's y and height. paint draws every symbol, frames the cell at
 * cursor and draws the soft keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class CharPickerScreen extends BaseScreen {
	private char[] symbols;
	/**
	 * Static and rewritten by every layout call, so it centres the grid for the most recent
	 * layout.
	 */
	private static int padding;
	private static final int cellSize;
	private int rowCount, columnCount, cursor;
	static {
		padding = 4;
		// One cell is the small font's height plus 4 pixels.
		cellSize = TextRenderer.smallFont.getHeight() + 4;
	}

	public CharPickerScreen() {
		symbols = new char[] {
			'.', ',', '-', '_', '?', '!', '\'', '@', ':', ';', '/', '(', ')', '+', '=', '*', '#', '%', '"', '^', '\\', '&',
			'~', '[', ']', '{', '}', '<', '>', '|', '`', '$', ' '
		};
		rowCount = 0;
		columnCount = 0;
		// Starts on the second symbol, index 1.
		cursor = 1;
		layout();
	}
	// fits the symbol grid to the screen width and anchors the panel at the bottom
	public final void layout() {
		// With width 240 and cellSize 20, this gives (240-8)/20 = 11 columns, so 33 symbols fill 3
		// rows. padding is (240-220)/2 = 10 and h is 60+20+24 = 104, which puts the panel 104
		// pixels above the old bottom.
		columnCount = (ScreenBounds.width - 8) / cellSize;
		rowCount = symbols.length / columnCount + ((symbols.length % columnCount > 0) ? 1 : 0);
		padding = (ScreenBounds.width - cellSize * columnCount) / 2;
		final int h = rowCount * cellSize + 2 * padding + 24;
		ScreenBounds.y = ScreenBounds.height - h;
		// Height is overwritten, so a later layout call measures from this reduced height.
		ScreenBounds.height = h;
	}
	public final boolean isActive() {
		return canvas.getCurrentScene().equals(this);
	}
	protected final void paint(Graphics g) {
		g.setFont(TextRenderer.smallFont);
		Painter.drawBorderBox(ScreenBounds.x, ScreenBounds.y, ScreenBounds.width, ScreenBounds.height + 2, 0, 0, g);
		g.setColor(0);
		// Symbol i sits at column i % columnCount and row i / columnCount, centred horizontally in
		// its cell.
		for (int i = 0; i < symbols.length; i++) {
			TextRenderer.drawChar(
				symbols[i], ScreenBounds.x + padding + i % columnCount * cellSize + cellSize / 2,
				ScreenBounds.y + padding + i / columnCount * cellSize, Graphics.TOP | Graphics.HCENTER, g
			);
		}
		Painter.drawBorderBox(
			ScreenBounds.x + padding + cursor % columnCount * cellSize, ScreenBounds.y + padding + cursor / columnCount * cellSize,
			cellSize, cellSize, 0, 0, g
		);
		// Redraws the cursor symbol so it stays visible over the cursor frame.
		g.setColor(0);
		TextRenderer.drawChar(
			symbols[cursor], ScreenBounds.x + padding + cursor % columnCount * cellSize + cellSize / 2,
			ScreenBounds.y + padding + cursor / columnCount * cellSize, Graphics.TOP | Graphics.HCENTER, g
		);
		drawSoftKeys("Select", "Cancel", g);
	}

	public final void onFireKey() {}
	public final void onLeftSoftKey() {}
	public final void onRightSoftKey() {}
}
