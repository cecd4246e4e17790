/*
 * Draws a text button whose width follows its label and whose height follows the font. setPosition
 * stores a center x and a top y, and paint draws around bounds.x as the center: a framed, raised
 * look when selected, and otherwise a flat filled box with a double outline. Bounds are recomputed
 * on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button {
	private Image icon = null;
	private HitRect bounds = null;
	private Font font = TextRenderer.defaultFont;
	private int textHeight;
	private String label;
	private boolean selected;
	/**
	 * Shared by all buttons and rewritten by each constructor; with the default font it equals the
	 * font height plus 4.
	 */
	private static int buttonHeight = 0;
	private static int buttonWidth = 15;
	private static int padding = 3;

	public Button(Screens canvas, String label) {
		this.textHeight = this.font.getHeight();
		this.label = null;
		this.selected = false;
		this.bounds = new HitRect();
		this.label = label;
		buttonHeight = this.textHeight + (padding << 1) - 2;
		this.updateBounds();
	}

	public final void paint(Graphics g) {
		// bounds.x is the horizontal center, so the left edge is x - width/2; for example x=120
		// and width 40 give a left edge of 100.
		int x = this.bounds.x;
		int y = this.bounds.y;
		g.setFont(this.font);
		this.bounds.x = x;
		this.bounds.y = y;
		// Width and height come again from the label and the shared buttonHeight, which a later
		// Button may have changed.
		this.updateBounds();
		if (this.selected) {
			int left = x - this.bounds.width / 2;
			int width = this.bounds.width;
			int height = this.bounds.height;
			int top = y + 1;
			g.setColor(16637551);
			// The fill is inset by 2 on each side, leaving room for two one-pixel rings drawn
			// next; the outer ring skips its corners.
			g.fillRect(left + 2, top + 2, width - 4, height - 4);
			g.setColor(16639113);
			g.drawLine(left + 1, top + 1, left + width - 2, top + 1);
			g.drawLine(left + 1, top + height - 2, left + width - 2, top + height - 2);
			g.drawLine(left + 1, top + 1, left + 1, top + height - 2);
			g.drawLine(left + width - 2, top + 1, left + width - 2, top + height - 2);
			g.setColor(15058263);
			g.drawLine(left + 1, top, left + width - 2, top);
			g.drawLine(left + 1, top + height - 1, left + width - 2, top + height - 1);
			g.drawLine(left, top + 1, left, top + height - 2);
			g.drawLine(left + width - 1, top + 1, left + width - 1, top + height - 2);
			g.setColor(6118749);
			// Centers the label.
			int textX = this.bounds.x - this.bounds.width / 2 + (this.bounds.width - this.font.stringWidth(this.label)) / 2;
			// The text sits (buttonHeight - font height)/2 + 2 below y; with the default
			// buttonHeight of font height + 4 that is 4 pixels.
			g.drawString(this.label, textX, y + (buttonHeight - this.font.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
			return;
		}

		g.setColor(13166935);
		g.fillRect(x - this.bounds.width / 2, y + 1, this.bounds.width, this.bounds.height);
		g.setColor(11984429);
		g.drawRect(x - this.bounds.width / 2, y + 1, this.bounds.width, this.bounds.height);
		g.setColor(14152317);
		g.drawRect(x - this.bounds.width / 2 + 1, y + 1 + 1, this.bounds.width - 2, this.bounds.height - 2);
		g.setColor(5860631);
		int textX = this.bounds.x - this.bounds.width / 2 + (this.bounds.width - this.font.stringWidth(this.label)) / 2;
		g.drawString(this.label, textX, y + (buttonHeight - this.font.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
	}

	public final void setPosition(int x, int y) {
		this.bounds.x = x;
		// y is moved down by padding, 3 pixels, before it is stored.
		this.bounds.y = y + padding;
	}

	private void updateBounds() {
		this.bounds.height = buttonHeight;
		// Width is the label width plus 3 pixels of padding on each side.
		this.bounds.width = this.font.stringWidth(this.label) + (padding << 1);
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
