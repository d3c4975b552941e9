package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel extends Node {
	public Listener style;

	public final void update() {
		layoutChildren();
	}

	public abstract void relayout();

	public abstract void reset();

	public abstract void layoutChildren();

	public abstract void paint(Graphics graphics);

	public abstract void onHide();

	public static final boolean isPressed(int key) {
		return GameScreen.isKeyDown(key);
	}

	public static final boolean isHeld(int key) {
		return GameScreen.isKeyPressed(key);
	}

	public static final boolean isReleased(int key) {
		return GameScreen.isKeyReleased(key);
	}
}
