/*
 * Shows a box anchored at a bottom edge over a dimmed screen, either as wrapped text (mode 0, set
 * by showText) or as a selectable list of strings (mode 1, set by showList). showText only stores
 * the text; the first paint wraps it into lines, and later paints reuse them. handleKey moves
 * firstVisible, selectedRow and cursorRow, the same fields paintList uses to choose rows and the
 * highlight, and forwards fire, digit and soft keys to the KeyHandler given at show time. reset
 * clears the content and listener and marks the panel inactive.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupPanel {
    private static int idCounter;
    private Vector items;
    private KeyHandler listener;

    private final Font font;
    private final int fontHeight;
    private final int rowHeight;

    private String pendingText;

    private int mode;

    private Vector rows;

    private Image frameImage;

    private int resultCode;

    private String leftText;
    private String rightText;
    private String titleText;

    private boolean active;

    public int selectedRow;
    public int firstVisible;
    public int cursorRow;
    private int visibleCount;
    private int minVisible;

    public PopupPanel() {
        this.items = null;
        this.font = TextRenderer.defaultFont;
        this.fontHeight = this.font.getHeight();
        // Each row is the font height plus 2 pixels; the same step sizes the title row and the
        // scroll bar geometry.
        this.rowHeight = this.fontHeight + 2;
        this.firstVisible = 0;
        // At most five rows are shown at once, but the box is always sized for at least two.
        this.visibleCount = 5;
        this.minVisible = 2;
        this.active = false;
        this.pendingText = null;
        this.mode = 0;

        // Stays -1 from construction and after reset until a show call stores the caller's code.
        this.resultCode = -1;
        this.frameImage = CommonUtil.loadImage("/tanchu02.png");
    }

    /**
     * Shared by all panels; the counter is returned and then incremented, so the first call yields
     * 0.
     */
    public static final int nextId() {
        return idCounter++;
    }

    /**
     * The popup is laid out upward from bottomY; popupTop is its top edge.
     */
    private void paintList(final int bottomY, final Graphics graphics) {
        // Covers the screen down to the soft-key bar before the box is drawn.
        Painter.fillTransparentBand(graphics, 0, 0, Screens.getInstance().getWidth(),
                Screens.getInstance().getHeight() - Metrics.softKeyBarHeight);
        int rowCount = 0;
        if (this.mode == 1) {
            rowCount = ((this.rows == null) ? 0 : this.rows.size());
        } else if (this.mode == 0) {
            rowCount = ((this.items == null) ? 0 : this.items.size());
        }
        // effectiveVisible is min(5, rowCount) raised to at least 2, and one more row is added for
        // the title, plus 6 pixels of margin. Example: rowHeight 16 and 3 rows give 6 + 16 * 4 =
        // 70, so the box top is bottomY - 70; an empty list still gets 6 + 16 * 3 = 54.
        int visibleRows = Math.min(this.visibleCount, rowCount);
        final int effectiveVisible = Math.max(this.minVisible, visibleRows);
        final int screenWidth = Screens.getInstance().getWidth();
        final int totalHeight = 6 + this.rowHeight * (effectiveVisible + 1);

        final int popupTop = bottomY - totalHeight;
        final int popupLeft = (screenWidth - this.frameImage.getWidth()) / 2;

        int drawY;

        // Without a title, the title band is left undrawn, but its row of height is still reserved
        // above the frame image.
        if (this.titleText != null) {
            Painter.drawGradientBox(popupLeft, popupTop,
                    this.frameImage.getWidth(), rowHeight,
                    6533872, 6397655, 1, false, graphics);
            graphics.setColor(15790320);
            graphics.drawString(this.titleText, 12, popupTop + (this.rowHeight - this.fontHeight) / 2, 0);
        }

        graphics.drawImage(this.frameImage, popupLeft, popupTop + this.rowHeight, 0);
        int textXPosition = 0;
        // Because totalHeight equals rowHeight * (effectiveVisible + 1) + 6, this centres the body
        // with a 3 pixel offset below the title row.
        drawY = popupTop + (totalHeight - this.rowHeight * (effectiveVisible + 1)) / 2 + this.rowHeight;

        if (this.mode == 1) {
            // The selection box is placed by the selected row's offset from firstVisible, so
            // selectedRow must lie within the visible window for it to land on a drawn row.
            Painter.drawBorderBox(5, popupTop + this.rowHeight
                    + 3 + (this.selectedRow - this.firstVisible) * this.rowHeight, screenWidth - 2, this.rowHeight,
                    15058263, 16639113, graphics);
            // Only rows firstVisible to firstVisible + 4 are drawn, cut short at the end of the
            // list.
            for (int i = this.firstVisible; i < rowCount && i < this.firstVisible + this.visibleCount; ++i) {
                final String row = (String) this.rows.elementAt(i);
                graphics.setColor(6118749);
                TextRenderer.drawString(row, 12, drawY + (i - this.firstVisible)
                        * this.rowHeight, Graphics.TOP | Graphics.LEFT, graphics);
            }
        } else if (this.mode == 0) {
            if (rowCount > 0) {
                // A single line is centred inside the frame and pushed down half a row; several
                // lines start at x 12.
                if (rowCount <= 1) {
                    final char[] line = (char[]) this.items.elementAt(0);
                    final int textWidth = this.font.charsWidth(line, 0, line.length);
                    textXPosition = popupLeft + (this.frameImage.getWidth() - textWidth) / 2;
                    drawY += this.rowHeight / 2;
                } else {
                    textXPosition = 12;
                }
            }
            for (int j = this.firstVisible; j < rowCount
                    && j < this.firstVisible + this.visibleCount; ++j) {
                final char[] line = (char[]) this.items.elementAt(j);
                graphics.setColor(6118749);
                TextRenderer.drawChars(line, 0, line.length, textXPosition, drawY
                        + (j - this.firstVisible) * this.rowHeight, Graphics.TOP | Graphics.LEFT, graphics);
            }
        }

        // scroll bar, drawn only when not all rows fit
        final int position = popupTop + this.rowHeight + 3;
        // This equals rowHeight * effectiveVisible, the length of the scroll track.
        final int height = totalHeight - 6 - this.rowHeight;
        final int scrollBarX = popupLeft + this.frameImage.getWidth() - 12 + 3;
        // Returns before drawing when every row fits, when the list is empty, or when firstVisible
        // is out of range; the later divisions by rowCount therefore never see zero.
        if (this.firstVisible < 0 || this.firstVisible > rowCount - 1 || this.visibleCount >= rowCount) {
            return;
        }
        graphics.setColor(15987699);
        graphics.fillRect(scrollBarX, position, 4, height);
        // Thumb length is the visible share of the track, at least 8 pixels, and its offset is
        // firstVisible's share. Example: a track of 80 with 20 rows and 5 visible gives a 20 pixel
        // thumb that moves 4 pixels per row scrolled.
        int scrollBarHeight = this.visibleCount * height / rowCount;

        if(scrollBarHeight < 8) {
            scrollBarHeight = 8;
        }

        final int scrollBarY = position + this.firstVisible * height / rowCount;
        graphics.setColor(30644);
        graphics.fillRect(scrollBarX, scrollBarY, 4, scrollBarHeight);
        graphics.setColor(15987699);
        graphics.drawRect(scrollBarX, scrollBarY, 3, scrollBarHeight - 1);
    }

    public final void paint(final int bottomY, final Graphics graphics) {
        graphics.setFont(this.font);
        // Wrapping happens once: the text is split to the screen width less 24 pixels and the side
        // margin, and pendingText is cleared so later paints reuse items.
        if (this.pendingText != null && this.items == null) {
            if (this.pendingText == null) {
                this.items = new Vector();
            }else {
                this.items = TextWrapper.wrap(this.pendingText, this.font, Screens.getInstance().getWidth() - 24
                            - Metrics.sideMargin);
                this.pendingText = null;
            }
        }
        this.paintList(bottomY, graphics);
        graphics.setFont(TextRenderer.defaultFont);
    }

    public final void handleKey(final int keyCode) {
        final int size = (this.rows == null) ? 0 : this.rows.size();
        final int gameAction = Screens.getInstance().getGameAction(keyCode);
        // In list mode, moving up from the first row wraps to the last row
        // and scrolls to show the last five.
        if (gameAction == Canvas.UP) {
            if (this.mode == 1) {
                if (this.firstVisible > 0) {
                    --this.firstVisible;
                }
                if (this.selectedRow > 0) {
                    --this.selectedRow;
                }
                // Example with 8 rows and cursorRow 0: firstVisible becomes 3 and selectedRow 7,
                // then cursorRow follows selectedRow to 7.
                if (this.cursorRow <= 0) {
                    this.firstVisible = Math.max(0, size - 5);
                    this.selectedRow = size - 1;
                }
                if (this.cursorRow < 0) {
                    this.cursorRow = 0;
                } else {
                    this.cursorRow = this.selectedRow;
                }
            } else {
                if (this.items != null) {
                    this.items.size();
                }
                // In text mode, up only scrolls, stopping at the first line.
                if (this.firstVisible > 0) {
                    --this.firstVisible;
                }
            }
        } else if (gameAction == Canvas.DOWN) {
            // In list mode, moving past the last row wraps back to the top.
            if (this.mode == 1) {
                // firstVisible advances only while some row lies below the window, so the last
                // page stays in view.
                if (this.firstVisible + this.visibleCount < size) {
                    ++this.firstVisible;
                }
                ++this.selectedRow;
                if (this.firstVisible <= 54) {
                    this.cursorRow = this.selectedRow;
                } else {
                    this.cursorRow = this.firstVisible;
                }
                // Stepping past the last row wraps to the top. Example with 3 rows: from
                // selectedRow 2 the step gives 3, which is above size - 1, so the window and
                // selection return to 0.
                if (this.cursorRow > size - 1) {
                    this.firstVisible = 0;
                    this.selectedRow = 0;
                }
            } else if (this.mode == 0) {
                final int itemCount = (this.items == null) ? 0 : this.items.size();
                // Text mode scrolls down until the last line is the bottom visible one.
                if (this.firstVisible + this.visibleCount < itemCount) {
                    ++this.firstVisible;
                }
            }
        } else if (gameAction == Canvas.FIRE) {
            if (this.listener != null) {
                this.listener.onFireKey();
            }
        } else if (keyCode >= Canvas.KEY_NUM2 && keyCode <= Canvas.KEY_NUM9 && this.listener != null) {
            this.listener.onNumberKey(keyCode);
        }
        // Soft keys are checked independently of the game-action branch; a select key that
        // already came through as FIRE is not reported again.
        if (this.listener != null) {
            if (Screens.getInstance().isLeftSoftKey(keyCode)) {
                this.listener.onLeftSoftKey();
            } else if (Screens.getInstance().isRightSoftKey(keyCode)) {
                this.listener.onRightSoftKey();
            } else if (gameAction != Canvas.FIRE && Screens.getInstance().isFireKey(keyCode)) {
                this.listener.onFireKey();
            }
        }
    }

    public final void showText(final String titleText, final String pendingText,
            final String leftText, final String rightText, final int resultCode,
            final KeyHandler listener) {
        this.resultCode = resultCode;
        this.mode = 0;
        this.listener = listener;
        this.pendingText = pendingText;
        // Clearing items makes the next paint wrap the new text.
        this.items = null;
        this.firstVisible = 0;
        this.leftText = leftText;
        this.rightText = rightText;
        this.active = true;
        this.titleText = titleText;
    }

    /**
     * Unlike showText, this keeps firstVisible, selectedRow and cursorRow from earlier use;
     * resetCounters sets all three to 0.
     */
    public final void showList(final String titleText, final Vector rows,
            final String leftText, final String rightText, final int resultCode,
            final KeyHandler listener) {
        this.resultCode = resultCode;
        this.rows = rows;
        this.mode = 1;
        this.listener = listener;
        this.leftText = leftText;
        this.rightText = rightText;
        this.active = true;
        this.titleText = titleText;
    }

    /**
     * Leaves the mode, the soft-key labels, selectedRow and cursorRow as they were.
     */
    public final void reset() {
        this.items = null;
        this.listener = null;
        this.active = false;
        this.pendingText = null;
        this.firstVisible = 0;
        this.titleText = null;
        this.rows = null;
        this.resultCode = -1;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final String getLeftText() {
        // A missing label is reported as an empty string, so it can be drawn without a null check.
        if (this.leftText == null) {
            return "";
        }
        return this.leftText;
    }

    public final String getRightText() {
        if (this.rightText == null) {
            return "";
        }
        return this.rightText;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void resetCounters() {
        this.selectedRow = 0;
        this.firstVisible = 0;
        this.cursorRow = 0;
    }

}
