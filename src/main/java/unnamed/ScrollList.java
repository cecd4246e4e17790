/*
 * Draws a vertical list of ListItemRow entries with a selection highlight and a thin scroll thumb,
 * and moves the selection with the phone's keys. addItem fixes the row height, visible range and
 * thumb size from the first row. handleKey and updateThumb change selectedIndex, scrollOffset and
 * thumbPos, and paintItems places and draws rows from those values. The rows must all have the
 * height of the first one, because every position is computed as index times itemHeight. Example
 * used below: originY 40, itemHeight 20 and 8 visible rows give a visible range of 160 and a
 * bottomLimit of 200.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * 可滚动的菜单条目显示
 */

public class ScrollList {

    /**
     * The rail is drawn scrollBarWidth pixels wide at the right edge, and the thumb inside it is
     * thumbWidth wide.
     */
    protected int scrollBarWidth;

    private int thumbWidth;

    private int width;

    /** 上方位置 */
    private int originY;

    /** 每条目高度 */
    private int itemHeight;

    /**
     * Thumb length in pixels, recomputed by addItem from the ratio of visible height to total list
     * height.
     */
    private int thumbSize;

    /** 可见区域高度 */
    private int scrollRange;

    /**
     * Y just below the last fully visible row; a row is drawn only if its bottom is at or above
     * this line.
     */
    private int bottomLimit;

    /**
     * Vertical shift applied to every row: 0 at the top, and a negative multiple of itemHeight
     * after scrolling down.
     */
    private int scrollOffset;

    /**
     * Y of the thumb's top edge; it starts at originY and moves in proportion to how far the list
     * has scrolled.
     */
    private int thumbPos;

    private int thumbLimit;

    /** 选择的序号 */
    public int selectedIndex;

    /** 可见数量 */
    int visibleCount;

    Font font;

    ItemList items;

    Image dotNormal;

    Image dotFocus;

    Image dotHover;

    /**
     * Set once the rows stop fitting in the visible range; only then is the scroll bar drawn.
     */
    private boolean scrollable;

    /**
     * Shows 8 rows by default and starts with the first row selected and the thumb at the top. The
     * three dot images are given to every row that addItem creates.
     */
    public ScrollList(int originY) {
        selectedIndex = 0;

        visibleCount = 8;

        font = TextRenderer.defaultFont;

        items = new ItemList();

        width = Screens.getInstance().getWidth();

        thumbSize = 0;

        thumbPos = 0;

        thumbLimit = 0;

        scrollBarWidth = 4;

        thumbWidth = 2;

        scrollable = false;

        this.originY = originY;

        thumbPos = this.originY;

            dotNormal = CommonUtil.loadImage("/piont1.png");

            dotFocus = CommonUtil.loadImage("/piont3.png");

            dotHover = CommonUtil.loadImage("/piont2.png");

    }

    /**
     * Scrolls so that the selected row is the last visible one, using the same thumb formula as
     * handleKey. Example: selected 9 with 8 visible and itemHeight 20 gives rowsPastPage 1 and
     * scrollOffset -40. With 10 rows the thumb is then at 40 + (160-116)*40/(200-160) = 84.
     */
    public final void updateThumb() {
        int rowsPastPage = selectedIndex - visibleCount;

        if (rowsPastPage < 0)// 选择条目在可见范围内，不需要滚动，直接返回
            return;

        scrollOffset = -(itemHeight * (rowsPastPage + 1)); // 上移整个列表

        thumbPos = originY
                + (scrollRange - thumbSize) * Math.abs(scrollOffset)
                / (items.size() * itemHeight - scrollRange);
    }

