/*
 * Vertical menu panel that holds Wrapper items and keeps one selected index, skipping items that
 * are not selectable or are hidden. It centres the visible items in its bounds and paints them
 * inside a clip. Items get this list as owner when added and lose it on clear. tick turns key
 * presses into moving the selection or activating the selected item, and relayout fixes the
 * selection, updates every item and lays them out again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends Panel
{

    public Vector items;
    public int selectedIndex=0;
    public boolean alignToWidest=false;

    public ItemList()
    {
        this.items = new Vector();
    }

    public final void addItem(Wrapper node)
    {
        items.addElement(node);
        node.owner = this;
    }

    public final void clear()
    {
        int i = 0;
        for(i=0; i<items.size(); i++)
        {
            Wrapper node = (Wrapper) items.elementAt(i);
            node.owner = null;
        }
        items.removeAllElements();
    }

    public final Wrapper getSelected()
    {
        // Relies on a non-empty list; the index is kept in range only by the select methods and
        // relayout.
        return (Wrapper) items.elementAt(selectedIndex);
    }

    public final void selectPrevious()
    {
        // The loop wraps around the list and stops at the first item that is both selectable and
        // not hidden. The limit of twice the size ends it when no item qualifies, leaving the
        // index on whatever item it reached.
        int safety = items.size()*2;
        do
        {
            selectedIndex--;

            while(selectedIndex < 0)
            {
                selectedIndex += items.size();
            }
            while(selectedIndex > items.size()-1)
            {
                selectedIndex -= items.size();
            }
        }
        while((--safety > 0) && !(((Wrapper)items.elementAt(selectedIndex)).selectable && !((Wrapper)items.elementAt(selectedIndex)).hidden));
    }

    /**
     * Same walk as selectPrevious, moving forward.
     */
    public final void selectNext()
    {
        int safety = items.size()*2;
        do
        {
            selectedIndex++;

            while(selectedIndex < 0)
            {
                selectedIndex += items.size();
            }
            while(selectedIndex > items.size()-1)
            {
               selectedIndex -= items.size();
            }
        }
        while((--safety > 0) && !(((Wrapper)items.elementAt(selectedIndex)).selectable && !((Wrapper)items.elementAt(selectedIndex)).hidden));
    }

    private void activate()
    {
        ((Wrapper)items.elementAt(selectedIndex)).select();
    }

    public final void relayout()
    {
        if(items.isEmpty())
        {
            return;
        }
        // Step back first so the loop's first increment tests the current item, keeping it when it
        // is still selectable and visible, else moving forward to the next one that is.
        selectedIndex--;
        int safety = items.size()*2;
        do
        {
            selectedIndex++;

            while(selectedIndex < 0)
            {
                selectedIndex += items.size();
            }
            while(selectedIndex > items.size()-1)
            {
                selectedIndex -= items.size();
            }
        }
        while((--safety > 0) && !(((Wrapper)items.elementAt(selectedIndex)).selectable && !((Wrapper)items.elementAt(selectedIndex)).hidden));

        for(int i=0; i<items.size();i++)
        {
            Wrapper node = (Wrapper) items.elementAt(i);
            // Each item refreshes itself before layoutChildren reads its bounds.
            node.update();
        }

        layoutChildren();
    }

    public final void reset()
    {

    }

    public final void layoutChildren()
    {
        int children = items.size();
        int height = 0;
        int maxWidth = 0, visCount=0;

        for(int i=0; i<children; i++)
        {
            Wrapper node = (Wrapper) items.elementAt(i);
            if(!node.hidden)
            {
                if(node.bounds.width > maxWidth)
                {
                    maxWidth = node.bounds.width;
                }
                visCount++;
                height += node.bounds.height;
            }
        }

        int vspacing = GameScreen.toScreenY(10);

        // Leftover height is split evenly above and below. Example: bounds height 200, two visible
        // items of 30 and spacing 10 give (200 - 70) / 2 = 65.
        int yOff=(this.bounds.height-(height+((visCount-1)*vspacing)))/2;


        for(int i=0; i<children; i++)
        {
            Wrapper node = (Wrapper) items.elementAt(i);
            if(!node.hidden)
            {
            Rect rect = node.bounds;
            // alignToWidest gives all items the left edge of the widest one; otherwise each is
            // centred on its own width. Hidden items keep their old bounds.
            if(alignToWidest)
            {
                rect.x = (short) (this.bounds.x + ((this.bounds.width-maxWidth) / 2));
            }
            else
            {
                rect.x = (short) (this.bounds.x + ((this.bounds.width-rect.width) / 2));
            }
            rect.y = (short) (this.bounds.y+yOff);

            yOff+=rect.height+vspacing;
            }
        }
    }

    public final void paint(Graphics g)
    {
        // Every pushClipRect here must be paired with the popClip below.
        GameScreen.pushClipRect(bounds);
        int children = items.size();
        for(int i=0; i<children; i++)
        {
            Wrapper node = (Wrapper) items.elementAt(i);
            if(!node.hidden)
            {
                node.paint(g);
            }
        }
        GameScreen.popClip();
    }

    public final void tick()
    {
        // The first matching key wins and the method returns, so one tick does at most one action.
        if(isKeyPressed(1))
        {
            selectPrevious();
            return;
        }

        if(isKeyPressed(8))
        {
            selectNext();
            return;
        }

        if(isKeyPressed(32784))
        {
            activate();
        }
    }
}
