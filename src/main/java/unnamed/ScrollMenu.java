package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Popup list menu showing at most maxVisibleRows rows, with a scroll window and an optional
 * chained submenu drawn beside it.
 */
public final class ScrollMenu {

    private static int bgColor = 0;
    private static int borderColor = 0;
    private static int highlightColor = 0;
    private static int arrowColor = 0;
    private static int selectedTextColor = 0;
    private static int textColor = 0;
    // 1 marks a submenu
    private int type = 0;
    private HitRect bounds = null;
    private Vector items = null;
    private int selectedIndex;
    private boolean open = false;
    private Screens owner;
    private Font font = TextRenderer.smallFont;
    private int fontHeight = font.getHeight();
    private int rowHeight = fontHeight + 6;
    private int halfRowHeight = rowHeight / 2;
    private ScrollMenu parent = null;
    public boolean subOpen = false;
    private int subOffsetX = 0;
    private int subOffsetY = 0;
    private StringBuffer textBuffer = new StringBuffer();
    private MenuItem currentItem;
    private MenuItem activeItem;
    private String text;
    private static int maxVisibleRows = 11;
    private int scrollOffset;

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
     * The arguments are ignored; the six colors are always set to the fixed values below.
     */
    public static void initColors(int bgValue, int borderValue, int highlightValue, int arrowValue, int selectedTextValue, int textValue) {
        bgColor = 0x1d7fac;
        borderColor = 0x1d7fac;
        highlightColor = 0x97cbde;
        arrowColor = 0x97cbde;
        selectedTextColor = 0xffffff;
        textColor = 0x97cbde;
    }