    /**
     * The first row fixes itemHeight, bottomLimit and scrollRange; later rows are assumed to be
     * the same height.
     */
    final void addItem(String header, String content) {
        ListItemRow item = new ListItemRow(this, header, content,
                dotNormal, dotFocus, dotHover);

        if (itemHeight == 0)
            itemHeight = ListItemRow.getRowHeight(item);

        // With originY 40, itemHeight 20 and 8 visible rows, bottomLimit becomes 200 and
        // scrollRange 160.
        if (bottomLimit == 0) {
            bottomLimit = this.originY + (visibleCount)
                    * ((itemHeight));
            scrollRange = visibleCount
                    * itemHeight;
        }

        items.add(item);

        // Becomes true once the total height is greater than the visible range, for example at the
        // 9th row of height 20 (180 > 160).
        if(!scrollable){
            if(items.size() * itemHeight > scrollRange){
                scrollable = true;
            }
        }

        // One extra itemHeight is added to the divisor. Example: 10 rows give 160*160/(200+20) =
        // 116 px.
        thumbSize = scrollRange * scrollRange / (items.size() * itemHeight + itemHeight);
    }

    /**
     * Each row's y is recomputed from its index and scrollOffset on every paint, so changing
     * scrollOffset alone scrolls the list.
     */
    final void paintItems(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            ListItemRow item = (ListItemRow) items.get(i);

            if (selectedIndex == i)
                item.setHighlighted(true);
            else
                item.setHighlighted(false);

            item.setY(originY + i * ListItemRow.getRowHeight(item)
                    + scrollOffset);

            // Only rows lying fully between originY and bottomLimit are drawn; partly hidden rows
            // are skipped, not clipped.
            if (ListItemRow.getRowY(item) + (itemHeight)  <= bottomLimit
                    && ListItemRow.getRowY(item)  >= originY)
                ListItemRow.drawRow(item, g);
        }

