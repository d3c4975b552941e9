package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Panel2 extends Panel {
    private Vector children;
    private Vector childOffsets;
    private int layoutMode;
    private boolean fixedSize = true;

    public Panel2(int layoutMode, boolean fixedSize) {
        this.layoutMode = layoutMode;
        this.fixedSize = fixedSize;
        children = new Vector();
        childOffsets = new Vector();
        if (!this.fixedSize) {
            Rect bounds = this.bounds;
            this.bounds.width = 0;
            bounds.height = 0;
        }
    }

    public final void relayout() {
        for (int i = 0; i < children.size(); ++i) {
            Node node;
            (node = (Node) children.elementAt(i)).update();
        }
        layoutChildren();
    }

    public final void reset() {
    }

    public final void addChild(Node node, int integer) {
        children.addElement(node);
        childOffsets.addElement(new Integer(integer));
    }

    public final void layoutChildren() {
        int intValue;
        for (int i = 0; i < children.size(); ++i) {
            Node node;
            if ((node = (Node) children.elementAt(i)) instanceof Panel) {
                Panel panel;
                (panel = (Panel) node).layoutChildren();
            }
        }
        int size = children.size();
        if ((layoutMode & 0x1) != 0x0) {
            if (!fixedSize) {
                bounds.height = 0;
                for (int i = 0; i < size; ++i) {
                    Node node2;
                    if ((node2 = (Node) children.elementAt(i)).bounds.height > bounds.height) {
                        bounds.height = node2.bounds.height;
                    }
                }
            }
            for (int i = 0; i < size; ++i) {
                Node node3;
                intValue = (Integer) childOffsets.elementAt(i);
                (node3 = (Node) children.elementAt(i)).bounds.x = (short)(intValue - node3.bounds.width / 2);
                node3.bounds.y = (short)((bounds.height - node3.bounds.height) / 2);
            }
        }
        else {
            if (!fixedSize) {
                bounds.width = 0;
                for (int i = 0; i < size; ++i) {
                    Node node4;
                    if ((node4 = (Node) children.elementAt(i)).bounds.width > bounds.width) {
                        bounds.width = node4.bounds.width;
                    }
                }
            }
            for (int i = 0; i < size; ++i) {
                Node node5;
                intValue = (Integer) childOffsets.elementAt(i);
                (node5 = (Node) children.elementAt(i)).bounds.y = (short)(intValue - node5.bounds.height / 2);
                node5.bounds.x = (short)((bounds.width - node5.bounds.width) / 2);
            }
        }
        for (int i = 0; i < size; ++i) {
            Node node6;
            if ((node6 = (Node) children.elementAt(i)) instanceof Panel) {
                node6.bounds.x += bounds.x;
                node6.bounds.y += bounds.y;
                Panel panel2;
                (panel2 = (Panel) node6).layoutChildren();
                node6.bounds.x -= bounds.x;
                node6.bounds.y -= bounds.y;
            }
        }
    }

    public final void paint(Graphics graphics) {
        int size = children.size();
        for (int i = 0; i < size; ++i) {
            Node node;
            (node = (Node) children.elementAt(i)).bounds.x += bounds.x;
            node.bounds.y += bounds.y;
            node.paint(graphics);
            node.bounds.x -= bounds.x;
            node.bounds.y -= bounds.y;
        }
    }

    public final void onHide() {
        for (int i = 0; i < children.size(); ++i) {
            Node node;
            if ((node = (Node) children.elementAt(i)) instanceof Panel) {
                Panel panel;
                (panel = (Panel) node).onHide();
            }
        }
    }
}
