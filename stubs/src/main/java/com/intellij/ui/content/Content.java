// Stand-in for the IntelliJ Platform's Content: one tab of a tool window. Java, so that its component is a
// platform type for Kotlin callers (they mix it with nullable components).
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Content implements Disposable {
    private final JComponent component;
    private final String tabName;
    private JComponent preferredFocusableComponent;

    Content(JComponent component, String tabName) {
        this.component = component != null ? component : new JPanel();
        this.tabName = tabName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getTabName() {
        return tabName;
    }

    public JComponent getPreferredFocusableComponent() {
        return preferredFocusableComponent;
    }

    public void setPreferredFocusableComponent(JComponent component) {
        preferredFocusableComponent = component;
    }

    @Override
    public void dispose() {
        if (component instanceof Disposable) Disposer.dispose((Disposable) component);
    }
}