        if (scrollable) {
            int rightRailY = originY + 2;

            g.setColor(16119800);
            g.fillRect(width - 1 - scrollBarWidth, rightRailY, scrollBarWidth,
                    0);

            g.setColor(3441860);
            g.fillRect(width - scrollBarWidth, thumbPos, thumbWidth, thumbSize);
        }
    }

    /**
     * Keys: UP and DOWN move one row and wrap around at the ends, 1 and 4 page up and down, and 3
     * and 6 jump to the first and last row. After each move scrollOffset keeps the selection
     * inside the visible range.
     */
    final void handleKey(int keyCode) {
        if (keyCode == Canvas.UP) {
            if (selectedIndex > 0) {
                selectedIndex--;
                // Scrolls back one row once the newly selected row would start above originY.
                if (originY + selectedIndex * itemHeight
                        + scrollOffset < originY)
                    scrollOffset += itemHeight;
            } else {
                // UP on the first row wraps to the last row and, if the list is longer than a
                // page, scrolls to show the final page. Example: 10 rows with 8 visible gives
                // -(10-8)*20 = -40.
                selectedIndex = items.size() - 1;
                if (items.size() > visibleCount) {
                    scrollOffset = -(items.size() - 1 - visibleCount + 1)
                            * itemHeight;
                }
            }

            // When the rows exactly fill the visible range, the divisor is 0. The
            // ArithmeticException is swallowed and thumbPos keeps its last value.
            try {
                thumbPos = originY
                        + (scrollRange - thumbSize) * Math.abs(scrollOffset)
                        / (items.size() * itemHeight - scrollRange);
            } catch (Exception e) {
            }

            return;
        } else
            if (keyCode == Canvas.DOWN) {
                if (selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    // Scrolls down one row when the bottom of the newly selected row would pass
                    // bottomLimit.
                    if (originY + selectedIndex * (itemHeight) + (scrollOffset)
                            + (itemHeight) > bottomLimit)
                        scrollOffset -= itemHeight;
                } else {
                    // DOWN on the last row wraps to the top and resets the scroll.
                    selectedIndex = 0;
                    if (items.size() > visibleCount) {
                        scrollOffset = 0;
                        thumbPos = originY;
                    }
                }

                try {
                    thumbPos = originY
                            + (scrollRange - thumbSize) * Math.abs(scrollOffset)
                            / (items.size() * itemHeight - scrollRange);
                } catch (Exception e) {
                }

                return;
            } else
                if (keyCode == Canvas.KEY_NUM1) { // page up
                    // Page up. Example with 8 visible rows: from index 12, 12-8 = 4 is on the
                    // first page, so the list jumps to the top; from index 20 the selection moves
                    // to 12.
                    if (selectedIndex - visibleCount >= 0) {
                        if (selectedIndex - visibleCount < visibleCount) {
                            // is in first page
                            selectedIndex = 0;
                            scrollOffset = 0;
                            thumbPos = originY;

                            return;
                        }

                        selectedIndex -= visibleCount;

                        // The list scrolls a whole page up only when the new selection is above
                        // the visible area.
                        if (originY + selectedIndex * (itemHeight)
                                + (scrollOffset) < originY)
                            scrollOffset += (itemHeight)
                                    * visibleCount;

                        thumbPos = originY
                                + (((visibleCount * (itemHeight)) - ((thumbSize))))
                                * (Math.abs(scrollOffset))
                                / ((items.size() * (itemHeight)) - scrollRange);

                        return;
                    } else
                        if (selectedIndex != 0) { // to begin
                            // From an index below visibleCount (but not 0), page up goes straight
                            // to the first row.
                            selectedIndex = 0;
                            scrollOffset = 0;
                            thumbPos = originY;
                            return;
                        }
                } else
                    if (keyCode == Canvas.KEY_NUM4) { // page down
                        // Page down. If fewer than a page of rows would remain after moving, it
                        // jumps to the last row. Example: 20 rows with 8 visible from index 5,
                        // 19-13 = 6 < 8, so index 19 is selected.
                        if (selectedIndex + visibleCount <= items.size() - 1) {
                            if ((items.size() - 1)
                                    - (selectedIndex + visibleCount) < visibleCount) {
                                selectedIndex = items.size() - 1;

                                // This offset shows exactly the last visibleCount rows. For 20
                                // rows of height 20 with 8 visible, it is -(20-8)*20 = -240.
                                scrollOffset = -(items.size() - 1 - visibleCount + 1)
                                        * (itemHeight);

                                thumbPos = originY
                                        + (((visibleCount * (itemHeight)) - ((thumbSize))))
                                        * (Math.abs(scrollOffset))
                                        / ((items.size() * (itemHeight)) - scrollRange);

                                return;
                            }

                            selectedIndex += visibleCount;

                            // Scrolls a page when the row after the new selection would end past
                            // bottomLimit.
                            if (originY + selectedIndex * (itemHeight) + 2
                                    * (itemHeight) + scrollOffset > bottomLimit)
                                scrollOffset -= (itemHeight)
                                        * visibleCount;

                            thumbPos = originY
                                    + (((visibleCount * (itemHeight)) - ((thumbSize))))
                                    * (Math.abs(scrollOffset))
                                    / ((items.size() * (itemHeight)) - scrollRange);
                            return;
                        } else
                            if (selectedIndex != items.size() - 1) {
                                selectedIndex = items.size() - 1;

                                if (items.size() > visibleCount) {
                                    scrollOffset = -(items.size() - 1 - visibleCount + 1)
                                            * (itemHeight);

                                    thumbPos = originY
                                            + (((visibleCount * (itemHeight)) - (thumbSize)))
                                            * (Math.abs(scrollOffset))
                                            / ((items.size() * (itemHeight)) - scrollRange);
                                }

                                return;
                            }
                    } else
                        if (keyCode == Canvas.KEY_NUM3) { // top
                            selectedIndex = 0;
                            scrollOffset = 0;
                            thumbPos = originY;

                            return;
                        } else
                            if (keyCode == Canvas.KEY_NUM6) { // bottom
                                selectedIndex = items.size() - 1;

                                if (items.size() > visibleCount) {
                                    scrollOffset = -(items.size() - 1 - visibleCount + 1)
                                            * (itemHeight);

                                    // At the bottom, the thumb is placed so that its lower end
                                    // touches bottomLimit, with no formula needed.
                                    thumbPos = bottomLimit - thumbSize;
                                }

                                return;
                            }
    }

    /**
     * Leaves every field at its Java default, so items is null and visibleCount is 0. Only the
     * static decodeUtf8 is independent of this state.
     */
    public ScrollList() {
    }

    /**
     * Returns null for null input or when UTF-8 is unsupported. NetworkManager turns that null
     * into an empty string.
     */
    public static String decodeUtf8(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            return new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
