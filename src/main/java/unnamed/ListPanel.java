package unnamed;

public final class ListPanel extends LayoutContainer
{
    public ScrollPane headerPanel;
    public ProgressBar scrollBar;

    public ListPanel()
    {
        super(1);
        headerPanel = new ScrollPane();
        scrollBar = new ProgressBar(2);
        super.addChild(headerPanel, GameScreen.screenWidth-6);
        super.addChild(scrollBar, 6);
        scrollBar.bounds.width=6;
        scrollBar.extent = GameScreen.screenHeight;
    }

    public final void layoutChildren()
    {
        headerPanel.bounds.width = bounds.width;
        headerPanel.bounds.height = bounds.height;
        scrollBar.bounds.x = (short) (bounds.width-6);
        scrollBar.bounds.width=6;
        super.layoutChildren();
        headerPanel.layoutChildren();
        scrollBar.max = headerPanel.contentBounds.height;
        scrollBar.extent = bounds.height;
    }

    public final void relayout()
    {
        super.relayout();
        scrollBar.setValue(-headerPanel.offsetY);
    }

    public final void onHide()
    {
        super.onHide();
        scrollBar.setValue(-headerPanel.offsetY);
    }
}
