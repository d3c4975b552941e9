/*
 * Places child nodes in a row or column, each given a share of this container's width or height in
 * proportion to its weight, then paints them in container-relative coordinates. addChild records a
 * node with its weight. layoutChildren must run once bounds are set and after children change; it
 * also passes this container's listener down and relayouts Panel children. paint, reset and tick
 * walk the same list in insertion order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayoutContainer extends Panel {
    private Vector children;
    private Vector sizes;
    /**
     * Bit 1 set lays children out in a row; otherwise they stack in a column.
     */
    private int mode;

    /**
     * Bit 0x2 centres children vertically in a row and bit 0x1 centres them horizontally in a
     * column; a centred child keeps its own cross-axis size.
     */
    public int layoutFlags;

    public int padLeft = 0;
    public int padRight = 0;
    public int padTop = 0;
    public int padBottom = 0;
    public int spacing = 0;

    public Rect savedBounds;
    public Rect tempRect = new Rect(0, 0, 0, 0);

    public LayoutContainer(int mode) {
        this.mode = mode;
        children = new Vector();
        sizes = new Vector();
    }

    public void relayout() {
        layoutChildren();
    }

    /**
     * Clears the listener of Panel children and resets them; plain nodes are left untouched.
     */
    public final void reset() {
        for (int i = 0, size = children.size(); i < size; i++) {
            Node node = (Node)children.elementAt(i);
            if (node instanceof Panel) {
                ((Panel)node).listener = null;
                ((Panel)node).reset();
            }
        }

    }

    public final void addChild(Node node, int size) {
        children.addElement(node);
        sizes.addElement(new Integer(size));
    }

    /**
     * Weights, spacing and the pads along the layout axis share one unit, while the cross-axis
     * pads stay in pixels. Example: width 200, weights 3 and 1, spacing 1, no pads gives a
     * denominator of 5, so the children get x 0 width 120 and x 160 width 40.
     */
    public void layoutChildren() {
    Node child;
    int childSize;
    int total = 0;
    for (int i = 0; i < sizes.size(); i++) {
      total += ((Integer)sizes.elementAt(i)).intValue();
      if (i < sizes.size() - 1) {
        total += spacing;
      }
    }
    int count = children.size();
    if (count == 0) {
      return;
    }
    int curPos;
    int denom;
    if ((mode & 1) != 0) {
      curPos = padLeft * bounds.width / (denom = total + padLeft + padRight);
      for (int i = 0; i < count; i++) {
        child = (Node)children.elementAt(i);
        childSize = ((Integer)sizes.elementAt(i)).intValue();
        child.bounds.x = (short)curPos;
        // Each share is truncated on its own, so rounding can leave the last child short of the
        // far edge.
        child.bounds.width = (short)(childSize * bounds.width / denom);
        if ((layoutFlags & 0x2) != 0) {
          child.bounds.y = (short)((bounds.height - child.bounds.height) / 2);
        }
        else {
          child.bounds.y = (short)padTop;
          child.bounds.height = (short)(bounds.height - padTop - padBottom);
        }
        curPos += child.bounds.width;
        if (i < count - 1) {
          curPos += spacing * bounds.width / denom;
        }
        if (child instanceof Panel) {
          ((Panel)child).listener = listener;
          ((Panel)child).relayout();
        }
      }
    }
    else {
      curPos = padTop * bounds.height / (denom = total + padTop + padBottom);
      for (int i = 0; i < count; i++) {
        child = (Node)children.elementAt(i);
        childSize = ((Integer)sizes.elementAt(i)).intValue();
        child.bounds.y = (short)curPos;
        child.bounds.height = (short)(childSize * bounds.height / denom);
        if ((layoutFlags & 0x1) != 0) {
          child.bounds.x = (short)((bounds.width - child.bounds.width) / 2);
        }
        else {
          child.bounds.x = (short)padLeft;
          child.bounds.width = (short)(bounds.width - padLeft - padRight);
        }
        curPos += child.bounds.height;
        if (i < count - 1) {
          curPos += spacing * bounds.height / denom;
        }
        if (child instanceof Panel) {
          ((Panel)child).listener = listener;
          ((Panel)child).relayout();
        }
      }
    }
  }

  public final void paint(Graphics g) {
    int count = children.size();
    for (int i = 0; i < count; i++) {
      Node child = (Node)children.elementAt(i);
        savedBounds = child.bounds;
        tempRect.x = (short)(bounds.x + child.bounds.x);
        tempRect.y = (short)(bounds.y + child.bounds.y);
        // clip the child's size to this container's right and bottom edges
        tempRect.width = (short) (((tempRect.x + child.bounds.width < bounds.x + bounds.width) ? tempRect.x + child.bounds.width : bounds.x + bounds.width) - tempRect.x);
        tempRect.height = (short) (((tempRect.y + child.bounds.height < bounds.y + bounds.height) ? tempRect.y + child.bounds.height : bounds.y + bounds.height) - tempRect.y);
        // The child paints with absolute, clipped bounds swapped in, then gets its own rect back;
        // tempRect is shared, so any child keeping that reference sees it change.
        child.bounds = tempRect;

        child.paint(g);
        child.bounds = savedBounds;
    }
  }

  /**
   * Passes the tick to Panel children only.
   */
  public void tick() {
    int count = children.size();
    for (int i = 0; i < count; i++) {
      Node child = (Node)children.elementAt(i);
      if (child instanceof Panel) {
        ((Panel)child).tick();
      }
    }
  }
}
