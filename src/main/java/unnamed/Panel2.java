/*
 * Lays out child nodes along one axis and paints them relative to the panel's own position.
 * addChild stores each node with an offset that becomes the child's centre on the main axis, and
 * layoutChildren centres the child on the cross axis. Bit 0 of layoutMode picks rows, where the
 * offset is x, over columns, where it is y. Child bounds stay relative to the panel; paint and
 * nested layout add the panel's x and y only for the length of the call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Panel2 extends Panel {
    private Vector children;
    private Vector childOffsets;
    private int layoutMode;
    /**
     * When false, the cross-axis size follows the largest child and the main-axis size stays 0;
     * when true, the full-screen bounds from Node are kept.
     */
    private boolean fixedSize = true;

    public Panel2(int layoutMode, boolean fixedSize) {
        this.layoutMode = layoutMode;
        this.fixedSize = fixedSize;
        children = new Vector();
        childOffsets = new Vector();
        if (!this.fixedSize) {
            bounds.width = 0;
            bounds.height = 0;
        }
    }

    public final void relayout() {
        for (int i = 0; i < children.size(); ++i) {
            ((Node) children.elementAt(i)).update();
        }
        layoutChildren();
    }

    public final void reset() {
    }

    /**
     * Children paint in the order they are added; each offset is boxed into a parallel Vector at
     * the same index.
     */
    public final void addChild(Node node, int offset) {
        children.addElement(node);
        childOffsets.addElement(new Integer(offset));
    }

    public final void layoutChildren() {
        int offset;
        for (int i = 0; i < children.size(); ++i) {
            // Child panels are laid out first, so a panel that sizes itself from its children has
            // its final size before it is measured here.
            Node node = (Node) children.elementAt(i);
            if (node instanceof Panel) {
                ((Panel) node).layoutChildren();
            }
        }
        int size = children.size();
        if ((layoutMode & 0x1) != 0x0) {
            if (!fixedSize) {
                bounds.height = 0;
                for (int i = 0; i < size; ++i) {
                    Node node = (Node) children.elementAt(i);
                    if (node.bounds.height > bounds.height) {
                        bounds.height = node.bounds.height;
                    }
                }
            }
            for (int i = 0; i < size; ++i) {
                Node node = (Node) children.elementAt(i);
                offset = (Integer) childOffsets.elementAt(i);
                // Row example: offset 100 and child width 40 give x 80, and panel height 30 with
                // child height 10 gives y 10. The short casts truncate to 16 bits.
                node.bounds.x = (short)(offset - node.bounds.width / 2);
                node.bounds.y = (short)((bounds.height - node.bounds.height) / 2);
            }
        }
        else {
            if (!fixedSize) {
                bounds.width = 0;
                for (int i = 0; i < size; ++i) {
                    Node node = (Node) children.elementAt(i);
                    if (node.bounds.width > bounds.width) {
                        bounds.width = node.bounds.width;
                    }
                }
            }
            for (int i = 0; i < size; ++i) {
                Node node = (Node) children.elementAt(i);
                offset = (Integer) childOffsets.elementAt(i);
                node.bounds.y = (short)(offset - node.bounds.height / 2);
                node.bounds.x = (short)((bounds.width - node.bounds.width) / 2);
            }
        }
        // Nested panels are laid out again with their bounds shifted by this panel's position,
        // then shifted back so the stored positions stay relative.
        for (int i = 0; i < size; ++i) {
            Node node = (Node) children.elementAt(i);
            if (node instanceof Panel) {
                node.bounds.x += bounds.x;
                node.bounds.y += bounds.y;
                ((Panel) node).layoutChildren();
                node.bounds.x -= bounds.x;
                node.bounds.y -= bounds.y;
            }
        }
    }

    public final void paint(Graphics graphics) {
        int size = children.size();
        for (int i = 0; i < size; ++i) {
            Node node = (Node) children.elementAt(i);
            // Each child is offset and then restored, so it draws at the panel's position plus its
            // own without its stored relative position changing.
            node.bounds.x += bounds.x;
            node.bounds.y += bounds.y;
            node.paint(graphics);
            node.bounds.x -= bounds.x;
            node.bounds.y -= bounds.y;
        }
    }

    /**
     * Only Panel children receive tick; plain nodes are skipped.
     */
    public final void tick() {
        for (int i = 0; i < children.size(); ++i) {
            Node node = (Node) children.elementAt(i);
            if (node instanceof Panel) {
                ((Panel) node).tick();
            }
        }
    }
}
