/*
 * Draws a bordered track with a bar showing a window of extent units at offset value within a
 * range of max, laid out horizontally when orientation is 1 and vertically otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Node {
  private int orientation;
  public int max = GameScreen.screenHeight;
  public int value = 0;
  public int extent = GameScreen.screenHeight;
  public int borderColor = -5263441;
  public int trackColor = -5263441;
  public int barColor = -1;
  public int borderWidth = 1;
  
  public ProgressBar(int barOrientation) {
    orientation = barOrientation;
  }

  public final void setValue(int newValue) {
    // Clamps to 0 through max - extent so the bar never runs past the end; with max 100 and extent
    // 20, 90 becomes 80.
    value = newValue < 0 ? 0 : newValue > max - extent ? max - extent : newValue;
  }

  public final void paint(Graphics g) {
    // Nothing is drawn when the window exceeds the range or max is not positive, which also keeps
    // the divisions by max below from dividing by zero.
    if(max < extent || max <= 0) {
      return;
    }

    g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
    SpriteSheet.clipDirty = true;
    g.setColor(borderColor);
    for(int i = 0; i < borderWidth; ++i) {
      g.drawRect(bounds.x + i, bounds.y + i, bounds.width - 1 - i * 2, bounds.height - 1 - i * 2);
    }

    g.setColor(trackColor);
    g.fillRect(bounds.x + borderWidth, bounds.y + borderWidth, bounds.width - borderWidth * 2, bounds.height - borderWidth * 2);
    g.setColor(barColor);
    // Offset and length scale by the inner size over max; inner width 98 with max 196, value 50
    // and extent 98 gives offset 25 and length 49.
    if(orientation == 1) {
      g.fillRect(bounds.x + borderWidth + value * (bounds.width - borderWidth * 2) / max, bounds.y + borderWidth, extent * (bounds.width - borderWidth * 2) / max, bounds.height - borderWidth * 2);
    }
    else {
      g.fillRect(bounds.x + borderWidth, bounds.y + borderWidth + value * (bounds.height - borderWidth * 2) / max, bounds.width - borderWidth * 2, extent * (bounds.height - borderWidth * 2) / max);
    }
  }
}
