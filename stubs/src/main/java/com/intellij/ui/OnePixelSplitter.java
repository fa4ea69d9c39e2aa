// Stand-in for the host IDE's OnePixelSplitter: a JSplitPane with a one-pixel divider and a starting proportion;
// when it honours the components' minimum sizes, the divider keeps both sides at least that large where there is room.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import java.awt.BorderLayout;

public class OnePixelSplitter extends JPanel {
    private final JSplitPane split;
    private final float proportion;
    private boolean honorComponentsMinimumSize;
    private boolean placed;

    public OnePixelSplitter(boolean vertical, String proportionKey, float defaultProportion) {
        super(new BorderLayout());
        split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT) {
            /** The split pane is where a change of its sides' sizes is laid out (it is a validate root). */
            @Override
            public void doLayout() {
                if (placed && honorComponentsMinimumSize) keepMinimumSizes();
                super.doLayout();
            }
        };
        split.setUI(new BasicSplitPaneUI());
        split.setBorder(null);
        split.setDividerSize(1);
        split.setResizeWeight(defaultProportion);
        split.setContinuousLayout(true);
        split.setName(proportionKey);
        proportion = defaultProportion;
        add(split, BorderLayout.CENTER);
    }

    public JComponent getFirstComponent() {
        return (JComponent) split.getTopComponent();
    }

    public void setFirstComponent(JComponent component) {
        split.setTopComponent(component);
    }

    public JComponent getSecondComponent() {
        return (JComponent) split.getBottomComponent();
    }

    public void setSecondComponent(JComponent component) {
        split.setBottomComponent(component);
    }

    public boolean getHonorComponentsMinimumSize() {
        return honorComponentsMinimumSize;
    }

    public void setHonorComponentsMinimumSize(boolean honor) {
        honorComponentsMinimumSize = honor;
    }

    /** The divider starts at the given proportion once the splitter has a size. */
    @Override
    public void doLayout() {
        super.doLayout();
        if (!placed && getWidth() > 0 && getHeight() > 0) {
            placed = true;
            split.setDividerLocation((double) proportion);
        }
        if (placed && honorComponentsMinimumSize) keepMinimumSizes();
    }

    private void keepMinimumSizes() {
        boolean vertical = split.getOrientation() == JSplitPane.VERTICAL_SPLIT;
        int size = vertical ? split.getHeight() : split.getWidth();
        int first = minimum(getFirstComponent(), vertical);
        int last = size - split.getDividerSize() - minimum(getSecondComponent(), vertical);
        int location = Math.max(first, Math.min(split.getDividerLocation(), last));
        if (location != split.getDividerLocation()) split.setDividerLocation(location);
    }

    private static int minimum(JComponent component, boolean vertical) {
        if (component == null) return 0;
        return vertical ? component.getMinimumSize().height : component.getMinimumSize().width;
    }
}