    public final boolean addItem(MenuItem item) {
        this.items.addElement(item);
        this.updateSize();
        return true;
    }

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
     * Returns true only when the key was consumed; a closed menu consumes nothing, and back or
     * cancel closes it even when it has no items.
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
                case 48://'0'
                case 49://'1'
                case 50://'2'
                case 51://'3'
                case 52://'4'
                case 53://'5'
                case 54://'6'
                case 55://'7'
                case 56://'8'
                case 57://'9'
                {
                    // Maps keys '1'..'9' to indexes 0..8 and '0' to index 9, matching the "(k + 1)
                    // % 10" numbering drawn on each row; e.g. '0' gives (-1 + 10) % 10 = 9.
                    int index = ((key - 48 - 1) + 10) % 10;
                    if (items.size() > index && index >= 0) {
                        selectedIndex = index;
                        // Scrolls just far enough that the chosen row is the last visible one;
                        // e.g. 15 items, offset 0, index 12 gives offset 12 + 1 - 0 - 11 = 2.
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

                    // Moving up from the first row wraps to the last item and scrolls so the final
                    // page is shown.
                    case 1:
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
                    // Moving down past the last row wraps to the top and resets the scroll.
                    case 6:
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
                    // Left only closes a submenu (type 1); in a top-level menu the key is not
                    // consumed.
                    case 2:
                        if (type == 1) {
                            setOpen(false);
                            return true;
                        }
                        break;
                    // Fire activates the selected item, whether or not it has a submenu.
                    case 8:
                        activeItem = (MenuItem) items.elementAt(selectedIndex);
                        activate(activeItem);
                        return true;
                    // Right activates only items that open a submenu, so it cannot trigger a plain
                    // action.
                    case 5:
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
     * Disabled items do nothing. A leaf item closes this menu, and its parent first when this is a
     * submenu, before the listener runs, so the listener sees the menus already closed.
     */
    private void activate(MenuItem item) {
        if (item.isDisabled()) {
            return;
        }
        if (!item.hasSubMenu()) {
            if (type == 1) {
                this.parent.setOpen(false);
            }
            this.setOpen(false);
        }
        StateListener sl;
        if ((sl = item.getListener()) != null) {
            sl.onStateChanged(item.getId());
        }
    }

    public final void paint(Graphics graphics) {
        Painter.fillTransparentBand(graphics, 0, 0, Screens.getInstance().getWidth(), Screens.getInstance().getHeight());
        this.drawList(this.bounds.x, this.bounds.y, graphics);
    }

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
     * Draws this menu, then follows the parent link while subOpen is set, shifting by the submenu
     * offsets, so an open submenu is painted over its owner.
     */
    private void drawList(int x, int y, Graphics graphics) {
        ScrollMenu subMenu = this;
        do {
            graphics.setFont(subMenu.font);
            // Moves and resizes when either coordinate differs.
            if (subMenu.bounds.x != x || subMenu.bounds.y != y) {
                subMenu.bounds.x = x;
                subMenu.bounds.y = y;
                subMenu.updateSize();
            }

            graphics.getTranslateX();
            graphics.getTranslateY();
            // Clips the width to the right screen edge; updateSize will restore the full width on
            // the next resize.
            if (subMenu.bounds.width + x > subMenu.owner.getScreenBounds().width) {
                subMenu.bounds.width = subMenu.owner.getScreenBounds().width - x;
            }

            graphics.setColor(bgColor);
            graphics.fillRect(subMenu.bounds.x, subMenu.bounds.y, subMenu.bounds.width, subMenu.bounds.height);
            graphics.setColor(borderColor);
            graphics.drawRect(subMenu.bounds.x, subMenu.bounds.y, subMenu.bounds.width - 1, subMenu.bounds.height - 1);
            graphics.setColor(highlightColor);
            graphics.drawRect(subMenu.bounds.x + 1, subMenu.bounds.y + 1, subMenu.bounds.width - 3, subMenu.bounds.height - 3);
            if (subMenu.items.size() > maxVisibleRows) {
                subMenu.drawArrow(true, graphics);
                subMenu.drawArrow(false, graphics);
            }

            int i = Math.min(subMenu.scrollOffset + maxVisibleRows, subMenu.items.size());

            for (int k = subMenu.scrollOffset; k < i; ++k) {
                // Rows start 3 px below the top, plus 6 px more when arrows are drawn, which
                // leaves room for the up arrow.
                int rowY = y + 3 + (k - subMenu.scrollOffset) * subMenu.rowHeight + (subMenu.items.size() > maxVisibleRows ? 6 : 0);
                if (k == subMenu.selectedIndex) {
                    Painter.drawGradientBox(x + 3, rowY, subMenu.bounds.width - 6, subMenu.rowHeight, 0x97cbde, 0x97cbde, 1, false, graphics);
                }

                subMenu.currentItem = null;
                subMenu.currentItem = (MenuItem) subMenu.items.elementAt(k);

                if (subMenu.currentItem.isDisabled()) {
                    if (k == subMenu.selectedIndex) {
                        graphics.setColor(selectedTextColor);
                    } else {
                        graphics.setColor(textColor);
                    }
                    subMenu.textBuffer.setLength(0);
                    // Labels are numbered 1..9 then 0, matching the number-key shortcuts.
                    subMenu.text = subMenu.textBuffer.append((k + 1) % 10).append(". ").append(subMenu.currentItem.getLabel()).toString();
                    TextRenderer.drawString(subMenu.text, x + 10, rowY + 3, 20, graphics);
                    graphics.drawLine(x + 10, rowY + subMenu.rowHeight / 2, x + 10 + subMenu.font.stringWidth(subMenu.text), rowY + subMenu.halfRowHeight);
                } else {
                    if (k == subMenu.selectedIndex) {
                        graphics.setColor(selectedTextColor);
                    } else {
                        graphics.setColor(arrowColor);
                    }

                    subMenu.textBuffer.setLength(0);
                    // These two labels show a check mark that depends on the sound setting, so
                    // Ringtone and Mute always show opposite states.
                    if (subMenu.currentItem.getLabel().equals("Ringtone  ")) {
                        if (NetworkManager.ringOn) {
                            TextRenderer.drawString(subMenu.textBuffer.append(new StringBuffer("√").append((k + 1) % 10).toString()).append(". ").append(subMenu.currentItem.getLabel()).toString(), x + 10, rowY + 3, 20, graphics);
                        } else {
                            TextRenderer.drawString(subMenu.textBuffer.append(new StringBuffer("  ").append((k + 1) % 10).toString()).append(". ").append(subMenu.currentItem.getLabel()).toString(), x + 10, rowY + 3, 20, graphics);
                        }
                    } else if (subMenu.currentItem.getLabel().equals("Mute  ")) {
                        if (NetworkManager.ringOn) {
                            TextRenderer.drawString(subMenu.textBuffer.append(new StringBuffer("  ").append((k + 1) % 10).toString()).append(". ").append(subMenu.currentItem.getLabel()).toString(), x + 10, rowY + 3, 20, graphics);
                        } else {
                            TextRenderer.drawString(subMenu.textBuffer.append(new StringBuffer("√").append((k + 1) % 10).toString()).append(". ").append(subMenu.currentItem.getLabel()).toString(), x + 10, rowY + 3, 20, graphics);
                        }
                    } else {
                        TextRenderer.drawString(subMenu.textBuffer.append((k + 1) % 10).append(". ").append(subMenu.currentItem.getLabel()).toString(), x + 10, rowY + 3, 20, graphics);
                    }
                }

                if (subMenu.currentItem.hasSubMenu()) {
                    graphics.drawLine(x + subMenu.bounds.width - 5, rowY + subMenu.halfRowHeight, x + subMenu.bounds.width - 5, rowY + subMenu.halfRowHeight);
                    graphics.drawLine(x + subMenu.bounds.width - 6, rowY + subMenu.halfRowHeight - 1, x + subMenu.bounds.width - 6, rowY + subMenu.halfRowHeight + 1);
                    graphics.drawLine(x + subMenu.bounds.width - 7, rowY + subMenu.halfRowHeight - 2, x + subMenu.bounds.width - 7, rowY + subMenu.halfRowHeight + 2);
                }
            }

            if (!subMenu.subOpen) {
                return;
            }

            // Keeps the submenu at least 2 px inside the right edge, but never closer than 4 px to
            // the left of its owner's x.
            if (x + subMenu.subOffsetX + subMenu.parent.bounds.width > subMenu.owner.getScreenBounds().width - 2) {
                subMenu.subOffsetX = subMenu.owner.getScreenBounds().width - 2 - x - subMenu.parent.bounds.width;
            }

            if (subMenu.subOffsetX < x + 4) {
                subMenu.subOffsetX = x + 4;
            }

            ScrollMenu next = subMenu.parent;
            x += subMenu.subOffsetX;
            y += subMenu.subOffsetY;
            subMenu = next;
        } while (true);
    }

    /**
     * The x argument is ignored; the menu is always placed at the left edge.
     */
    public final void setPosition(int x, int y) {
        this.bounds.x = 0;
        this.bounds.y = y;
    }

    public final boolean isOpen() {
        return this.open;
    }

    /**
     * Opening an empty menu is refused. Any real state change resets the selection and scroll, and
     * closing detaches this menu from its parent link.
     */
    public final void setOpen(boolean open) {
        if (!open || this.items.size() != 0) {
            if (open != this.open) {
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                this.subOpen = false;
                if (!open) {
                    if (type == 1) {
                        this.parent.subOpen = false;
                    }
                    this.parent = null;
                }

                this.open = open;
            }
        }
    }

    public final int getHeight2() {
        return this.bounds.height;
    }

    private void updateSize() {
        // Height is the visible row count times rowHeight plus a 6 px border, plus 12 px for
        // arrows when scrolling; e.g. a font height of 12 gives rowHeight 18, so 3 items give 3 *
        // 18 + 6 = 60.
        this.bounds.height = Math.min(this.items.size(), maxVisibleRows) * this.rowHeight + 6 + (this.items.size() > maxVisibleRows ? 12 : 0);
        this.bounds.width = 20;
        currentItem = null;
        for (int i = 0; i < this.items.size(); ++i) {
            currentItem = (MenuItem) this.items.elementAt(i);
            // Width is the widest numbered label plus 20 px, with 20 px as the minimum.
            int label = this.font.stringWidth((new StringBuffer(String.valueOf((i + 1) % 10))).append(". ").append(currentItem.getLabel()).toString()) + 20;
            if (label > this.bounds.width) {
                this.bounds.width = label;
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
     * parent, and the submenu is aligned with the anchor row and pulled up so it does not pass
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
        anchor = this.currentItem;

        if (!(this.type == 1) && (subMenu.type == 1 && anchor != null)) {
            this.parent = subMenu;
            subMenu.parent = this;
            this.subOffsetX = this.bounds.width - 4;
            this.subOffsetY = this.items.indexOf(anchor) * this.rowHeight;
            if (this.subOffsetY + subMenu.bounds.height > this.bounds.height) {
                this.subOffsetY = this.bounds.height - subMenu.bounds.height;
            }

            subMenu.setOpen(true);
            this.subOpen = true;
        }
    }
}
