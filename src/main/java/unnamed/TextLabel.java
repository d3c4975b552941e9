package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Node {
    private BitmapFont owner;
    public String text;
    public int textColor = 0;
    public boolean visible = true;

    public TextLabel(BitmapFont owner, String value) {
        this.owner = owner;
        setText(value);
    }

    public TextLabel(BitmapFont owner, String value, int color) {
        this.owner = owner;
        this.textColor = color;
        setText(value);
    }

    public final void setText(String text) {
        if (owner.needsUpperCase) {
            this.text = BitmapFont.toUpperCase(text);
        }
        else {
            this.text = text;
        }
        bounds.width = owner.measureWidthWithSpacing(this.text, textColor);
        bounds.height = owner.getHeight();
    }

    public final void paint(Graphics g) {
        if (visible) {
            if (SpriteSheet.clipDirty) {
                g.setClip(0, 0, GameScreen.screenWidth * 2, GameScreen.screenHeight * 2);
                SpriteSheet.clipDirty = false;
            }
            owner.drawTextSpaced(g, text, bounds.x, bounds.y, GameScreen.viewport, textColor);
        }
    }
}
