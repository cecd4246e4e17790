/*
 * Static drawing helpers for LCDUI Graphics: a one-pixel bordered box with open corners, a
 * translucent dark overlay drawn from a cached pixel buffer, and a vertical colour gradient
 * clipped to its box. savedClip and shadePixels are static buffers shared by all calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter
{

    private static final HitRect savedClip = new HitRect();
    private static int shadePixels[] = null;

    public Painter()
    {
    }

    /**
     * Each border line stops one pixel short of both ends, so the four corner pixels are left
     * unpainted.
     */
    public static void drawBorderBox(int x, int y, int w, int h, int borderColor, int fillColor, Graphics graphics)
    {
        graphics.setColor(fillColor);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);//填充内部
        graphics.setColor(borderColor);
        graphics.drawLine(x + 1, y, (x + w) - 2, y);//水平向右画直线  top
        graphics.drawLine(x + 1, (y + h) - 1, (x + w) - 2, (y + h) - 1);//bottom
        graphics.drawLine(x, y + 1, x, (y + h) - 2);//left
        graphics.drawLine((x + w) - 1, y + 1, (x + w) - 1, (y + h) - 2);//right
    }

    public static void fillTransparentBand(Graphics graphics, int x, int y, int w, int h)
    {
        if(shadePixels == null)
        {
            // Built on first use: 6400 pixels of 0x50000000, black with alpha 0x50, which drawRGB
            // blends over the target because processAlpha is true.
            shadePixels = new int[80 * 80];
            for(int l = 0; l < shadePixels.length; l++)
            {
                shadePixels[l] = 0x50000000;
            }

        }
        if(w <= 0 || h <= 0)
        {
            return;
        }
        //总是从(0, 0)开始绘制
        if(w * h < shadePixels.length)
        {
            graphics.drawRGB(shadePixels, 0, w, 0, 0, w, h, true);
            return;
        }
        // Larger areas are drawn in strips of full rows that fit the buffer. Example: w 240 and h
        // 320 give 6400 / 240 = 26 rows per strip, 12 full strips covering 312 rows, and a rest of
        // 8.
        int rowsPerChunk = shadePixels.length / w;
        int chunks = h / rowsPerChunk;
        int rest = h - chunks * rowsPerChunk;
        for(int c = 0; c < chunks; c++)
        {
            graphics.drawRGB(shadePixels, 0, w, 0, 0 + c * rowsPerChunk, w, rowsPerChunk, true);
        }

        if(rest > 0)
        {
            graphics.drawRGB(shadePixels, 0, w, 0, 0 + chunks * rowsPerChunk, w, rest, true);
        }
    }

    public static void drawGradientBox(int x, int y, int w, int h, int topColor, int bottomColor, int band3, boolean flag, Graphics graphics)
    {
        // The caller's clip is saved here and restored through TextWrapper.restoreClip once the
        // rows are drawn.
        savedClip.set(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setClip(x, y, w, h);
        for(int row = 0; row < h; row++)
        {
            // Each channel is a linear mix weighted by row. Row 0 is topColor, and the last row,
            // h-1, falls just short of bottomColor. Example: h 4, top red 0 and bottom red 200
            // give red values 0, 50, 100 and 150.
            int color = ((bottomColor >>> 24) * row + (topColor >>> 24) * (h - row)) / h << 24;//alpha分量
            color = color & 0xff000000 | ((bottomColor >> 16 & 0xff) * row + ((topColor >>> 16) & 0xff) * (h - row)) / h << 16;//r分量
            color = color & 0xffff0000 | ((bottomColor >> 8 & 0xff) * row + ((topColor >>> 8) & 0xff) * (h - row)) / h << 8;//g分量
            color = (color & 0xffffff00) | ((bottomColor & 0xff) * row + (topColor & 0xff) * (h - row)) / h;//b分量
            graphics.setColor(color);
            graphics.fillRect(x, y + row, w, 1);
        }

        TextWrapper.restoreClip(savedClip, graphics);
    }

}
