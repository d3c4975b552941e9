/*
 * Draws and measures strings with a font whose glyphs are frames of a SpriteSheet. The constructor
 * pairs the character string left in SpriteLoader.glyphChars with the sheet's frames, the i-th
 * character using frame i, and builds a table from character code to frame. mapChar resolves each
 * character through that table, with fallback letters for missing ones. The measuring and drawing
 * methods walk a string, upper-casing it first when the font has no lowercase glyphs, and advance
 * either by glyph width, padding and letterSpacing or by a fixed cell width in the spaced
 * variants.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{

    private String glyphs;
    public SpriteSheet fontData;
    /**
     * Indexed by character code minus minChar; holds the sheet frame for that character, or -1
     * when the font has none.
     */
    private short[] charIndex;
    /**
     * maxChar and minChar start inverted (0 and 255) so the first glyph in the constructor sets
     * both bounds.
     */
    private short maxChar = 0;
    private short minChar = 255;
    private int maxGlyphHeight = 0;
    /**
     * Set by the constructor: true unless the glyph set holds a lowercase letter, in which case
     * strings are drawn as given.
     */
    public boolean needsUpperCase;
    public int letterSpacing = 1;
    public int maxGlyphWidth = 0;
    public int spaceWidth = 6;
    public int padTop = 0;
    public int padBottom = 0;
    public int leftPad = 0;
    public int rightPad = 0;
    public String name;
    /**
     * Clip rectangle handed to SpriteSheet.drawFrameClipped; one static buffer shared by every
     * font and refilled at the start of each draw call.
     */
    private static int[] clipBuf = new int[4];

    /**
     * Returns s itself when it is null, empty or has no lowercase character. Otherwise it builds
     * an upper-cased copy in which each '?' becomes "SS", so the result may be longer than s,
     * hence the extra buffer capacity.
     */
    public static final String toUpperCase(String s)
    {
        if(s == null || s.length() == 0)
         return s;
        boolean alreadyUpper = true;
        int len = s.length();
        for(int i = 0; i < len; i++)
         if(Character.isLowerCase(s.charAt(i)))
         {
            alreadyUpper = false;
            break;
         }

        if(alreadyUpper)
         return s;
        StringBuffer sbuffer = new StringBuffer(s.length() + 6);
        for(int i = 0; i < len; i++)
        {
            char c;
            if((c = s.charAt(i)) == '?')
             sbuffer.append("SS");
            else
             sbuffer.append(Character.toUpperCase(c));
        }

        return sbuffer.toString();
    }

    /**
     * Takes its character set from the static SpriteLoader.glyphChars and clears that field, so
     * the loader must set it just before each font is built and it serves one font only. A null
     * loader or a sheet that is not found returns early, leaving the font without glyph data.
     */
    public BitmapFont(SpriteLoader loader, String texturename)
    {
        if(loader == null)
        {
            return;
        }
        glyphs = SpriteLoader.glyphChars;
        SpriteLoader.glyphChars = null;
        this.name = texturename;

        this.fontData = loader.getSheet(this.name);
        if(this.fontData == null)
        {
            return;
        }

        for(short i = 0; i < this.fontData.frameCount; i++)
        {
         // maxGlyphWidth is the widest frame of the whole sheet, not only of the frames named in
         // the glyph string.
         maxGlyphWidth = this.fontData.getFrameWidth(i) > maxGlyphWidth ? this.fontData.getFrameWidth(i) : maxGlyphWidth;
        }

        for(short i = 0; i < glyphs.length(); i++)
        {
            if(glyphs.charAt(i) > maxChar)
            {
             maxChar = (short) glyphs.charAt(i);
            }
            if(glyphs.charAt(i) < minChar)
            {
             minChar = (short) glyphs.charAt(i);
            }
        }

        // Example: glyphs spanning '0' (48) to 'Z' (90) give 43 slots, all starting at -1 so gaps
        // read as missing.
        charIndex = new short[maxChar - minChar + 1];
        for(short i = 0; i < maxChar - minChar + 1; i++)
        {
         charIndex[i] = -1;
        }
        needsUpperCase = true;
        for(short i = 0; i < glyphs.length(); i++)
        {
            // If a character repeats in the glyph string, its later position wins; the height scan
            // covers frames 0 to glyph count minus one.
            charIndex[(short) glyphs.charAt(i) - minChar] = i;
            maxGlyphHeight = this.fontData.getFrameHeight(i) > maxGlyphHeight ? this.fontData.getFrameHeight(i) : maxGlyphHeight;
            if(needsUpperCase && Character.isLowerCase(glyphs.charAt(i)) && glyphs.charAt(i) != '?')
            {
             needsUpperCase = false;
            }
        }

    }

    /**
     * The copy shares the glyph string, sprite sheet and charIndex array with other; only the
     * spacing and padding values are independent, so a copy can be re-spaced without affecting the
     * original.
     */
    public BitmapFont(BitmapFont other)
    {
        glyphs = other.glyphs;
        fontData = other.fontData;
        maxGlyphWidth = other.maxGlyphWidth;
        maxChar = other.maxChar;
        minChar = other.minChar;
        charIndex = other.charIndex;
        maxGlyphHeight = other.maxGlyphHeight;
        name = other.name;
        needsUpperCase = other.needsUpperCase;
        padTop = other.padTop;
        padBottom = other.padBottom;
        leftPad = other.leftPad;
        rightPad = other.rightPad;
        letterSpacing = other.letterSpacing;
        spaceWidth = other.spaceWidth;
    }

    public final short getHeight()
    {
        // Line height: the tallest glyph frame plus top and bottom padding.
        return (short) (maxGlyphHeight + padTop + padBottom);
    }

    public final short glyphIndex(char c)
    {
        int idx;
        // Example: with minChar 'A' (65) and maxChar 'Z' (90), 'a' (97) gives idx 32, which is
        // past 25, so the result is -1.
        if((idx = (short) c - minChar) < 0 || idx > maxChar - minChar)
        {
         return -1;
        }
        else
        {
         return charIndex[idx];
        }
    }

    public final short mapChar(char c)
    {
        int index = 0;
        short retval;
        // Space, tab, newline, NUL and '\032' keep -1 with no fallback, so callers handle them
        // themselves. Any other missing character first tries the fallback lists below.
        if((retval = glyphIndex(c)) == -1 && c != '\0' && c != '\t' && c != '\n' && '\032' != c && ' ' != c)
        {
            if("\u61d2\u5c65".indexOf(c) >= 0)
            {
                retval = glyphIndex('A');
            }
            else if("\u58ec?".indexOf(c) >= 0)
            {
                retval = glyphIndex('E');
            }
            else if("\u638f\u8717".indexOf(c) >= 0)
            {
                retval = glyphIndex('I');
            }
            else if("\u77e3\u707e".indexOf(c) >= 0)
            {
                retval = glyphIndex('O');
            }
            else if("\u4edd\u572e".indexOf(c) >= 0)
            {
                retval = glyphIndex('U');
            }
            else if("?".indexOf(c) >= 0)
            {
                retval = glyphIndex('N');
            }
            else if("?".indexOf(c) >= 0)
            {
                retval = glyphIndex('C');
            }
            else if((retval = glyphIndex('$')) == -1)
            {
             retval = glyphIndex('X');
            }
        }
        return retval;
    }

    public final short measureWidth(String s)
    {
        if(needsUpperCase)
        {
         s = toUpperCase(s);
        }
        int width = 0;
        int len = s.length();
        for(int c = 0; c < len; c++)
        {
            short glyph;
            char chr;
            // Spaces use spaceWidth even when the font has a space glyph; characters with no glyph
            // and no fallback add nothing.
            if((chr = s.charAt(c)) == ' ')
            {
             width += spaceWidth;
            }
            else if((glyph = mapChar(chr)) != -1)
            {
             width += leftPad + fontData.getFrameWidth(glyph) + rightPad;
            }
            // letterSpacing goes between characters, not after the last. Example: "AB" with frame
            // widths 5 and 6, zero pads and spacing 1 gives 5 + 1 + 6 = 12.
            if(c < len - 1)
            {
             width += letterSpacing;
            }
        }
        return (short) width;
    }

    /**
     * Widest frame among the string's mapped characters. Spaces count only if the font has a glyph
     * for them, since spaceWidth is not used here.
     */
    public final short maxCharWidth(String s)
    {
        if(needsUpperCase)
         s = toUpperCase(s);
        int width=0;
        for(int i = 0; i < s.length(); i++)
        {
            short index;
            if((index = mapChar(s.charAt(i))) != -1)
            {
                short newWidth = fontData.getFrameWidth(index);
                width = width > newWidth ? width : newWidth;
            }
        }

        return (short) width;
    }

    public final short measureWidthWithSpacing(String s, int cellWidth)
    {
        if(needsUpperCase)
        {
         s = toUpperCase(s);
        }
        if(cellWidth == 0)
        {
            return measureWidth(s);
        } else {
            // Every character takes one cell. Example: cellWidth 8, "ABC" and spacing 1 give 8*3 +
            // 1*2 = 26.
            return (short) (cellWidth * s.length() + letterSpacing * (s.length() - 1));
        }
    }

    public final void drawText(Graphics g, String s, int x,
            int y, Rect cliprect)
    {
        if(needsUpperCase)
        {
         s = toUpperCase(s);
        }
        // Copy the clip into the shared buffer the sprite sheet reads.
        clipBuf[0] = cliprect.x;
        clipBuf[1] = cliprect.y;
        clipBuf[2] = cliprect.width;
        clipBuf[3] = cliprect.height;
        int len = s.length();
        for(int i = 0; i < len; i++)

        {
            char chr;
            short glyph;
            if((chr = s.charAt(i)) == ' ')
            {
             x += spaceWidth;
            }
            else if((glyph = mapChar(chr)) != -1)
            {
                // The glyph is drawn after its left pad and below padTop with the same advance
                // measureWidth uses, so the drawn width matches the measured one apart from the
                // spacing added after the last character.
                fontData.drawFrameClipped(g, glyph, x + leftPad, y + padTop, clipBuf);
                x += leftPad + fontData.getFrameWidth(glyph) + rightPad;
            }
            x += letterSpacing;
        }
    }

    public final void drawTextSpaced(Graphics g, String s,
            int x, int y, Rect cliprect, int cellWidth)
    {
        if(needsUpperCase)
        {
         s = toUpperCase(s);
        }
        // A zero cell width falls back to proportional drawing, as measureWidthWithSpacing does.
        if(cellWidth == 0)
        {
            drawText(g, s, x, y, cliprect);
            return;
        }
        clipBuf[0] = cliprect.x;
        clipBuf[1] = cliprect.y;
        clipBuf[2] = cliprect.width;
        clipBuf[3] = cliprect.height;
        int len = s.length();
        for(int i = 0; i < len; i++)
        {
            char chr;
            short glyph;
            if((chr = s.charAt(i)) == ' ')
            {
             x += cellWidth;
            }
            else if((glyph = mapChar(chr)) != -1)
            {
                // Centre narrower glyphs inside the fixed cell
                int offset = 0;
                if(cellWidth > fontData.getFrameWidth(glyph))
                {
                 // Shift binds looser than minus, so this is (cellWidth - frame width) / 2.
                 // Example: cell 8 and frame 5 give offset 1.
                 offset = cellWidth - fontData.getFrameWidth(glyph) >> 1;
                }
                fontData.drawFrameClipped(g, glyph, x + leftPad + offset, y + padTop, clipBuf);
                // The advance is a whole cell plus both pads, whatever the glyph's width.
                x += cellWidth + leftPad + rightPad;
            }
            x += letterSpacing;
        }
    }
}
