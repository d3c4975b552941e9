/*
 * Base node with full-screen default bounds and no-op update and paint hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Node {
    public Rect bounds = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

    public void update() {
    }

    public void paint(Graphics graphics) {
    }
}
