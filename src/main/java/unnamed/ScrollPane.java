/*
 * Lays out child nodes in left-to-right rows that wrap at the pane width or at recorded break
 * indices, optionally aligns them by the layoutFlags bits, and paints them clipped to the pane
 * with a vertical scroll offset. addText adds word labels and breaks, layoutChildren positions
 * children relative to the pane, and scrollBy moves offsetY. laidOut is cleared on every content
 * change and set only when layoutChildren finishes, so paint draws nothing before a complete
 * layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPane extends Panel {
    public Vector items;
    /**
     * Item indices that must start a new row, kept as Integer objects.
     */
    public Vector breaks = new Vector();
    /**
     * Bits read by layoutChildren and addText: 1, 4 (with 16) and 512 align rows horizontally, 2
     * and 8 (with 32) align vertically, 128 sizes the width, 256 fits the height to the content,
     * 64 passes the text's widest character width to new labels.
     */
    public int layoutFlags = 0;
    /**
     * -1 makes each row as tall as its tallest item; any other value is a fixed row pitch.
     */
    public int lineHeight = -1;
    /**
     * Set by addText when a chunk ended at a newline, so the next chunk, even from a later addText
     * call, is recorded as a break.
     */
    public boolean pendingBreak = false;
    public Rect contentBounds = new Rect(0, 0, 0, 0);
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean laidOut = true;
    public int scrollPos = 0;
    public Rect savedBounds;
    public Rect tempBounds = new Rect(0, 0, 0, 0);

    public ScrollPane() {
        this.items = new Vector();
    }

    public final void addWidget(Node widget) {
        this.items.addElement(widget);
    }

    public final void removeAll() {
        pendingBreak = false;
        this.items.removeAllElements();
        this.breaks.removeAllElements();
        this.contentBounds.height = 0;
        this.laidOut = false;
    }

    public final void relayout() {
        layoutChildren();
    }

    public final void reset() {
        removeAll();
    }

    public final void addBreak(int index) {
        this.breaks.addElement(new Integer(index));
    }

    public final boolean hasBreak(int index) {
        Integer breakValue;
        for (int i = 0; i < this.breaks.size(); i++) {
            breakValue = (Integer) this.breaks.elementAt(i);
            if (breakValue.intValue() == index) {
                return true;
            }
        }
        return false;
    }

    public final void layoutChildren() {
        Node node;
        Rect itemBounds;
        this.laidOut = false;
        this.offsetY = 0;
        this.offsetX = 0;
        this.scrollPos = 0;
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            node = (Node) this.items.elementAt(i);
            node.update();
        }
        // First pass flows items into rows: a row ends when a non-empty row would overflow the
        // pane width or the index is a break. E.g. at width 100, widths 40, 40, 40 put the third
        // item at x 0 on the next row.
        int rowX = 0;
        int rowLen = 0;
        Vector rowWidths = new Vector();
        Vector rowCounts = new Vector();
        int neededWidth = 0;
        // With bit 128 rows wrap at the screen width, and the width is later shrunk to the widest
        // row.
        if ((this.layoutFlags & 128) != 0) {
            this.bounds.width = (short) GameScreen.screenWidth;
        }
        int idx = 0;
        int rowY = 0;
        short rowMax = 0;
        while (idx < count) {
            node = (Node) this.items.elementAt(idx);
            itemBounds = node.bounds;
            if ((rowLen > 0 && rowX + itemBounds.width > this.bounds.width) || hasBreak(idx)) {
                rowY += this.lineHeight == -1 ? rowMax : this.lineHeight;
                neededWidth = neededWidth > rowX ? neededWidth : rowX;
                rowWidths.addElement(new Integer(rowX));
                rowCounts.addElement(new Integer(rowLen));
                rowX = 0;
                rowLen = 0;
                rowMax = 0;
            }
            rowMax = rowMax > itemBounds.height ? rowMax : itemBounds.height;
            itemBounds.x = (short) rowX;
            itemBounds.y = (short) rowY;
            rowX += itemBounds.width;
            rowLen++;
            idx++;
        }
        int totalHeight = rowY + (this.lineHeight == -1 ? rowMax : this.lineHeight);
        if (neededWidth <= rowX) {
            neededWidth = rowX;
        }
        rowWidths.addElement(new Integer(rowX));
        rowCounts.addElement(new Integer(rowLen));
        if ((this.layoutFlags & 128) != 0) {
            this.bounds.width = (short) neededWidth;
        }
        if (this.layoutFlags != 0) {
            int rowIdx = 0;
            int rowsTotal = rowWidths.size();
            int currentRowCount = ((Integer) rowCounts.elementAt(0)).intValue();
            int currentRowWidth = ((Integer) rowWidths.elementAt(0)).intValue();
            int posInRow = 0;
            short lastRowY = 0;
            short currentRowHeight = 0;
            int alignIdx = 0;
            while (alignIdx < count) {
                node = (Node) this.items.elementAt(alignIdx);
                itemBounds = node.bounds;
                // A new row is detected by a change of y or a break index, as in the first pass,
                // so rowIdx stays in step with rowWidths and rowCounts.
                if (lastRowY != itemBounds.y || hasBreak(alignIdx)) {
                    lastRowY = itemBounds.y;
                    posInRow = 0;
                    rowIdx++;
                    currentRowWidth = ((Integer) rowWidths.elementAt(rowIdx)).intValue();
                    currentRowCount = ((Integer) rowCounts.elementAt(rowIdx)).intValue();
                    currentRowHeight = 0;
                }
                currentRowHeight = currentRowHeight > itemBounds.height ? currentRowHeight : itemBounds.height;
                if ((this.layoutFlags & 1) != 0) {
                    // Centering: a row 80 wide in a pane 100 wide moves each item right by 10.
                    itemBounds.x = (short) (itemBounds.x + ((this.bounds.width - currentRowWidth) / 2));
                } else if ((this.layoutFlags & 4) != 0) {
                    if ((this.layoutFlags & 16) != 0) {
                        if (currentRowCount > 1) {
                            // Spreads the spare width across the gaps: with spare 20 and 3 items
                            // the offsets are 0, 10 and 20, so the row spans the full width.
                            itemBounds.x = (short) (itemBounds.x + (((this.bounds.width - currentRowWidth) * posInRow) / (currentRowCount - 1)));
                        } else {
                            itemBounds.x = (short) (itemBounds.x + ((this.bounds.width - currentRowWidth) / 2));
                        }
                    } else {
                        // Without bit 16 the offset grows as spare*(pos+1)/(count+2), e.g.
                        // 20*1/4=5 for the first of two items.
                        itemBounds.x = (short) (itemBounds.x + (((this.bounds.width - currentRowWidth) * (posInRow + 1)) / (currentRowCount + 2)));
                    }
                } else if ((this.layoutFlags & 512) != 0) {
                    itemBounds.x = (short) (itemBounds.x + (this.bounds.width - currentRowWidth));
                }
                if ((this.layoutFlags & 2) != 0) {
                    // Bit 2 centers the whole block vertically but never shifts it up when the
                    // content is taller than the pane.
                    int paddingY = (this.bounds.height - totalHeight) / 2;
                    if (paddingY > 0) {
                        itemBounds.y = (short) (itemBounds.y + paddingY);
                    }
                } else if ((this.layoutFlags & 8) != 0) {
                    if ((this.layoutFlags & 32) != 0) {
                        if (rowsTotal > 1) {
                            // Bit 32 spreads the rows so the first stays at the top and the last
                            // meets the bottom; a single row is not moved.
                            itemBounds.y = (short) (itemBounds.y + (((this.bounds.height - totalHeight) * rowIdx) / (rowsTotal - 1)));
                        }
                    } else {
                        itemBounds.y = (short) (itemBounds.y + ((this.bounds.height - totalHeight) / 2));
                    }
                }
                // Centers each item within the fixed line height, or, when lineHeight is -1,
                // within the tallest item seen so far in its row.
                if (this.lineHeight != -1 && this.lineHeight > itemBounds.height) {
                    itemBounds.y = (short) (itemBounds.y + ((this.lineHeight - itemBounds.height) >> 1));
                }
                if (this.lineHeight == -1 && currentRowHeight > itemBounds.height) {
                    itemBounds.y = (short) (itemBounds.y + ((currentRowHeight - itemBounds.height) >> 1));
                }
                posInRow++;
                alignIdx++;
            }
        }
        this.contentBounds.x = 0;
        // contentBounds keeps the block's top padding (never below 0) and total height; scrollBy
        // uses them as its limits.
        this.contentBounds.y = (short) ((this.layoutFlags & 2) != 0 ? (this.bounds.height - totalHeight) / 2 : 0);
        this.contentBounds.y = 0 > this.contentBounds.y ? 0 : this.contentBounds.y;
        this.contentBounds.width = this.bounds.width;
        this.contentBounds.height = (short) totalHeight;
        if ((this.layoutFlags & 256) != 0) {
            this.bounds.height = this.contentBounds.height;
        }
        this.laidOut = true;
    }

    public final void addText(BitmapFont font, String text) {
        short maxWidth = 0;
        this.laidOut = false;
        int end = 0;
        int start = 0;
        if ((this.layoutFlags & 64) != 0) {
            maxWidth = font.maxCharWidth(text);
        }
        // Splits into chunks that each keep their trailing space or newline: "ab cd\nef" gives "ab
        // ", "cd\n" and "ef", and the pending break puts "ef" on a new row.
        while (end < text.length()) {
            if (this.pendingBreak) {
                addBreak(this.items.size());
                this.pendingBreak = false;
            }
            start = end;
            end = text.indexOf(32, end) + 1;
            int nlIndex = text.indexOf(10, start) + 1;
            if (end <= 0 || (end >= nlIndex && nlIndex != 0)) {
                if (nlIndex > 0) {
                    end = nlIndex;
                    this.pendingBreak = true;
                } else {
                    end = text.length();
                }
            }
            addWidget(new TextLabel(font, text.substring(start, end), maxWidth));
        }
    }

    public final void paint(Graphics g) {
        Node node;
        if (!this.laidOut) {
            return;
        }
        GameScreen.pushClipRect(this.bounds);
        for (int i = 0; i < this.items.size(); i++) {
            node = (Node) this.items.elementAt(i);
            // Only children overlapping the pane after the offset are painted. Each gets the
            // shared tempBounds, moved to screen coordinates and cut at the pane's right and
            // bottom edges, and its own bounds are restored afterwards.
            if (node.bounds.x + node.bounds.width + this.offsetX > 0 && node.bounds.x + this.offsetX < 0 + this.bounds.width && node.bounds.y + node.bounds.height + this.offsetY > 0 && node.bounds.y + this.offsetY < 0 + this.bounds.height) {
                if (!this.laidOut) {
                    // Stops if the layout was invalidated while painting.
                    break;
                }
                this.savedBounds = node.bounds;
                this.tempBounds.x = (short) (this.bounds.x + node.bounds.x + this.offsetX);
                this.tempBounds.y = (short) (this.bounds.y + node.bounds.y + this.offsetY);
                short right = this.tempBounds.x + node.bounds.width < this.bounds.x + this.bounds.width ? (short) (this.tempBounds.x + node.bounds.width) : (short) (this.bounds.x + this.bounds.width);
                this.tempBounds.width = (short) (right - this.tempBounds.x);
                short bottom = this.tempBounds.y + node.bounds.height < this.bounds.y + this.bounds.height ? (short) (this.tempBounds.y + node.bounds.height) : (short) (this.bounds.y + this.bounds.height);
                this.tempBounds.height = (short) (bottom - this.tempBounds.y);
                node.bounds = this.tempBounds;
                node.paint(g);
                node.bounds = this.savedBounds;
            }
        }
        GameScreen.popClip();
    }

    public final void tick() {
    }

    public final boolean scrollBy(int distance) {
        int old = this.scrollPos;
        // With contentBounds.y 0, content 300 tall in a pane 200 tall allows offsetY from 0 down
        // to -100.
        int maxScroll = 0 - this.contentBounds.y;
        int minScroll = -(0 > this.contentBounds.height - this.bounds.height ? 0 : this.contentBounds.height - this.bounds.height);
        // scrollPos is 16.16 fixed point, clamped between the converted limits
        this.scrollPos = this.scrollPos + distance < (minScroll < 0 ? -(-minScroll << 16) : minScroll << 16) ? (minScroll < 0 ? -(-minScroll << 16) : minScroll << 16) : this.scrollPos + distance > (maxScroll < 0 ? -(-maxScroll << 16) : maxScroll << 16) ? (maxScroll < 0 ? -(-maxScroll << 16) : maxScroll << 16) : this.scrollPos + distance;
        // Shifts the magnitude so negative positions truncate toward zero: -98304 gives -1, not
        // -2.
        this.offsetY = this.scrollPos < 0 ? -(-this.scrollPos >> 16) : this.scrollPos >> 16;
        System.out.println("-------------iYScroll:" + this.offsetY);
        // True when the position moved, or when the call asked for a move of 0.
        if (old != this.scrollPos || distance == 0) {
            return true;
        }
        return false;
    }
}
