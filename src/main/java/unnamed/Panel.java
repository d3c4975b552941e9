/*
 * Abstract base for menu panels: update() runs layoutChildren, subclasses supply layout, painting,
 * reset and per-frame tick, and the key helpers forward to GameScreen's input state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel extends Node {
	public Listener listener;

	public final void update() {
		layoutChildren();
	}

	public abstract void relayout();

	public abstract void reset();

	public abstract void layoutChildren();

	public abstract void paint(Graphics graphics);

	public abstract void tick();

	public static final boolean isKeyDown(int key) {
		return GameScreen.isKeyDown(key);
	}

	public static final boolean isKeyPressed(int key) {
		return GameScreen.isKeyPressed(key);
	}

	public static final boolean isKeyReleased(int key) {
		return GameScreen.isKeyReleased(key);
	}
}
