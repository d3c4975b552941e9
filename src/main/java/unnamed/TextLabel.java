/*
 * Draws one string in a bitmap font and sizes its bounds to the measured text, so panels can
 * position it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Node {
    private BitmapFont font;
    public String text;
    public int cellWidth = 0;
    public boolean visible = true;

    public TextLabel(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    public TextLabel(BitmapFont font, String text, int cellWidth) {
        this.font = font;
        this.cellWidth = cellWidth;
        setText(text);
    }

    /**
     * Stores an upper-case copy when the font requires it, then sets bounds from the stored text,
     * so the size matches what paint draws; cellWidth is passed to both measuring and drawing.
     */
    public final void setText(String text) {
        if (font.needsUpperCase) {
            this.text = BitmapFont.toUpperCase(text);
        }
        else {
            this.text = text;
        }
        bounds.width = font.measureWidthWithSpacing(this.text, cellWidth);
        bounds.height = font.getHeight();
    }

    public final void paint(Graphics g) {
        // A hidden label keeps its bounds, so it still takes up space in layout.
        if (visible) {
            // Resets the clip to twice the screen size once after SpriteSheet marks it changed;
            // clearing the flag lets later labels skip the call.
            if (SpriteSheet.clipDirty) {
                g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                SpriteSheet.clipDirty = false;
            }
            font.drawTextSpaced(g, text, bounds.x, bounds.y, GameScreen.viewport, cellWidth);
        }
    }
}
