/*
 * Colour helpers for drawing: a hatch pattern, a gradient built from one-pixel strips, a 16.16
 * fixed-point blend between two RGB colours, and a dimmed grayscale copy of part of an image.
 * fillGradient and grayscaleImage both go through blend, and the luma weights come from
 * FixedMath.parseFixed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorUtils
{
    /**
     * These are 16.16 weights divided by 3, so a weighted sum of three 0–255 channels shifted
     * right by 16 gives a third of the usual luma.
     */
    public static final int lumaRed = FixedMath.parseFixed("0.30")/3;
    public static final int lumaGreen = FixedMath.parseFixed("0.59")/3;
    public static final int lumaBlue = FixedMath.parseFixed("0.11")/3;
    public static final void drawHatch(Graphics g, int color, int x, int y, int width, int height)
    {
        g.setClip(x, y, width, height);
        // The clip was replaced here, so SpriteSheet is told its clip state is stale.
        SpriteSheet.clipDirty = true;
        g.setColor(color);
        // Diagonals start on every second pixel along the top and left edges; each runs past the
        // box and the clip trims it.
        for(int i = 0; i < width; i += 2)
         g.drawLine(x + i, y, x + i + width, y + width);

        for(int i = 0; i < height; i += 2)
         g.drawLine(x, y + i, x + height, y + i + height);
    }

    public static final void fillGradient(Graphics g, int x, int y, int width, int height, int from, int to, int direction)
    {
        if(direction == 0)
         for(int i = 0; i < width; i++)
         {
            // Position as a 16.16 fraction i/width; e.g. width 4 and i 1 give 16384 (0.25).
            // direction 0 draws vertical strips left to right, and any other value draws
            // horizontal strips top to bottom.
            int c = blend((int)(((long)(i << 16) << 16) / (width << 16)), from, to);
            g.setColor(c);
            g.fillRect(x + i, y, 1, height);
         }

        else
         for(int i = 0; i < height; i++)
         {
            int c = blend((int)(((long)(i << 16) << 16) / (height << 16)), from, to);
            g.setColor(c);
            g.fillRect(x, y + i, width, 1);
         }

    }

    /**
     * alpha is a 16.16 fraction, and each channel becomes from + (to - from) * alpha, truncated
     * toward zero. Example: alpha 0x8000, from 0x000000, to 0xFF0000: the red delta of 255 gives
     * 127.5, truncated to 127, so the result is 0x7F0000.
     */
    public static final int blend(int alpha, int from, int to)
    {
        int rFrom = from >> 16 & 0xff;
        int gFrom = from >> 8 & 0xff;
        int bFrom = from & 0xff;
        int rTo = to >> 16 & 0xff;
        int gTo = to >> 8 & 0xff;
        int bTo = to & 0xff;
        int rDelta = rTo - rFrom;
        int gDelta = gTo - gFrom;
        int bDelta = bTo - bFrom;
        int r = rDelta << 16;
        int g = gDelta << 16;
        int b = bDelta << 16;
        int rFixed = ((r ^ alpha) & 0x8000000) == 0 ? (int)(((long)r * (long)alpha) >> 16) : -(int)(((long)-r * (long)alpha) >> 16);
        int gFixed = ((g ^ alpha) & 0x8000000) == 0 ? (int)(((long)g * (long)alpha) >> 16) : -(int)(((long)-g * (long)alpha) >> 16);
        int bFixed = ((b ^ alpha) & 0x8000000) == 0 ? (int)(((long)b * (long)alpha) >> 16) : -(int)(((long)-b * (long)alpha) >> 16);
        int red = (rFixed < 0 ? -(-rFixed >> 16) : rFixed >> 16) + rFrom & 0xff;
        int green = (gFixed < 0 ? -(-gFixed >> 16) : gFixed >> 16) + gFrom & 0xff;
        int blue = (bFixed < 0 ? -(-bFixed >> 16) : bFixed >> 16) + bFrom & 0xff;
        return (red << 16) + (green << 8) + blue;
    }

    public static final Image grayscaleImage(Image image, int left, int top, int width, int height)
    {
        try
        {
            int[] imageData = new int[width * height];
            image.getRGB(imageData, 0, width, left, top, width, height);
            for(int i = 0; i < imageData.length; i++)
            {
                int col = imageData[i];
                int r = col >> 16 & 0xff;
                int g = col >> 8 & 0xff;
                int b = col & 0xff;
                int luma = r * lumaRed + g * lumaGreen + b * lumaBlue >> 16;
                // Moves the colour a quarter of the way from its gray value back toward the
                // original, since 16384 is 0.25.
                g = blend(16384, (luma & 0xff) << 16 | (luma & 0xff) << 8 | luma & 0xff, col);
                // r, b and g now hold red, green and blue of the blend, in that order. The next
                // lines pack them as red, green, blue, each scaled to three quarters; e.g. 200
                // becomes 150.
                r = g >> 16 & 0xff;
                b = g >> 8 & 0xff;
                g &= 0xff;
                imageData[i] = (r - (r >> 2) & 0xff) << 16 | (b - (b >> 2) & 0xff) << 8 | g - (g >> 2) & 0xff;
            }

            return Image.createRGBImage(imageData, width, height, false);
        }
        catch(Exception ex)
        {
        }
        // Any exception while reading or building the image yields null.
        return null;
    }
}
