package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneManager extends GameScreen implements Listener
{
    public static SceneManager instance;
    public Vector screenStack;
    public static Panel currentScreen;
    public static Panel nextScreen;
    public Image background = null;
    public int bgColor = -1;
    public int flags = 0;
    public int margin = 16;
    public static ScrollPane messageDialog = new ScrollPane();
    public static int softKeyLeft = 1;
    public static int softKeyRight = 2;
    public static BitmapFont boldFont;
    public static BitmapFont regularFont;
    public static BitmapFont smallFont;
    public static SpriteSheet iconSet;
    public static int phase = 0;
    private static Vector pendingEffects = new Vector();
    private static Vector timers = new Vector();
    public static int swipeDirection;
    public static Image backBuffer2;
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
        backBuffer2 = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public abstract void onEmpty();

    public abstract void enterScreen(final Panel p0);

    public abstract void handleEvent(final Panel p0, final Wrapper p1);

    public final void loadBackground(final String s) {
        this.background = SpriteLoader.loadImage(s);
        if (this.background != null) {
            repaint();
        }
    }

    public final void replaceScreen(final Panel panel) {
        this.screenStack.setSize(0);
        this.handleToggle(panel, false);
        this.setState(0);
    }

    public final void handleToggle(final Panel nextScreen, final boolean b) {
        SceneManager.nextScreen = nextScreen;
        if (b) {
            this.setState(2);
        }
        else {
            this.pushNext();
        }
    }

    public final void goBack(final boolean b) {
        if (b) {
            this.setState(3);
        }
        else {
            this.popScreen();
        }
    }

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
            SceneManager.currentScreen.reset();
        }
        SceneManager.currentScreen = SceneManager.nextScreen;
        this.screenStack.addElement(SceneManager.nextScreen);
        if (SceneManager.currentScreen.style == null) {
            SceneManager.currentScreen.style = this;
        }
        this.flags = 0;
        this.enterScreen(SceneManager.nextScreen);
        GameScreen.clearKeys();
        SceneManager.currentScreen.relayout();
    }

    public final void showMessage(final String s, final int softKeyLeft, final int softKeyRight, final boolean b) {
        SceneManager.softKeyLeft = softKeyLeft;
        SceneManager.softKeyRight = softKeyRight;
        SceneManager.messageDialog.removeAll();
        SceneManager.messageDialog = new ScrollPane();
        SceneManager.messageDialog.layoutFlags = 3;
        SceneManager.messageDialog.bounds.y = 0;
        SceneManager.messageDialog.bounds.height = (short)(GameScreen.screenHeight - this.margin);
        SceneManager.messageDialog.addText(SceneManager.regularFont, s);
        this.handleToggle(SceneManager.messageDialog, !b);
    }

    public void handleKey(final int n) {
        switch (n) {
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

    public final void startSwipe() {
        this.render(SceneManager.backBuffer2.getGraphics());
        SceneManager.swipePanel.bounds.x = 0;
        SceneManager.swipePanel.bounds.y = 0;
        slideIn(SceneManager.swipePanel, SceneManager.swipeDirection, 0, 500, 0);
        addTimer(2, 500);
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

    public final void drawLabel(final Graphics graphics, final int n, final String s, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = n2 + (n3 - SceneManager.smallFont.getHeight()) / 2;
        final int n7 = n2 + (n3 - SceneManager.iconSet.getOffsetY(n5)) / 2;
        final int n8 = (n6 < GameScreen.screenHeight - SceneManager.smallFont.getHeight()) ? n6 : (GameScreen.screenHeight - SceneManager.smallFont.getHeight());
        final int n9 = (n7 < GameScreen.screenHeight - SceneManager.iconSet.getOffsetY(n5)) ? n7 : (GameScreen.screenHeight - SceneManager.iconSet.getOffsetY(n5));
        final int n10 = SceneManager.iconSet.getOffsetX(4) + GameScreen.toScreenX(4);
        SceneManager.textRect.width = SceneManager.smallFont.measureWidth(s);
        SceneManager.textRect.height = SceneManager.smallFont.getHeight();
        SceneManager.textRect.y = (short)n8;
        if (n == 0) {
            final int n11 = (n4 * SceneManager.textRect.width >= 0) ? (n4 * SceneManager.textRect.width >> 16) : (-(-(n4 * SceneManager.textRect.width) >> 16));
            SceneManager.textRect.x = (short)n10;
            SceneManager.smallFont.drawText(graphics, s, n10 - n11, n8, SceneManager.textRect);
            SceneManager.iconSet.drawFrame(graphics, n5, (n10 - SceneManager.iconSet.getOffsetX(n5)) / 2, n9);
        }
        else {
            SceneManager.textRect.x = (short)(GameScreen.screenWidth - SceneManager.textRect.width - n10);
            final int n12 = (n4 * SceneManager.textRect.width >= 0) ? (n4 * SceneManager.textRect.width >> 16) : (-(-(n4 * SceneManager.textRect.width) >> 16));
            SceneManager.smallFont.drawText(graphics, s, GameScreen.screenWidth - SceneManager.textRect.width - n10 + n12, n8, SceneManager.textRect);
            SceneManager.iconSet.drawFrame(graphics, n5, GameScreen.screenWidth - n10 + (n10 - SceneManager.iconSet.getOffsetX(n5)) / 2, n9);
        }
    }

    public void render(final Graphics graphics) {
        if (SceneManager.currentScreen == null) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if (SceneManager.currentScreen != null) {
            SceneManager.currentScreen.paint(graphics);
        }
        else if (this.background != null) {
            graphics.drawImage(this.background, (GameScreen.screenWidth - this.background.getWidth()) / 2, (GameScreen.screenHeight - this.background.getHeight()) / 2, 20);
        }
    }

    public void update() {
        if (GameScreen.inMenu) {
            return;
        }
        updateTimers();
        updateEffects();
        if (SceneManager.swiping) {
            return;
        }
        if (SceneManager.currentScreen == SceneManager.messageDialog) {
            if (SceneManager.phase == 1) {
                if (GameScreen.isKeyPressed(32784)) {
                    this.goBack(true);
                    this.handleKey(SceneManager.softKeyLeft);
                    return;
                }
                if (GameScreen.isKeyPressed(65536) && SceneManager.softKeyRight != -1) {
                    this.goBack(true);
                    this.handleKey(SceneManager.softKeyRight);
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
                SceneManager.currentScreen.onHide();
                return;
            }
        }
    }

    public static final void slideIn(final Node node, final int n, final int n2, final int n3, final int n4) {
        int n5 = 0;
        int n6 = 0;
        if ((n & 0x1) != 0x0) {
            n5 = -(node.bounds.x + node.bounds.width + 16 + n4);
        }
        if ((n & 0x2) != 0x0) {
            n5 = GameScreen.screenWidth - node.bounds.x + 16 + n4;
        }
        if ((n & 0x4) != 0x0) {
            n6 = -(node.bounds.y + node.bounds.height + 16);
        }
        if ((n & 0x8) != 0x0) {
            n6 = GameScreen.screenHeight - node.bounds.y + 16;
        }
        if ((n & 0x10) != 0x0) {
            node.bounds.x += n5;
            node.bounds.y += n6;
            n5 = -n5;
            n6 = -n6;
        }
        addEffect(new MoveAnimation(n2, n3, node, 0, n5, n6));
    }

    public void setState(final int phase) {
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

    // each timer is { key, remaining time }; fires handleKey(key) when it runs out
    public static final void updateTimers() {
        int[] array = null;
        for (int i = 0; i < SceneManager.timers.size(); ++i) {
            array = (int[])SceneManager.timers.elementAt(i);
            array[1] -= Application.frameMillis;
            if (array[1] <= 0) {
                SceneManager.instance.handleKey(array[0]);
                SceneManager.timers.removeElementAt(i--);
            }
        }
    }

    public static final void addTimer(final int n, final int n2) {
        final int[] array = { n, n2 };
        SceneManager.timers.addElement(array);
    }

    public static final void removeFinishedTimers() {
        for (int i = 0; i < SceneManager.timers.size(); ++i) {
            final int[] array;
            if ((array = (int[])SceneManager.timers.elementAt(i))[0] < 2) {
                SceneManager.timers.removeElementAt(i--);
            }
        }
    }

    static {
        new Wrapper(true);
        new Wrapper(true);
        SceneManager.swipeDirection = 0;
        SceneManager.backBuffer2 = null;
        SceneManager.swipePanel = new Wrapper(false);
        SceneManager.screenRect = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        SceneManager.offsetX = 0;
        SceneManager.offsetY = 0;
        SceneManager.swiping = false;
        SceneManager.textRect = new Rect(0, 0, 0, 0);
    }
}
