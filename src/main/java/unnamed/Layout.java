package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Layout {

    /**
     * Row height is the default font height plus 4 pixels.
     */
    public static final int ROW_HEIGHT = TextRenderer.defaultFont.getHeight() + 4;

    public Layout() {
    }

    public static void drawScrollBar(int offset, int total, int rows, int x, int y, int height, Graphics graphics) {
        // No bar is drawn when offset is out of range or every row fits. Excluding total==1 also
        // keeps total-1 below from being zero.
        if (offset < 0 || offset > total - 1 || total == 1 || total <= rows) {
            return;
        }
        graphics.setColor(0xeeeef6);
        graphics.fillRect(x, y, 5, height);//填充滚动条背景
        graphics.setColor(255);//蓝色画边框
        graphics.drawLine(x, y, x, y + height - 1);
        // The thumb height is height/total clamped to 14..42. Height 200 with 10 items gives 20.
        int barH = height / total;
        if (barH < 14) {
            barH = 14;
        } else if (barH > 42) {
            barH = 42;
        }
        // The thumb sits at the top for offset 0 and at the bottom for offset total-1.
        int barY = y + ((height - barH) * offset) / (total - 1);//滚动条

        graphics.setColor(255);
        graphics.fillRect(x + 1, barY, 3, barH);
        graphics.setColor(16777215);
        int gripY = barY + (barH - 8) / 2;
        int gripX = x + 2;
        graphics.drawLine(gripX, gripY, gripX, gripY);
        graphics.drawLine(gripX, gripY + 2, gripX, gripY + 2);
        graphics.drawLine(gripX, gripY + 4, gripX, gripY + 4);
        graphics.drawLine(gripX, gripY + 6, gripX, gripY + 6);
    }
}
