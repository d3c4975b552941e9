/*
 * Wraps one child node for a menu. update sizes the wrapper to its child, and paint draws the
 * child at the wrapper's position, clipped to the wrapper. select reports the choice to the owning
 * panel's listener, then opens the submenu if one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Wrapper extends Node {
	public Panel owner;
	public Node child;
	public boolean hidden = false;
	public boolean selectable = false;
	public boolean locked = false;
	public Panel submenu = null;
	public Rect savedBounds;
	public Rect childBounds = new Rect(0, 0, 0, 0);

	public Wrapper(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * A wrapper built with a submenu is always selectable.
	 */
	public Wrapper(Panel submenu) {
		this.submenu = submenu;
		this.selectable = true;
	}

	public final void update() {
		if (this.child != null) {
			this.child.update();
			this.bounds.width = this.child.bounds.width;
			this.bounds.height = this.child.bounds.height;
		}
	}

	public final void paint(Graphics g) {
		if (this.child != null) {
			// Lends the child childBounds, offset by the wrapper's position and cut at its right
			// and bottom edges, then restores the child's own bounds.
			this.savedBounds = this.child.bounds;
			this.childBounds.x = (short) (this.bounds.x + this.child.bounds.x);
			this.childBounds.y = (short) (this.bounds.y + this.child.bounds.y);
			short edge = this.childBounds.x
					+ this.child.bounds.width < this.bounds.x
					+ this.bounds.width ? (short) (this.childBounds.x + this.child.bounds.width)
					: (short) (this.bounds.x + this.bounds.width);
			this.childBounds.width = (short) (edge - this.childBounds.x);
			edge = this.childBounds.y + this.child.bounds.height < this.bounds.y
					+ this.bounds.height ? (short) (this.childBounds.y + this.child.bounds.height)
					: (short) (this.bounds.y + this.bounds.height);
			this.childBounds.height = (short) (edge - this.childBounds.y);
			this.child.bounds = this.childBounds;
			this.child.paint(g);
			this.child.bounds = this.savedBounds;
		}
	}

	public final void select() {
		if (this.selectable) {
			// owner and its listener must be set before a selectable wrapper is selected;
			// handleEvent runs before showScreen.
			this.owner.listener.handleEvent(this.owner, this);
			if (this.submenu != null) {
				this.owner.listener.showScreen(
						this.submenu, true);
			}
		}
	}
}
