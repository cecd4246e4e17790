/*
 * Draws a single list entry whose font, status images and scroll bar width come from its owning
 * ScrollList. The constructor fixes the geometry: the row is the font height plus 5 pixels above
 * and below, 238 pixels wide, and the text is inset 6 pixels. setY places the row and derives the
 * text top from it, so it has to run before drawRow, which paints the highlight, label, badge and
 * separators at that position. The two static getters expose the row height and top to other code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of ScrollList: a label, truncated to fit with "...", and an unread-count badge made of
 * up to three images.
 */
final class ListItemRow {
    private int textX;
    private int textY;
    private int rowHeight;
    private int paddingTop;
    private int paddingBottom;
    private int rowWidth;
    private String label;
    /**
     * Unread count as decimal text; drawRow parses it on every paint, so it must be a parseable
     * integer, or drawing fails with NumberFormatException.
     */
    private String count;
    private boolean highlighted;
    private int index;
    private int rowY;
    /**
     * Left, right-end and middle pieces of the count badge; the middle piece is drawn only for
     * counts above 9.
     */
    private Image badge;
    private Image badgeEnd;
    private Image badgeMid;
    private ScrollList owner;

    ListItemRow(final ScrollList owner, final String label,
            final String count, final Image badge, final Image badgeEnd,
            final Image badgeMid) {
        this.owner = owner;
        this.paddingTop = 5;
        this.paddingBottom = this.paddingTop;
        // Example: a 15 pixel font gives 15 + 5 + 5 = 25 pixels per row.
        this.rowHeight = owner.font.getHeight() + this.paddingTop + this.paddingBottom;
        this.rowWidth = 238;
        this.textX = 6;
        this.count = count;
        this.label = label;
        this.badge = badge;
        this.badgeEnd = badgeEnd;
        this.badgeMid = badgeMid;
        this.index = 0;
    }

    static int getRowHeight(final ListItemRow listItemRow) {
        return listItemRow.rowHeight;
    }

    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    static int getRowY(final ListItemRow listItemRow) {
        return listItemRow.rowY;
    }

    public final synchronized void setY(final int rowY) {
        this.rowY = rowY;
        // The label top trails the row top by paddingTop, so a row at 100 draws its text at 105.
        this.textY = this.rowY + this.paddingTop;
    }

