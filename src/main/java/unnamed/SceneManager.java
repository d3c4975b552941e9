/*
 * Manages a stack of Panel screens and the moves between them, driven by the static phase: 0 idle,
 * 1 keys handled, 2 and 3 a push or pop waiting. showScreen and goBack either act at once or set
 * phase 2 or 3, and handleCommand(1) then performs the push or pop, starting a swipe first when
 * swipeDirection is set; the swipe's timer later sends command 2 to end it. update steps timers
 * and move effects, then routes keys to the message dialog or ticks the current screen, skipping
 * both while swiping. Subclasses supply onEmpty, enterScreen and handleEvent.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneManager extends GameScreen implements Listener
{
    /**
     * Set by the constructor; static helpers such as updateTimers call handleCommand through it.
     */
    public static SceneManager instance;
    public Vector screenStack;
    public static Panel currentScreen;
    /**
     * Screen queued by showScreen and pushed by pushNext, either at once or when handleCommand(1)
     * runs in phase 2.
     */
    public static Panel nextScreen;
    public Image background = null;
    public int bgColor = -1;
    /**
     * Bit 0 lets key 65536 go back from a normal screen in phase 1; pushNext clears it before
     * enterScreen, so enterScreen can set it.
     */
    public int flags = 0;
    public int margin = 16;
    public static ScrollPane messageDialog = new ScrollPane();
    /**
     * Commands run when the message dialog is closed with the left or right key; rightCommand -1
     * disables the right key.
     */
    public static int leftCommand = 1;
    public static int rightCommand = 2;
    public static BitmapFont boldFont;
    public static BitmapFont regularFont;
    public static BitmapFont smallFont;
    public static SpriteSheet iconSet;
    /**
     * 0 idle, 1 keys handled, 2 push pending, 3 pop pending; changed through setState.
     */
    public static int phase = 0;
    private static Vector pendingEffects = new Vector();
    /**
     * Each entry is an int[] of command and remaining milliseconds.
     */
    private static Vector timers = new Vector();
    public static int swipeDirection;
    public static Image swipeBuffer;
    public static Wrapper swipePanel;
    public static Rect screenRect;
    public static int offsetX;
    public static int offsetY;
    public static boolean swiping;
    private static Rect textRect;

    public SceneManager()
    {
        super(false);
        instance = this;
        screenStack = new Vector();
        // Created here, after the static initializer has set it to null, as a full-screen
        // offscreen image that startSwipe renders into.
        swipeBuffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public abstract void onEmpty();

    public abstract void enterScreen(final Panel panel);

    public abstract void handleEvent(final Panel panel, final Wrapper item);

    public final void loadBackground(final String path) {
        this.background = SpriteLoader.loadImage(path);
        if (this.background != null) {
            repaint();
        }
    }

    public final void replaceScreen(final Panel panel) {
        // The whole history is dropped, then the screen is pushed without animation and the phase
        // returns to idle, so going back from it empties the stack.
        this.screenStack.setSize(0);
        this.showScreen(panel, false);
        this.setState(0);
    }

    public final void showScreen(final Panel nextScreen, final boolean animated) {
        SceneManager.nextScreen = nextScreen;
        // Animated: the screen is only queued and phase 2 set; the push waits for
        // handleCommand(1).
        if (animated) {
            this.setState(2);
        }
        else {
            this.pushNext();
        }
    }

    public final void goBack(final boolean animated) {
        if (animated) {
            this.setState(3);
        }
        else {
            this.popScreen();
        }
    }

    /**
     * Removes the current screen and re-enters the one below; if the stack empties, or no screen
     * was showing, onEmpty runs. Returns whether a screen remains.
     */
    private boolean popScreen() {
        GameScreen.clearKeys();
        if (SceneManager.currentScreen != null) {
            SceneManager.currentScreen.reset();
            this.screenStack.removeElement(SceneManager.currentScreen);
            if (this.screenStack.size() > 0) {
                SceneManager.currentScreen = (Panel)this.screenStack.elementAt(this.screenStack.size() - 1);
                this.enterScreen(SceneManager.currentScreen);
                SceneManager.currentScreen.relayout();
            }
            else {
                SceneManager.currentScreen = null;
            }
        }
        if (SceneManager.currentScreen == null) {
            this.onEmpty();
        }
        return SceneManager.currentScreen != null;
    }

    private void pushNext() {
        if (SceneManager.currentScreen != null) {
            // The outgoing screen is reset but stays on the stack, so going back returns to it.
            SceneManager.currentScreen.reset();
        }
        SceneManager.currentScreen = SceneManager.nextScreen;
        this.screenStack.addElement(SceneManager.nextScreen);
        // A listener already set is kept; only screens without one get this manager.
        if (SceneManager.currentScreen.listener == null) {
            SceneManager.currentScreen.listener = this;
        }
        this.flags = 0;
        this.enterScreen(SceneManager.nextScreen);
        GameScreen.clearKeys();
        SceneManager.currentScreen.relayout();
    }

    /**
     * A fresh ScrollPane is built for every message, sized to the screen height minus margin,
     * after the old dialog is emptied; immediate pushes it at once, otherwise it waits in phase 2.
     */
    public final void showMessage(final String text, final int leftCommand, final int rightCommand, final boolean immediate) {
        SceneManager.leftCommand = leftCommand;
        SceneManager.rightCommand = rightCommand;
        SceneManager.messageDialog.removeAll();
        SceneManager.messageDialog = new ScrollPane();
        SceneManager.messageDialog.layoutFlags = 3;
        SceneManager.messageDialog.bounds.y = 0;
        SceneManager.messageDialog.bounds.height = (short)(GameScreen.screenHeight - this.margin);
        SceneManager.messageDialog.addText(SceneManager.regularFont, text);
        this.showScreen(SceneManager.messageDialog, !immediate);
    }

    /**
     * Command 1 moves the phase on: from idle it enables keys (phase 1), from 2 or 3 it finishes
     * the queued push or pop and returns to idle. The swipe starts before the stack changes so its
     * render captures the outgoing screen. Command 2, queued by startSwipe, ends the swipe.
     */
    public void handleCommand(final int command) {
        switch (command) {
            case 1: {
                switch (SceneManager.phase) {
                    case 0: {
                        this.setState(1);
                        return;
                    }
                    case 2: {
                        if (SceneManager.swipeDirection != 0) {
                            this.startSwipe();
                        }
                        SceneManager.instance.pushNext();
                        this.setState(0);
                        return;
                    }
                    case 3: {
                        if (SceneManager.swipeDirection != 0) {
                            this.startSwipe();
                        }
                        SceneManager.instance.popScreen();
                        this.setState(0);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2: {
                SceneManager.swipeDirection = 0;
                SceneManager.swiping = false;
                this.setState(0);
                break;
            }
        }
    }

    /**
     * Renders the current frame into swipeBuffer, slides swipePanel from the origin in
     * swipeDirection over 500 ms, and queues command 2 for the same 500 ms.
     */
    public final void startSwipe() {
        this.render(SceneManager.swipeBuffer.getGraphics());
        SceneManager.swipePanel.bounds.x = 0;
        SceneManager.swipePanel.bounds.y = 0;
        slideIn(SceneManager.swipePanel, SceneManager.swipeDirection, 0, 500, 0);
        addTimer(2, 500);
        // The offsets become one full screen along the swipe: bit 4 gives +height, bit 8 alone
        // -height, bit 1 +width, otherwise -width.
        if ((SceneManager.swipeDirection & 0xC) != 0x0) {
            SceneManager.offsetX = 0;
            if ((SceneManager.swipeDirection & 0x4) != 0x0) {
                SceneManager.offsetY = SceneManager.screenRect.height;
            }
            else {
                SceneManager.offsetY = -SceneManager.screenRect.height;
            }
        }
        else {
            SceneManager.offsetY = 0;
            if ((SceneManager.swipeDirection & 0x1) != 0x0) {
                SceneManager.offsetX = SceneManager.screenRect.width;
            }
            else {
                SceneManager.offsetX = -SceneManager.screenRect.width;
            }
        }
        SceneManager.swiping = true;
    }

    /**
     * Draws a label with an icon column at the left edge (side 0) or the right, centred in the bar
     * but moved up so neither text nor icon runs past the screen bottom; textRect, shared by all
     * calls, is passed to drawText with the text's area.
     */
    public final void drawLabel(final Graphics graphics, final int side, final String text, final int barY, final int barHeight, final int scroll, final int icon) {
        final int textY = barY + (barHeight - SceneManager.smallFont.getHeight()) / 2;
        final int iconY = barY + (barHeight - SceneManager.iconSet.getFrameHeight(icon)) / 2;
        final int clampedTextY = (textY < GameScreen.screenHeight - SceneManager.smallFont.getHeight()) ? textY : (GameScreen.screenHeight - SceneManager.smallFont.getHeight());
        final int clampedIconY = (iconY < GameScreen.screenHeight - SceneManager.iconSet.getFrameHeight(icon)) ? iconY : (GameScreen.screenHeight - SceneManager.iconSet.getFrameHeight(icon));
        // The icon column is as wide as icon frame 4 plus a scaled gap of 4, whichever icon is
        // drawn.
        final int columnWidth = SceneManager.iconSet.getFrameWidth(4) + GameScreen.toScreenX(4);
        SceneManager.textRect.width = SceneManager.smallFont.measureWidth(text);
        SceneManager.textRect.height = SceneManager.smallFont.getHeight();
        SceneManager.textRect.y = (short)clampedTextY;
        if (side == 0) {
            // scroll is a 16.16 fraction of the text width, taken on the magnitude so negatives
            // round toward zero; e.g. 32768 with a 40-pixel text gives 20, shifting the text left
            // here and right on the other side.
            final int scrollOffset = (scroll * SceneManager.textRect.width >= 0) ? (scroll * SceneManager.textRect.width >> 16) : (-(-(scroll * SceneManager.textRect.width) >> 16));
            SceneManager.textRect.x = (short)columnWidth;
            SceneManager.smallFont.drawText(graphics, text, columnWidth - scrollOffset, clampedTextY, SceneManager.textRect);
            SceneManager.iconSet.drawFrame(graphics, icon, (columnWidth - SceneManager.iconSet.getFrameWidth(icon)) / 2, clampedIconY);
        }
        else {
            SceneManager.textRect.x = (short)(GameScreen.screenWidth - SceneManager.textRect.width - columnWidth);
            final int scrollOffset = (scroll * SceneManager.textRect.width >= 0) ? (scroll * SceneManager.textRect.width >> 16) : (-(-(scroll * SceneManager.textRect.width) >> 16));
            SceneManager.smallFont.drawText(graphics, text, GameScreen.screenWidth - SceneManager.textRect.width - columnWidth + scrollOffset, clampedTextY, SceneManager.textRect);
            SceneManager.iconSet.drawFrame(graphics, icon, GameScreen.screenWidth - columnWidth + (columnWidth - SceneManager.iconSet.getFrameWidth(icon)) / 2, clampedIconY);
        }
    }

    public void render(final Graphics graphics) {
        // With no screen the background colour fills the screen and the optional background image
        // is centred over it.
        if (SceneManager.currentScreen == null) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if (SceneManager.currentScreen != null) {
            SceneManager.currentScreen.paint(graphics);
        }
        else if (this.background != null) {
            graphics.drawImage(this.background, (GameScreen.screenWidth - this.background.getWidth()) / 2, (GameScreen.screenHeight - this.background.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void update() {
        // Nothing advances while interrupted, timers and effects included.
        if (GameScreen.interrupted) {
            return;
        }
        updateTimers();
        updateEffects();
        // Timers and effects keep running during a swipe, but keys and screen ticks wait for it to
        // end.
        if (SceneManager.swiping) {
            return;
        }
        if (SceneManager.currentScreen == SceneManager.messageDialog) {
            // Example: with the default leftCommand 1, the left key sets phase 3 through goBack,
            // and handleCommand(1) then pops the dialog in the same call.
            if (SceneManager.phase == 1) {
                if (GameScreen.isKeyPressed(32784)) {
                    this.goBack(true);
                    this.handleCommand(SceneManager.leftCommand);
                    return;
                }
                if (GameScreen.isKeyPressed(65536) && SceneManager.rightCommand != -1) {
                    this.goBack(true);
                    this.handleCommand(SceneManager.rightCommand);
                    return;
                }
            }
        }
        else {
            if (SceneManager.phase == 1 && (this.flags & 0x1) != 0x0 && GameScreen.isKeyPressed(65536)) {
                this.goBack(true);
                return;
            }
            if (SceneManager.currentScreen != null) {
                SceneManager.currentScreen.tick();
                return;
            }
        }
    }

    /**
     * Moves node 16 pixels past a screen edge, plus extraDistance horizontally: bit 1 left, 2
     * right, 4 top, 8 bottom; with bit 16 the node is first placed out there and animates back.
     * Example: x 10, width 50, bit 1 gives dx -76. Bit 2 overrides 1 and bit 8 overrides 4.
     */
    public static final void slideIn(final Node node, final int direction, final int delay, final int duration, final int extraDistance) {
        int dx = 0;
        int dy = 0;
        if ((direction & 0x1) != 0x0) {
            dx = -(node.bounds.x + node.bounds.width + 16 + extraDistance);
        }
        if ((direction & 0x2) != 0x0) {
            dx = GameScreen.screenWidth - node.bounds.x + 16 + extraDistance;
        }
        if ((direction & 0x4) != 0x0) {
            dy = -(node.bounds.y + node.bounds.height + 16);
        }
        if ((direction & 0x8) != 0x0) {
            dy = GameScreen.screenHeight - node.bounds.y + 16;
        }
        if ((direction & 0x10) != 0x0) {
            node.bounds.x += dx;
            node.bounds.y += dy;
            dx = -dx;
            dy = -dy;
        }
        addEffect(new MoveAnimation(delay, duration, node, 0, dx, dy));
    }

    public void setState(final int phase) {
        // Leaving idle for a transition drops every move effect and every timer with command below
        // 2; command-2 timers survive, so a running swipe still ends.
        if (SceneManager.phase == 0 && (phase == 2 || phase == 3)) {
            clearEffects();
            removeFinishedTimers();
        }
        SceneManager.phase = phase;
    }

    public static final void addEffect(final MoveAnimation moveAnimation) {
        SceneManager.pendingEffects.addElement(moveAnimation);
    }

    public static final void clearEffects() {
        SceneManager.pendingEffects.removeAllElements();
    }

    public static final void removeEffect(final MoveAnimation moveAnimation) {
        SceneManager.pendingEffects.removeElement(moveAnimation);
    }

    public static final void updateEffects() {
        MoveAnimation moveAnimation = null;
        for (int i = 0; i < SceneManager.pendingEffects.size(); ++i) {
            moveAnimation = (MoveAnimation)SceneManager.pendingEffects.elementAt(i);
            moveAnimation.step();
        }
    }

    // each timer is { command, remaining time }; fires handleCommand(command) when it runs out
    public static final void updateTimers() {
        int[] timer = null;
        // The index steps back after a removal so the next timer is not skipped; timers added by a
        // fired command are reached in this same pass.
        for (int i = 0; i < SceneManager.timers.size(); ++i) {
            timer = (int[])SceneManager.timers.elementAt(i);
            timer[1] -= Application.frameMillis;
            if (timer[1] <= 0) {
                SceneManager.instance.handleCommand(timer[0]);
                SceneManager.timers.removeElementAt(i--);
            }
        }
    }

    public static final void addTimer(final int command, final int millis) {
        final int[] array = { command, millis };
        SceneManager.timers.addElement(array);
    }

    public static final void removeFinishedTimers() {
        for (int i = 0; i < SceneManager.timers.size(); ++i) {
            final int[] timer;
            // Timers with command 2 or more, such as the swipe end from startSwipe, are kept.
            if ((timer = (int[])SceneManager.timers.elementAt(i))[0] < 2) {
                SceneManager.timers.removeElementAt(i--);
            }
        }
    }

    static {
        // swipeBuffer starts null and is created in the constructor; screenRect takes the screen
        // size when the class is loaded.
        SceneManager.swipeDirection = 0;
        SceneManager.swipeBuffer = null;
        SceneManager.swipePanel = new Wrapper(false);
        SceneManager.screenRect = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        SceneManager.offsetX = 0;
        SceneManager.offsetY = 0;
        SceneManager.swiping = false;
        SceneManager.textRect = new Rect(0, 0, 0, 0);
    }
}
