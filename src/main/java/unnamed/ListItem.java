/*
 * One row of an account list: a title, a subtitle only when highlighted, and an 8-pixel checkbox
 * that gets a tick mark when the icon type passed in is 1. Row metrics are static and are computed
 * once from the default font. The caller places rows with setX and setY, and highlighted decides
 * which of the two icon-type arguments applies. paint trims the title to a fixed 231-pixel width
 * and adds an ellipsis when it cuts.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListItem {
	private String title;
	private String subtitle;
	private static Font font;
	private static int lineHeight;
	private int fixedWidth;
	private String label;
	private static int itemPadding;
	private int x;
	public int y;
	/**
	 * Row height is the font height plus 5 pixels above and below; a 16-pixel font gives 26.
	 */
	public static int itemHeight;
	private final int highlightHeight;
	public boolean highlighted;
	private boolean showIcon;

	static {
		lineHeight = (font = TextRenderer.defaultFont).getHeight();
		itemPadding = 5;
		itemHeight = lineHeight + (itemPadding << 1);
	}

	public ListItem(Account account) {
		// A highlighted row spans two row heights minus the padding, which leaves room for both
		// the title and the subtitle; with 26 it is 47.
		this.highlightHeight = (itemHeight << 1) - itemPadding;
		this.highlighted = false;
		this.showIcon = true;
		this.title = account.getTitle();
		this.subtitle = account.getSubtitle();
	}

	public final void setX(int x) {
		this.x = x;
		// Before setX runs, fixedWidth is 0, which makes the width check in paint negative, so the
		// title is drawn untrimmed.
		this.fixedWidth = 231;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final void paint(Graphics g, int highlightedIconType, int iconType) {
		byte padding = 3;
		int iconSize = 8;
		int textLeft = padding + iconSize + 4;
		this.label = this.title;
		int available;
		// available reduces to fixedWidth - x - 6 - the ellipsis width; for example x=0 and a
		// 12-pixel ellipsis leave 213 pixels for the title.
		if (this.label != null && this.label.length() > 0 && (available = Screens.getInstance().getWidth() - (this.x + padding) - (Screens.getInstance().getWidth() - this.fixedWidth) - font.stringWidth("...") - padding) > 0) {
			boolean truncated = false;

			// Drops one trailing character per pass and measures the whole string again until it
			// fits.
			while(available < font.stringWidth(this.label)) {
				truncated = true;
				this.label = this.label.substring(0, Math.max(0, this.label.length() - 1));
			}

			if (truncated) {
				this.label = new StringBuffer(String.valueOf(this.label)).append("...").toString();
			}
		}

		// highlightedIconType applies to a highlighted row and iconType to the others; with
		// showIcon false nothing is drawn at all.
		if (this.highlighted) {
			if (this.showIcon) {
				g.setColor(14742265);
				g.fillRoundRect(this.x + 3, this.y + 2, 230, this.highlightHeight - 3, 6, 8);
				g.setColor(11916516);
				g.drawRoundRect(this.x + 1, this.y, 233, this.highlightHeight, 6, 8);
				g.setColor(5661549);
				if (highlightedIconType == 1) {
					// check mark inside the box
					g.drawLine(this.x + padding, this.y + itemPadding + padding + 3 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 6 + padding + 2);
					g.drawLine(this.x + padding + iconSize, this.y + itemPadding + padding + 2 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 6 + padding + 2);
					g.drawLine(this.x + padding, this.y + itemPadding + padding + 2 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 5 + padding + 2);
					g.drawLine(this.x + padding + iconSize, this.y + itemPadding + padding + 1 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 5 + padding + 2);
				}

				g.drawRect(this.x + padding, this.y + itemPadding + iconSize, iconSize, iconSize);
				// Title and subtitle start 3 + 15 = 18 pixels right of x: padding plus textLeft,
				// which is padding, the icon size and 4.
				g.drawString(this.label, this.x + padding + textLeft, this.y + itemPadding + padding, Graphics.TOP | Graphics.LEFT);
				g.drawString(this.subtitle, this.x + padding + textLeft, this.y + lineHeight + itemPadding + itemPadding, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (this.showIcon) {
				g.setColor(5661549);
				if (iconType == 1) {
					// check mark inside the box
					g.drawLine(this.x + padding, this.y + itemPadding + padding + 3 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 6 + padding + 2);
					g.drawLine(this.x + padding + iconSize, this.y + itemPadding + padding + 2 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 6 + padding + 2);
					g.drawLine(this.x + padding, this.y + itemPadding + padding + 2 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 5 + padding + 2);
					g.drawLine(this.x + padding + iconSize, this.y + itemPadding + padding + 1 + padding + 2, this.x + padding + 3, this.y + itemPadding + padding + 5 + padding + 2);
				}

				g.drawRect(this.x + padding, this.y + itemPadding + iconSize, iconSize, iconSize);
				g.drawString(this.label, this.x + padding + textLeft, this.y + itemPadding + padding, Graphics.TOP | Graphics.LEFT);
				g.setColor(15002095);
				// An unhighlighted row ends with a two-line separator one row height below y, and
				// its right end is fixed at x coordinate 234 whatever x is.
				g.drawLine(this.x, this.y + itemHeight, 234, this.y + itemHeight);
				g.setColor(16777215);
				g.drawLine(this.x, this.y + itemHeight + 1, 234, this.y + itemHeight + 1);
			}
		}

	}

	public static int getItemHeight() {
		return itemHeight;
	}
}