    /**
     * Paints the given row at its rowY in this order: highlight, label, badge with count, label
     * again, then a two-line separator under the row.
     */
    static void drawRow(final ListItemRow listItemRow, final Graphics graphics) {
        String text = listItemRow.label;
        if (text != null && text.length() > 0) {
            // Space for the label is the screen width minus the owner's three dot images, the
            // width of "999" and the width of "..."; if that is zero or less, the label is drawn
            // uncut.
            int available = Screens.getInstance().getWidth()
                    - (listItemRow.owner.dotNormal.getWidth() + listItemRow.owner.dotFocus
                            .getWidth() + listItemRow.owner.dotHover.getWidth() + listItemRow.owner.font
                            .stringWidth("999"))
                    - listItemRow.owner.font.stringWidth("...");
            if (available > 0) {
                boolean truncated = false;
                // Drops one trailing character at a time until the label fits; at the latest the
                // loop ends when the label is empty, since an empty string has width zero.
                while (available < listItemRow.owner.font.stringWidth(text)) {
                    text = text.substring(0, Math.max(0, text.length() - 1));
                    truncated = true;
                }
                if (truncated) {
                    text = new StringBuffer(String.valueOf(text)).append("...")
                            .toString();
                }
            }
        }
        // The highlight is a filled rounded rectangle inset 3 pixels, with an outline around the
        // whole row; both stop short of the scroll bar.
        if (listItemRow.highlighted) {
            graphics.setColor(14742265);
            graphics.fillRoundRect(0 + 3, listItemRow.rowY + 2, listItemRow.rowWidth - 4
                    - listItemRow.owner.scrollBarWidth, listItemRow.rowHeight - 3, 6,
                    6);
            graphics.setColor(11916516);
            graphics.drawRoundRect(0 + 1, listItemRow.rowY, listItemRow.rowWidth - 1
                    - listItemRow.owner.scrollBarWidth, listItemRow.rowHeight, 6, 6);
        }
        graphics.setColor(5661549);
        graphics.drawString(text, listItemRow.textX, listItemRow.textY, Graphics.TOP | Graphics.LEFT);
        // Counts above 9 use the three-piece badge, counts 1 to 9 the two-piece one, and zero or
        // negative counts draw no badge.
        if (Integer.parseInt(listItemRow.count) > 9) {
            if (listItemRow.badge != null) {
                // Images are anchored at their right edge, so each x is where that piece ends.
                // Example: textX 6, label width 50 and badge width 10 give a right edge at 71, so
                // the left edge at 61 sits 5 pixels after the label.
                graphics.drawImage(listItemRow.badge, listItemRow.textX
                        + listItemRow.owner.font.stringWidth(text)
                        + listItemRow.badge.getWidth() + 5, listItemRow.textY - 2,
                        Graphics.TOP | Graphics.RIGHT);
            }
            if (listItemRow.badgeMid != null) {
                // Each later piece's right edge adds its own width to the previous one's, so the
                // pieces sit side by side from left to right.
                graphics.drawImage(listItemRow.badgeMid, listItemRow.textX
                        + listItemRow.owner.font.stringWidth(text)
                        + listItemRow.badge.getWidth() + listItemRow.badgeMid.getWidth()
                        + 5, listItemRow.textY - 2, Graphics.TOP | Graphics.RIGHT);
            }
            if (listItemRow.badgeEnd != null) {
                graphics.drawImage(listItemRow.badgeEnd, listItemRow.textX
                        + listItemRow.owner.font.stringWidth(text)
                        + listItemRow.badge.getWidth() + listItemRow.badgeMid.getWidth()
                        + listItemRow.badgeEnd.getWidth() + 5, listItemRow.textY - 2,
                        Graphics.TOP | Graphics.RIGHT);
            }
            graphics.setColor(255, 255, 255);
            // The count is centred over the middle of the three pieces, shifted 1 pixel right, and
            // centred vertically within the badge height. Example: widths 10, 8 and 10 put it 28 /
            // 2 + 5 + 1 = 20 pixels past the label end.
            graphics
                    .drawString(listItemRow.count, listItemRow.textX
                            + listItemRow.owner.font.stringWidth(text)
                            + (listItemRow.badge.getWidth() + listItemRow.badgeMid.getWidth() + listItemRow.badgeEnd
                                    .getWidth()) / 2 + 5 + 1, listItemRow.textY - 1
                            + (listItemRow.badge.getHeight() - listItemRow.owner.font
                                    .getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        } else if (Integer.parseInt(listItemRow.count) > 0) {
            if (listItemRow.badge != null) {
                graphics.drawImage(listItemRow.badge, listItemRow.textX
                        + listItemRow.owner.font.stringWidth(text)
                        + listItemRow.badge.getWidth() + 5, listItemRow.textY - 2,
                        Graphics.TOP | Graphics.RIGHT);
            }
            if (listItemRow.badgeEnd != null) {
                graphics.drawImage(listItemRow.badgeEnd, listItemRow.textX
                        + listItemRow.owner.font.stringWidth(text)
                        + listItemRow.badge.getWidth()
                        + listItemRow.badgeEnd.getWidth() + 5, listItemRow.textY - 2,
                        Graphics.TOP | Graphics.RIGHT);
            }
            graphics.setColor(255, 255, 255);
            // A one-digit count is centred on the badge's right edge, which is where the end piece
            // starts.
            graphics.drawString(listItemRow.count, listItemRow.textX
                    + listItemRow.owner.font.stringWidth(text)
                    + listItemRow.badge.getWidth() + 5, listItemRow.textY - 1
                    + (listItemRow.badge.getHeight() - listItemRow.owner.font.getHeight())
                    / 2, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(5661549);
        graphics.drawString(text, listItemRow.textX, listItemRow.textY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(15002095);
        // Two 1-pixel separator lines sit just below the row, at rowY + rowHeight and one pixel
        // lower, and stop short of the scroll bar.
        graphics.drawLine(0, listItemRow.rowY + listItemRow.rowHeight, listItemRow.rowWidth
                - listItemRow.owner.scrollBarWidth, listItemRow.rowY
                + listItemRow.rowHeight);
        graphics.setColor(16777215);
        graphics.drawLine(0, listItemRow.rowY + listItemRow.rowHeight + 1,
                listItemRow.rowWidth - listItemRow.owner.scrollBarWidth, listItemRow.rowY
                        + listItemRow.rowHeight + 1);
    }
}
