/*
 * Abstract full-screen MIDP canvas that subclasses draw through render, plus static state shared
 * by every screen: a 16.16 fixed-point scale to the 208x208 screen, a viewport clip stack, and
 * bit-packed key state. Key callbacks set and clear bits in keyState. saveKeys copies them into a
 * stable snapshot that the isKey queries read, and restoreKeys keeps that snapshot as lastKeys for
 * edge detection, so each frame calls them in that order around game logic. paint draws the
 * subclass frame, or while interrupted a grayscale capture with a message box, and overlays a
 * loading bar while Application is loading.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameScreen extends GameCanvas {
  
  /**
   * Current clip rectangle; pushClip narrows it, popClip restores it, and the font calls below
   * pass it as their bounds.
   */
  public static Rect viewport = new Rect(0, 0, 208, 208);
  public static int screenWidth = 208;
  public static int screenHeight = 208;
  public static int softKeyY = screenHeight - 24;
  private static int clipStackSize = 5;
  /**
   * Saved viewports, one per nested pushClip; more than five nested pushes without popClip run
   * past the array.
   */
  private static Rect[] clipStack = new Rect[clipStackSize];
  private static int clipStackTop = 0;
  public static boolean interrupted = false;
  private static boolean keysSaved = false;
  public static boolean pendingResume = false;
  /**
   * Scale factors in 16.16 fixed point, where 65536 means 1.0.
   */
  public static int scaleX = 65536;
  public static int scaleY = 65536;
  /**
   * Net count of showNotify minus hideNotify calls across all screens.
   */
  public static int shownCount = 0;
  public static int frameCount = 0;
  
  // keyState bits:
  // 0x00000001 up / key 2, 0x00000002 left / key 4
  // 0x00000004 right / key 6, 0x00000008 down / key 8
  // 0x00000010 fire / key 5
  // 0x00000020 key 1, 0x00000040 key 3
  // 0x00000080 key 7, 0x00000100 key 9
  // 0x00000800 pointer tap
  // 0x00001000 key 0, 0x00002000 key #, 0x00004000 key *
  // 0x00008000 left softkey
  // 0x00010000 right softkey
  // 0x00020000 any number key
  private static int keyState = 0;
  /**
   * Bits of keys pressed and released before a snapshot saw them, so short taps are not lost.
   */
  private static int keyEdgeBits = 0;
  public static int lastKeys = 0;
  public static int releasedKeys = 0;
  public static int currentKeys = 0;
  
  public static boolean cheatActivated = false;
  public final int[] cheatCode = {Canvas.KEY_POUND, Canvas.KEY_STAR, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND};
  public static int cheatIndex = 0;
  
  public static GameScreen current = null;
  public static int pointerX;
  public static int pointerY;
  
  /**
   * True while captureFrame renders off-screen, making paint return at once.
   */
  public static boolean rendering = false;
  
  /**
   * paint drops this on a normal frame so the next interruption captures a fresh one.
   */
  public static Image backBuffer;
  
  
  public abstract void render(Graphics g);
  
  /**
   * Divides screen size by source size in 16.16: the numerator is shifted up 32 bits in a long,
   * the divisor 16. With screenWidth 208 and srcW 104, scaleX becomes 131072, i.e. 2.0. srcW and
   * srcH must be nonzero.
   */
  public final static void setScale(int srcW, int srcH) {
    scaleX = (int) (((long) (screenWidth < 0 ? -(-screenWidth << 16) : screenWidth << 16) << 16)
        / (srcW < 0 ? -(-srcW << 16) : srcW << 16));
    scaleY = (int) (((long) (screenHeight < 0 ? -(-screenHeight << 16) : screenHeight << 16) << 16)
        / (srcH < 0 ? -(-srcH << 16) : srcH << 16));
  }
  
  /**
   * Converts to 16.16, multiplies by scaleX in a long, then drops the fraction; with scaleX
   * 131072, 50 gives 100.
   */
  public final static int toScreenX(int value) {
    int fixedValue = value < 0 ? -(-value << 16) : value << 16;
    int scaled = ((scaleX ^ fixedValue) & 0x8000000) != 0
        ? -(int) ((long) -scaleX * fixedValue >> 16)
        : (int) ((long) scaleX * fixedValue >> 16);
    // Shifting the magnitude truncates toward zero: -4.5 yields -4, not -5.
    if (scaled < 0) {
      return -(-scaled >> 16);
    }
    return scaled >> 16;
  }
  
  public final static int toScreenY(int value) {
    int fixedValue = value < 0 ? -(-value << 16) : value << 16;
    int scaled = ((scaleY ^ fixedValue) & 0x8000000) != 0
        ? -(int) ((long) -scaleY * fixedValue >> 16)
        : (int) ((long) scaleY * fixedValue >> 16);
    if (scaled < 0) {
      return -(-scaled >> 16);
    }
    return scaled >> 16;
  }
  
  public final static void pushClipRect(Rect r) {
    pushClip(r.x, r.y, r.width, r.height);
  }
  
  /**
   * Saves the viewport on the stack, then intersects it with the given rectangle; each call needs
   * a matching popClip.
   */
  public final static void pushClip(int x, int y, int w, int h) {
    clipStack[clipStackTop].x = viewport.x;
    clipStack[clipStackTop].y = viewport.y;
    clipStack[clipStackTop].width = viewport.width;
    clipStack[clipStackTop].height = viewport.height;
    int right = x + w;
    int bottom = y + h;
    int clipRight = viewport.x + viewport.width;
    int clipBottom = viewport.y + viewport.height;
    // With viewport (0,0,208,208) and a push of (10,20,300,50), the result is x 10, y 20, width
    // 198, height 50; rectangles that don't overlap give a zero or negative size.
    viewport.x = (short)x > viewport.x ? (short)x : viewport.x;
    viewport.y = (short)y > viewport.y ? (short)y : viewport.y;
    viewport.width = (short)((right < clipRight ? right : clipRight) - viewport.x);
    viewport.height = (short)((bottom < clipBottom ? bottom : clipBottom) - viewport.y);
    clipStackTop++;
  }
  
  public final static void popClip() {
    // Calls on an empty stack are ignored.
    if (clipStackTop > 0) {
      clipStackTop--;
      viewport.x = clipStack[clipStackTop].x;
      viewport.y = clipStack[clipStackTop].y;
      viewport.width = clipStack[clipStackTop].width;
      viewport.height = clipStack[clipStackTop].height;
    }
  }
  
  public GameScreen(boolean suppressKeyEvents) {
    super(false);
    setFullScreenMode(true);
    
    // Fills every slot so pushClip can write fields without allocating.
    for (int i = 0; i < clipStack.length; ++i) {
      clipStack[i] = new Rect(0, 0, screenWidth, screenHeight);
    }
    
    screenWidth = 208;
    screenHeight = 208;
  }
  
  public final static void setScreen(GameScreen screen) {
    current = screen;
    Application.display.setCurrent(screen);
  }
  
  public final static void flush() {
    if (current != null) {
      current.repaint();
      current.serviceRepaints();
    }
  }
  
  public final void paint(Graphics g) {
    
    if (rendering) return;
    
    if (interrupted) {
      drawCachedFrame(g);
      drawInterruption(g);
    } else if (!Application.loading) {
      if (backBuffer != null) {
        backBuffer = null;
      }
      // Render exceptions are swallowed so the loading bar and frameCount still update.
      try {
        render(g);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    if (Application.loading) {
      drawLoadingBar(g);
      Application.loadingDrawn = true;
    } else {
      Application.loadingDrawn = false;
    }
    
    ++frameCount;
  }
  
  public final void hideNotify() {
    --shownCount;
    
    if (Application.instance != null) {
      // onHidden fires only once no screen remains shown.
      if (shownCount <= 0) {
        Application.instance.onHidden();
      }
    }
    
    clearKeys();
    super.hideNotify();
  }
  
  public final void showNotify() {
    
    if (interrupted) {
      SoundPlayer.stopMusic(0);
    }
    
    ++shownCount;
    clearKeys();
    super.showNotify();
  }
  
  /**
   * Call before game logic each frame.
   */
  public final static void saveKeys() {
    currentKeys = keyState;
    releasedKeys = keyEdgeBits;
    keysSaved = true;
  }
  
  /**
   * Clears only the edge bits handed out by saveKeys, keeping any that arrived since. A resume
   * requested by hideInterruption runs here, once.
   */
  public final static void restoreKeys() {
    keysSaved = false;
    keyEdgeBits &= ~releasedKeys;
    lastKeys = currentKeys;
    
    if (pendingResume) {
      Application.instance.onResumed();
      pendingResume = false;
    }
  }
  
  /**
   * True if held in the snapshot or tapped and released since the previous one.
   */
  public final static boolean isKeyDown(int keyBit) {
    if (((currentKeys | releasedKeys) & keyBit) != 0) {
      return true;
    }
    return false;
  }
  
  /**
   * With lastKeys 0 and currentKeys 0x10, (0x10 ^ 0) & 0x10 gives 0x10, a fresh press.
   */
  public final static boolean isKeyPressed(int keyBit) {
    if (((((currentKeys ^ lastKeys) & currentKeys) & keyBit) != 0) 
        || (releasedKeys & keyBit) != 0) {
      return true;
    }
    return false;
  }
  
  /**
   * A tap in releasedKeys counts too, so it reads as pressed and released in one frame.
   */
  public final static boolean isKeyReleased(int keyBit) {
    if (((((currentKeys ^ lastKeys) & lastKeys) & keyBit) != 0) 
        || (releasedKeys & keyBit) != 0) {
      return true;
    }
    return false;
  }
  
  public final void keyPressed(int keyCode) {
    
    if (!Application.inputEnabled) return;
    
    Application.idle = false;
    
    if (interrupted) return;
    
    if (cheatIndex >= cheatCode.length) {
      cheatIndex = 0;
    }
    
    // A wrong key restarts the sequence from zero without counting as its first key; matching all
    // eight sets cheatActivated.
    if (keyCode == cheatCode[cheatIndex]) {
      ++cheatIndex;
      if (cheatIndex == cheatCode.length) {
        cheatIndex = 0;
        cheatActivated = true;
      }
    } else {
      cheatIndex = 0;
    }
    
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      keyState |= 0x20000;
    }
    
    // -6 sets the left softkey bit; -7 and -11 both set the right one.
    if (keyCode == -6) {
      keyState |= 0x8000;
    }
    
    if (keyCode == -7) {
      keyState |= 0x10000;
    }
    
    if (keyCode == -11) {
      keyState |= 0x10000;
    }
    
    // getGameAction may throw IllegalArgumentException for unmapped codes; any exception is
    // swallowed, keeping bits set so far.
    try {
      switch (getGameAction(keyCode)) {
        default:
        break;
        case UP:
          keyState |= 1;
        break;
        case DOWN:
          keyState |= 8;
        break;
        case FIRE:
          // Softkey codes reported as FIRE don't set the fire bit.
          if (keyCode == -6 || keyCode == -7 || keyCode == -10 || keyCode == -11) {
            break;
          }
          keyState |= 0x10;
        break;
        case LEFT:
          keyState |= 2;
        break;
        case RIGHT:
          keyState |= 4;
        break;
      }
      
      // Keys 2, 4, 5, 6 and 8 share bits with up, left, fire, right and down.
      switch (keyCode) {
        default:
        break;
        case Canvas.KEY_POUND:
          keyState |= 0x2000;
        break;
        case Canvas.KEY_STAR:
          keyState |= 0x4000;
        break;
        case Canvas.KEY_NUM0:
          keyState |= 0x1000;
        break;
        case Canvas.KEY_NUM1:
          keyState |= 0x20;
        break;
        case Canvas.KEY_NUM2:
          keyState |= 1;
        break;
        case Canvas.KEY_NUM3:
          keyState |= 0x40;
        break;
        case Canvas.KEY_NUM4:
          keyState |= 2;
        break;
        case Canvas.KEY_NUM5:
          keyState |= 0x10;
        break;
        case Canvas.KEY_NUM6:
          keyState |= 4;
        break;
        case Canvas.KEY_NUM7:
          keyState |= 0x80;
        break;
        case Canvas.KEY_NUM8:
          keyState |= 8;
        break;
        case Canvas.KEY_NUM9:
          keyState |= 0x100;
        break;
      }
    } catch (Exception e) {
    }
  }
  
  public final void keyReleased(int keyCode) {
    super.keyReleased(keyCode);
    
    if (!Application.inputEnabled) return;
    
    if (interrupted) {
      // While interrupted, releasing the select key only ends the interruption.
      if (isSelectKey(keyCode)) { // fire
        hideInterruption();
        return;
      }
    }
    
    int state = keyState;
    
    if (keyCode == -6) {
      keyState &= ~0x8000;
    }
    
    if (keyCode == -7) {
      keyState &= ~0x10000;
    }
    
    if (keyCode == -11) {
      keyState &= ~0x10000;
    }
    
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      keyState &= ~0x20000;
    }
    
    try {
      switch (getGameAction(keyCode)) {
        default:
        break;
        case UP:
          keyState &= ~1;
        break;
        case DOWN:
          keyState &= ~8;
        break;
        case FIRE:
          keyState &= ~0x10;
        break;
        case LEFT:
          keyState &= ~2;
        break;
        case RIGHT:
          keyState &= ~4;
        break;
      }
      
      switch (keyCode) {
        default:
        break;
        case Canvas.KEY_POUND:
          keyState &= ~0x2000;
        break;
        case Canvas.KEY_STAR:
          keyState &= ~0x4000;
        break;
        case Canvas.KEY_NUM0:
          keyState &= ~0x1000;
        break;
        case Canvas.KEY_NUM1:
          keyState &= ~0x20;
        break;
        case Canvas.KEY_NUM2:
          keyState &= ~1;
        break;
        case Canvas.KEY_NUM3:
          keyState &= ~0x40;
        break;
        case Canvas.KEY_NUM4:
          keyState &= ~2;
        break;
        case Canvas.KEY_NUM5:
          keyState &= ~0x10;
        break;
        case Canvas.KEY_NUM6:
          keyState &= ~4;
        break;
        case Canvas.KEY_NUM7:
          keyState &= ~0x80;
        break;
        case Canvas.KEY_NUM8:
          keyState &= ~8;
        break;
        case Canvas.KEY_NUM9:
          keyState &= ~0x100;
        break;
      }
    } catch (Exception e) { }
    
    int keyDiff;
    // A bit cleared here that the snapshot never saw came from a press and release between two
    // saveKeys calls; keyEdgeBits keeps it for the next snapshot. Releasing key 5 that way adds
    // 0x10 and 0x20000.
    if ((keyDiff = state ^ keyState) != 0) {
      if ((keyDiff & currentKeys) == 0) { // released too fast
        keyEdgeBits |= keyDiff;
      }
    }
  }
  
  public final static void clearKeys() {
    keyState = 0;
    keyEdgeBits = 0;
    currentKeys = 0;
    lastKeys = 0;
    releasedKeys = 0;
  }
  
  public final void pointerPressed(int x, int y) {
    pointerX = x;
    pointerY = y;
    
    // Touches on the softkey strip don't set the tap bit.
    if (y < softKeyY) {
      keyState |= 0x800;
    }
  }
  
  public final void pointerDragged(int x, int y) { }
  
  public final void pointerReleased(int x, int y) {
    // A release within 2 pixels of the press on both axes becomes a key 5 press and release, but
    // only if a snapshot taken while the finger was down holds the tap bit.
    if (Math.abs(pointerX - x) < 3) {
      if (Math.abs(pointerY - y) < 3) {
        if (isKeyDown(0x800)) {
          keyPressed(Canvas.KEY_NUM5);
          keyReleased(Canvas.KEY_NUM5);
        }
      }
    }
    
    keyState &= ~0x800;
  }
  
  public final static void showInterruption() {
    interrupted = true;
  }
  
  /**
   * onResumed is deferred to the next restoreKeys.
   */
  public final static void hideInterruption() {
    Application.onUnpause();
    interrupted = false;
    pendingResume = true;
  }
  
  public final static boolean isSelectKey(int keyCode) {
    if (keyCode == Canvas.KEY_NUM5) {
      return true;
    }
    return false;
  }
  
  public final void drawInterruption(Graphics g) {
    
    // When the clip is marked dirty it is reset to twice the screen size so the box isn't cut off.
    if (SpriteSheet.clipDirty) {
      g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
      SpriteSheet.clipDirty = false;
    }
    
    if (SceneManager.boldFont == null) return;
    
    String line1 = Text.getString(151);
    String line2 = Text.getString(152);
    
    short w1 = SceneManager.boldFont.measureWidth(line1);
    short w2 = SceneManager.boldFont.measureWidth(line2);
    int maxW = (w1 > w2) ? w1 : w2;
    
    // With line widths 120 and 90 and font height 14, boxW is 136, boxX 36, boxY 90, and the fill
    // covers y 86 to 122.
    int boxW = maxW + 16;
    int boxH = SceneManager.boldFont.getHeight() * 2;
    int boxX = (screenWidth - boxW) / 2;
    int boxY = (screenHeight / 2) - SceneManager.boldFont.getHeight();
    
    g.setColor(0xC67000);
    g.fillRect(boxX, boxY - 4, boxW, boxH + 8);
    g.setColor(0xFF0000);
    g.drawRect(boxX, boxY - 4, boxW, boxH + 8);
    // The larger second rectangle makes the red border two pixels thick.
    g.drawRect(boxX - 1, boxY - 5, boxW + 2, boxH + 10);
    
    SceneManager.boldFont.drawText(g, line1, (screenWidth - w1) / 2, boxY, viewport);
    SceneManager.boldFont.drawText(g, line2, (screenWidth - w2) / 2, screenHeight / 2, viewport);
  }
  
  public final void drawLoadingBar(Graphics g) {
    
    if (SpriteSheet.clipDirty) {
      g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
      SpriteSheet.clipDirty = false;
    }
    
    if (SceneManager.boldFont == null) return;
    
    String msg = Text.getString(1) + "...";
    short msgW = SceneManager.regularFont.measureWidth(msg);
    // With a regular font 12 high, barH is 14 and barY 194; the black band starts 4 pixels above
    // barY.
    int barH = SceneManager.regularFont.getHeight() + 2;
    int barY = screenHeight - barH;
    
    g.setColor(0);
    g.fillRect(0, barY - 4, screenWidth, barH + 8);
    g.setColor(0xFFFFFF);
    g.fillRect(0, barY - 4, screenWidth, 2);
    SceneManager.regularFont.drawText(g, msg, (screenWidth - msgW) / 2, 
        barY + (barH - SceneManager.boldFont.getHeight()) / 2, viewport);
  }
  
  /**
   * Returns null, with the flag reset, if the image or its Graphics can't be made or render
   * throws.
   */
  public final Image captureFrame() {
    try {
      rendering = true;
      
      Image img = Image.createImage(screenWidth, screenHeight);
      if (img == null) { rendering = false; return null; }
      
      Graphics g = img.getGraphics();
      if (g == null) { rendering = false; return null; }
      
      render(g);
      rendering = false;
      
      return img;
    } catch (Exception e) {
      rendering = false;
      return null;
    }
  }
  
  public final void drawCachedFrame(Graphics g) {
    // Captured and grayscaled once per interruption; on failure a hatch pattern fills the screen.
    if (backBuffer == null) {
      backBuffer = captureFrame();
      if (backBuffer != null) {
        backBuffer = ColorUtils.grayscaleImage(
            backBuffer, 0, 0, screenWidth, screenHeight);
      }
    }
    
    if (backBuffer != null) {
      if (SpriteSheet.clipDirty) {
        g.setClip(0, 0, screenWidth * 2, screenHeight * 2);
        SpriteSheet.clipDirty = false;
      }
      g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else {
      ColorUtils.drawHatch(g, 0, 0, 0, screenWidth, screenHeight);
    }
  }
  
}
