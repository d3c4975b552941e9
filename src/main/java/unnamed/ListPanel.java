/*
 * Scrolling text panel: a ScrollPane beside a ProgressBar 6 wide that serves as its scroll bar,
 * whose range and position follow the pane.
 */
package unnamed;

public final class ListPanel extends LayoutContainer
{
    public ScrollPane textPane;
    public ProgressBar scrollBar;

    public ListPanel()
    {
        super(1);
        textPane = new ScrollPane();
        scrollBar = new ProgressBar(2);
        super.addChild(textPane, GameScreen.screenWidth-6);
        super.addChild(scrollBar, 6);
        scrollBar.bounds.width=6;
        scrollBar.extent = GameScreen.screenHeight;
    }

    public final void layoutChildren()
    {
        textPane.bounds.width = bounds.width;
        textPane.bounds.height = bounds.height;
        scrollBar.bounds.x = (short) (bounds.width-6);
        scrollBar.bounds.width=6;
        // The pane's own layout runs after the container's so contentBounds is current when the
        // bar's max is read. max is the content height and extent the visible height.
        super.layoutChildren();
        textPane.layoutChildren();
        scrollBar.max = textPane.contentBounds.height;
        scrollBar.extent = bounds.height;
    }

    public final void relayout()
    {
        super.relayout();
        // The bar shows the pane's offsetY negated, refreshed after each relayout and tick.
        scrollBar.setValue(-textPane.offsetY);
    }

    public final void tick()
    {
        super.tick();
        scrollBar.setValue(-textPane.offsetY);
    }
}
