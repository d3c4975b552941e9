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
  
  public ProgressBar(int arg1) {
    orientation = arg1;
  }

  public final void setValue(int arg1) {
    value = arg1 < 0 ? 0 : arg1 > max - extent ? max - extent : arg1;
  }

  public final void paint(Graphics arg1) {
    if(max < extent || max <= 0) {
      return;
    }

    arg1.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
    SpriteSheet.clipDirty = true;
    arg1.setColor(borderColor);
    for(int i1 = 0; i1 < borderWidth; ++i1) {
      arg1.drawRect(bounds.x + i1, bounds.y + i1, bounds.width - 1 - i1 * 2, bounds.height - 1 - i1 * 2);
    }

    arg1.setColor(trackColor);
    arg1.fillRect(bounds.x + borderWidth, bounds.y + borderWidth, bounds.width - borderWidth * 2, bounds.height - borderWidth * 2);
    arg1.setColor(barColor);
    if(orientation == 1) {
      arg1.fillRect(bounds.x + borderWidth + value * (bounds.width - borderWidth * 2) / max, bounds.y + borderWidth, extent * (bounds.width - borderWidth * 2) / max, bounds.height - borderWidth * 2);
    }
    else {
      arg1.fillRect(bounds.x + borderWidth, bounds.y + borderWidth + value * (bounds.height - borderWidth * 2) / max, bounds.width - borderWidth * 2, extent * (bounds.height - borderWidth * 2) / max);
    }
  }
}
