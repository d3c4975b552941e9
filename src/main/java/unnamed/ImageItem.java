/*
 * Paints one sprite frame, with an optional second frame drawn at the same spot, as a node sized
 * to the base frame alone. Both draws are clipped to GameScreen.viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageItem extends Node
{
  public SpriteSheet image;
  public int frameIndex = 0;
  public SpriteSheet overlayImage;
  public int overlayFrame = 0;
  /**
   * Shared buffer refilled from the viewport on every paint, so it carries nothing between calls.
   */
  public static int[] clipRect = new int[4];

  public ImageItem(SpriteSheet image, int frame) {
      this.image = image;
      this.frameIndex = frame;
      bounds.width = this.image.getFrameWidth(this.frameIndex);
      bounds.height = this.image.getFrameHeight(this.frameIndex);
  }

  public ImageItem(SpriteSheet image, int frame, SpriteSheet overlay, int overlayFrame) {
      this.image = image;
      this.frameIndex = frame;
      bounds.width = this.image.getFrameWidth(this.frameIndex);
      bounds.height = this.image.getFrameHeight(this.frameIndex);
      overlayImage = overlay;
      this.overlayFrame = overlayFrame;
  }

  public final void paint(Graphics g) {
      clipRect[0] = GameScreen.viewport.x;
      clipRect[1] = GameScreen.viewport.y;
      clipRect[2] = GameScreen.viewport.width;
      clipRect[3] = GameScreen.viewport.height;

    image.drawFrameClipped(g, frameIndex, bounds.x, bounds.y, clipRect);

    // The overlay is skipped when absent or when its frame index is outside the sheet, so -1 turns
    // it off.
    if ((overlayImage != null) && (overlayFrame >= 0) && (overlayFrame < overlayImage.frameCount))
    overlayImage.drawFrameClipped(g, overlayFrame, bounds.x, bounds.y, clipRect);
  }
}
