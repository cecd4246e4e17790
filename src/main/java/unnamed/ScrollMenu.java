/*
 * Draws and drives a popup list of MenuItem rows, showing at most maxVisibleRows rows, with scroll
 * arrows when there are more. handleKey moves selectedIndex and scrollOffset, activates an item on
 * fire, select, right or a number key, and closes the menu on back. activate closes menus as
 * needed and calls the item's listener with its id. A top-level menu can show one submenu (type 1)
 * through attachSubMenu; the two menus point at each other through linkedMenu. paint draws the
 * owner first, then the submenu while subOpen is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {

    /**
     * The shared palette is set only by initColors; every color is 0 until that runs.
     */
    private static int bgColor = 0;
    private static int borderColor = 0;
    private static int highlightColor = 0;
    private static int arrowColor = 0;
    private static int selectedTextColor = 0;
    private static int textColor = 0;
    // 1 marks a submenu
    private int type = 0;
    /**
     * x and y come from drawList or setPosition; width and height come from updateSize, and
     * drawList may narrow the width.
     */
    private HitRect bounds = null;
    private Vector items = null;
    /**
     * Index into items of the highlighted row; the key handlers keep it inside the visible window.
     */
    private int selectedIndex;
    private boolean open = false;
    private Screens owner;
    private Font font = TextRenderer.smallFont;
    private int fontHeight = font.getHeight();
    /**
     * Each row is the font height plus 3 pixels above and below the text; for example, a 12-pixel
     * font gives 18-pixel rows and a halfRowHeight of 9.
     */
    private int rowHeight = fontHeight + 6;
    private int halfRowHeight = rowHeight / 2;
    /**
     * On a top-level menu this is the open submenu; on a submenu it is the menu that owns it.
     */
    private ScrollMenu linkedMenu = null;
    /**
     * Set on the owner while its submenu is showing; drawList follows linkedMenu only while this
     * is true.
     */
    public boolean subOpen = false;
    /**
     * Offset of the submenu from this menu's drawn position; set by attachSubMenu and clamped in
     * drawList.
     */
    private int subOffsetX = 0;
    private int subOffsetY = 0;
    /**
     * Reused for each row label and cleared with setLength(0) before each use.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private MenuItem currentItem;
    /**
     * Item last chosen by a key; cleared at the start of each key handled while open.
     */
    private MenuItem activeItem;
    private String text;
    /**
     * Static, so the same window size applies to every menu.
     */
    private static int maxVisibleRows = 11;
    /**
     * Index of the first visible row.
     */
    private int scrollOffset;

    /**
     * Private; the public constructor delegates here and then sets type.
     */
    private ScrollMenu(Screens owner) {
        this.bounds = new HitRect();
        new HitRect();
        new HitRect();

        this.items = new Vector();
        this.owner = owner;
    }

    public ScrollMenu(Screens owner, int type) {
        this(owner);
        this.type = type;
    }

    /**
     * Sets the palette shared by all menus to fixed values.
     */
    public static void initColors(int bgValue, int borderValue, int highlightValue, int arrowValue, int selectedTextValue, int textValue) {
        bgColor = 0x1d7fac;
        borderColor = 0x1d7fac;
        highlightColor = 0x97cbde;
        arrowColor = 0x97cbde;
        selectedTextColor = 0xffffff;
        textColor = 0x97cbde;
    }

    /**
     * Always returns true; size is recomputed so the bounds fit the new label.
     */
    public final boolean addItem(MenuItem item) {
        this.items.addElement(item);
        this.updateSize();
        return true;
    }

    /**
     * An index outside the vector makes setElementAt throw; that is caught and reported as false,
     * and the size is left unchanged.
     */
    public final boolean setItem(MenuItem item, int index) {
        try {
            this.items.setElementAt(item, index);
            this.updateSize();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when the key is consumed. The order matters: back closes even an empty menu, an
     * empty menu then ignores every other key, and only after that are select, number keys and
     * game actions tried.
     */
    public final boolean handleKey(int key) {

        if (!open) {
            return false;
        }
        activeItem = null;

        if (owner.isBackKey(key)) {
            setOpen(false);
            System.gc();
            return true;
        }

        if (items.size() == 0) {
            return false;
        }

        if (owner.isSelectKey(key)) {
            activeItem = (MenuItem) items.elementAt(selectedIndex);
            activate(activeItem);
            return true;
        }

        if (Screens.isNumberKey(key)) {
            switch (key) {
                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                {
                    // Keys 1 to 9 map to rows 0 to 8 and key 0 maps to row 9, matching the (k + 1)
                    // % 10 numbers drawn on the rows; for example, KEY_NUM0 gives (-1 + 10) % 10 =
                    // 9.
                    int index = ((key - Canvas.KEY_NUM0 - 1) + 10) % 10;
                    if (items.size() > index && index >= 0) {
                        selectedIndex = index;
                        // Keeps the chosen row inside the visible window; for example, with
                        // scrollOffset 4, key 3 selects row 2 and scrolls back to offset 2.
                        if (selectedIndex + 1 > scrollOffset + Math.min(items.size(), maxVisibleRows)) {
                            scrollOffset += selectedIndex + 1 - scrollOffset - Math.min(items.size(), maxVisibleRows);
                        } else if (selectedIndex < scrollOffset) {
                            scrollOffset = selectedIndex;
                        }
                        activeItem = (MenuItem) items.elementAt(index);
                        activate(activeItem);
                        return true;
                    }
                    break;
                }
            }
        } else {
            int gameAction = owner.getGameAction(key);
            if (open) {
                switch (gameAction) {
                    default:
                        break;

                    // Up from row 0 wraps to the last row and scrolls to show the last full
                    // window; for example, 15 items give an offset of 15 - 11 = 4.
                    case Canvas.UP:
                        if (selectedIndex > 0) {
                            --selectedIndex;
                            if (selectedIndex < scrollOffset) {
                                --scrollOffset;
                            }
                        } else {
                            selectedIndex = items.size() - 1;
                            scrollOffset = Math.max(0, items.size() - maxVisibleRows);
                        }
                        return true;
                    // Down from the last row wraps to row 0 at the top; otherwise the window
                    // slides down one row when the selection would leave its bottom.
                    case Canvas.DOWN:
                        if (selectedIndex < items.size() - 1) {
                            ++selectedIndex;

                            if (selectedIndex > scrollOffset + maxVisibleRows - 1) {
                                ++scrollOffset;
                            }
                        } else {
                            selectedIndex = 0;
                            scrollOffset = 0;
                        }
                        return true;
                    // Left closes only a submenu; setOpen also clears the owner's subOpen, so the
                    // owner stops drawing it.
                    case Canvas.LEFT:
                        if (type == 1) {
                            setOpen(false);
                            return true;
                        }
                        break;
                    case Canvas.FIRE:
                        activeItem = (MenuItem) items.elementAt(selectedIndex);
                        activate(activeItem);
                        return true;
                    // Right activates only an item that has a submenu; on any other item the key
                    // is not consumed.
                    case Canvas.RIGHT:
                        activeItem = (MenuItem) items.elementAt(selectedIndex);
                        if (activeItem.hasSubMenu()) {
                            activate(activeItem);
                            return true;
                        }
                        break;
                }
            }
        }

        return false;
    }

    /**
     * A disabled item does nothing. A leaf item closes its owner first when this is a submenu,
     * then this menu, and only then runs the listener. An item with a submenu leaves the menus
     * open and only calls its listener.
     */
    private void activate(MenuItem item) {
        if (item.isDisabled()) {
            return;
        }
        if (!item.hasSubMenu()) {
            if (type == 1) {
                this.linkedMenu.setOpen(false);
            }
            this.setOpen(false);
        }
        StateListener listener;
        if ((listener = item.getListener()) != null) {
            listener.onMenuItemSelected(item.getId());
        }
    }

    /**
     * Covers the full screen with a Painter band, then draws this menu and any open submenu from
     * this menu's stored position.
     */
    public final void paint(Graphics graphics) {
        Painter.fillTransparentBand(graphics, 0, 0, Screens.getInstance().getWidth(), Screens.getInstance().getHeight());
        this.drawList(this.bounds.x, this.bounds.y, graphics);
    }

    /**
     * Draws an 8-pixel-wide triangle centered on the menu, with its tip 3 pixels inside the top or
     * bottom edge, within the 12 pixels updateSize reserves for arrows.
     */
    private void drawArrow(boolean up, Graphics graphics) {
        graphics.setColor(arrowColor);
        int centerX = this.bounds.x + this.bounds.width / 2;
        int left = centerX - 4;
        int right = centerX + 4;
        if (up) {
            int top = this.bounds.y + 3;
            int bottom = top + 5;
            graphics.fillTriangle(centerX, top, left - 1, bottom, right, bottom);
        } else {
            int tip = this.bounds.y + this.bounds.height - 1 - 3;
            int base = tip - 4;
            graphics.fillTriangle(centerX, tip, left, base, right, base);
        }

    }

    /**
     * Draws this menu, then follows linkedMenu while subOpen is set, shifting by the submenu
     * offsets, so an open submenu is painted over its owner.
     */
    private void drawList(int x, int y, Graphics graphics) {
        ScrollMenu menu = this;
        do {
            graphics.setFont(menu.font);
            // Moves and resizes when either coordinate differs.
            if (menu.bounds.x != x || menu.bounds.y != y) {
                menu.bounds.x = x;
                menu.bounds.y = y;
                menu.updateSize();
            }

            graphics.getTranslateX();
            graphics.getTranslateY();
            // Narrows the width to reach the screen's right edge instead of moving the menu.
            if (menu.bounds.width + x > menu.owner.getScreenBounds().width) {
                menu.bounds.width = menu.owner.getScreenBounds().width - x;
            }

            // Draws a filled body, an outer border and an inner highlight line one pixel inside
            // it.
            graphics.setColor(bgColor);
            graphics.fillRect(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
            graphics.setColor(borderColor);
            graphics.drawRect(menu.bounds.x, menu.bounds.y, menu.bounds.width - 1, menu.bounds.height - 1);
            graphics.setColor(highlightColor);
            graphics.drawRect(menu.bounds.x + 1, menu.bounds.y + 1, menu.bounds.width - 3, menu.bounds.height - 3);
            if (menu.items.size() > maxVisibleRows) {
                menu.drawArrow(true, graphics);
                menu.drawArrow(false, graphics);
            }

            // Draws rows from scrollOffset up to the end of the window or the list, whichever
            // comes first.
            int end = Math.min(menu.scrollOffset + maxVisibleRows, menu.items.size());

            for (int k = menu.scrollOffset; k < end; ++k) {
                // Row top is 3 pixels inside the frame, plus 6 when arrows take space; for
                // example, with rowHeight 18, offset 2 and k 4 with arrows, it is y + 3 + 36 + 6 =
                // y + 45.
                int rowY = y + 3 + (k - menu.scrollOffset) * menu.rowHeight + (menu.items.size() > maxVisibleRows ? 6 : 0);
                if (k == menu.selectedIndex) {
                    Painter.drawGradientBox(x + 3, rowY, menu.bounds.width - 6, menu.rowHeight, 0x97cbde, 0x97cbde, 1, false, graphics);
                }

                menu.currentItem = null;
                menu.currentItem = (MenuItem) menu.items.elementAt(k);

                // A disabled row gets a line through its middle, spanning the width of the
                // numbered label.
                if (menu.currentItem.isDisabled()) {
                    if (k == menu.selectedIndex) {
                        graphics.setColor(selectedTextColor);
                    } else {
                        graphics.setColor(textColor);
                    }
                    menu.textBuffer.setLength(0);
                    // (k + 1) % 10 numbers the rows 1 to 9 and then 0, so the tenth row shows 0,
                    // matching the number-key mapping.
                    menu.text = menu.textBuffer.append((k + 1) % 10).append(". ").append(menu.currentItem.getLabel()).toString();
                    TextRenderer.drawString(menu.text, x + 10, rowY + 3, Graphics.TOP | Graphics.LEFT, graphics);
                    graphics.drawLine(x + 10, rowY + menu.rowHeight / 2, x + 10 + menu.font.stringWidth(menu.text), rowY + menu.halfRowHeight);
                } else {
                    if (k == menu.selectedIndex) {
                        graphics.setColor(selectedTextColor);
                    } else {
                        graphics.setColor(arrowColor);
                    }

                    menu.textBuffer.setLength(0);
                    // The two sound items show a check mark on whichever one matches
                    // NetworkManager.ringOn: Ringtone when it is on, Mute when it is off. The
                    // labels must match exactly, including the trailing spaces.
                    if (menu.currentItem.getLabel().equals("Ringtone  ")) {
                        if (NetworkManager.ringOn) {
                            TextRenderer.drawString(menu.textBuffer.append(new StringBuffer("√").append((k + 1) % 10).toString()).append(". ").append(menu.currentItem.getLabel()).toString(), x + 10, rowY + 3, Graphics.TOP | Graphics.LEFT, graphics);
                        } else {
                            TextRenderer.drawString(menu.textBuffer.append(new StringBuffer("  ").append((k + 1) % 10).toString()).append(". ").append(menu.currentItem.getLabel()).toString(), x + 10, rowY + 3, Graphics.TOP | Graphics.LEFT, graphics);
                        }
                    } else if (menu.currentItem.getLabel().equals("Mute  ")) {
                        if (NetworkManager.ringOn) {
                            TextRenderer.drawString(menu.textBuffer.append(new StringBuffer("  ").append((k + 1) % 10).toString()).append(". ").append(menu.currentItem.getLabel()).toString(), x + 10, rowY + 3, Graphics.TOP | Graphics.LEFT, graphics);
                        } else {
                            TextRenderer.drawString(menu.textBuffer.append(new StringBuffer("√").append((k + 1) % 10).toString()).append(". ").append(menu.currentItem.getLabel()).toString(), x + 10, rowY + 3, Graphics.TOP | Graphics.LEFT, graphics);
                        }
                    } else {
                        TextRenderer.drawString(menu.textBuffer.append((k + 1) % 10).append(". ").append(menu.currentItem.getLabel()).toString(), x + 10, rowY + 3, Graphics.TOP | Graphics.LEFT, graphics);
                    }
                }

                // Three vertical strokes of 1, 3 and 5 pixels form a small right-pointing triangle
                // on rows that open a submenu.
                if (menu.currentItem.hasSubMenu()) {
                    graphics.drawLine(x + menu.bounds.width - 5, rowY + menu.halfRowHeight, x + menu.bounds.width - 5, rowY + menu.halfRowHeight);
                    graphics.drawLine(x + menu.bounds.width - 6, rowY + menu.halfRowHeight - 1, x + menu.bounds.width - 6, rowY + menu.halfRowHeight + 1);
                    graphics.drawLine(x + menu.bounds.width - 7, rowY + menu.halfRowHeight - 2, x + menu.bounds.width - 7, rowY + menu.halfRowHeight + 2);
                }
            }

            // Stops after this menu unless it has a submenu showing.
            if (!menu.subOpen) {
                return;
            }

            // Moves the submenu left so its right edge stays 2 pixels inside the screen; the
            // minimum of x + 4 below wins when the two conflict.
            if (x + menu.subOffsetX + menu.linkedMenu.bounds.width > menu.owner.getScreenBounds().width - 2) {
                menu.subOffsetX = menu.owner.getScreenBounds().width - 2 - x - menu.linkedMenu.bounds.width;
            }

            if (menu.subOffsetX < x + 4) {
                menu.subOffsetX = x + 4;
            }

            ScrollMenu next = menu.linkedMenu;
            // x and y accumulate, so each submenu is placed relative to its parent's drawn
            // position before the loop draws it.
            x += menu.subOffsetX;
            y += menu.subOffsetY;
            menu = next;
        } while (true);
    }

    public final void setPosition(int x, int y) {
        this.bounds.x = 0;
        this.bounds.y = y;
    }

    public final boolean isOpen() {
        return this.open;
    }

    /**
     * Opening an empty menu is refused. Any real state change resets the selection and scroll, and
     * closing detaches this menu from linkedMenu.
     */
    public final void setOpen(boolean open) {
        if (!open || this.items.size() != 0) {
            if (open != this.open) {
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                this.subOpen = false;
                if (!open) {
                    // A closing submenu also clears its owner's subOpen, so the owner stops
                    // drawing it.
                    if (type == 1) {
                        this.linkedMenu.subOpen = false;
                    }
                    this.linkedMenu = null;
                }

                this.open = open;
            }
        }
    }

    public final int getHeight() {
        return this.bounds.height;
    }

    /**
     * Height is the visible rows times rowHeight, plus 6 for the frame and 12 for arrows when
     * scrolling; for example, 15 items with 18-pixel rows give 11 * 18 + 6 + 12 = 216. Width is
     * the widest numbered label plus 20, and at least 20.
     */
    private void updateSize() {
        this.bounds.height = Math.min(this.items.size(), maxVisibleRows) * this.rowHeight + 6 + (this.items.size() > maxVisibleRows ? 12 : 0);
        this.bounds.width = 20;
        currentItem = null;
        for (int i = 0; i < this.items.size(); ++i) {
            currentItem = (MenuItem) this.items.elementAt(i);
            int labelWidth = this.font.stringWidth((new StringBuffer(String.valueOf((i + 1) % 10))).append(". ").append(currentItem.getLabel()).toString()) + 20;
            if (labelWidth > this.bounds.width) {
                this.bounds.width = labelWidth;
            }
        }

        currentItem = null;
        if (this.items.size() > maxVisibleRows) {
            new HitRect(this.bounds.x, this.bounds.y, this.bounds.width, 8);
            new HitRect(this.bounds.x, this.bounds.y + this.bounds.height - 8, this.bounds.width, 8);
        } else {
            new HitRect();
            new HitRect();
        }
    }

    /**
     * Only a top-level menu can take a submenu (type 1). Both menus point at each other through
     * linkedMenu, and the submenu is aligned with the anchor row and pulled up so it does not pass
     * this menu's bottom.
     */
    public final void attachSubMenu(ScrollMenu subMenu, int itemType) {
        MenuItem anchor;
        currentItem = null;

        // falls back to the last examined item when none has id 1
        for (int i = 0; i < this.items.size(); ++i) {
            this.currentItem = (MenuItem) this.items.elementAt(i);
            if (this.currentItem.getId() == 1) {
                break;
            }
        }
        // anchor is null only when this menu has no items.
        anchor = this.currentItem;

        if (!(this.type == 1) && (subMenu.type == 1 && anchor != null)) {
            this.linkedMenu = subMenu;
            subMenu.linkedMenu = this;
            this.subOffsetX = this.bounds.width - 4;
            // For example, anchor row 3 with 18-pixel rows gives offset 54; a 100-pixel submenu on
            // a 120-pixel menu gives 154 > 120, so the offset is pulled up to 20.
            this.subOffsetY = this.items.indexOf(anchor) * this.rowHeight;
            if (this.subOffsetY + subMenu.bounds.height > this.bounds.height) {
                this.subOffsetY = this.bounds.height - subMenu.bounds.height;
            }

            // Opens the submenu and then marks it as showing, so drawList follows linkedMenu.
            subMenu.setOpen(true);
            this.subOpen = true;
        }
    }
}
