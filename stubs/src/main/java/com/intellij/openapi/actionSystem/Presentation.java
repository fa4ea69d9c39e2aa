// Stand-in for the IntelliJ Platform's Presentation: text, description, icon and enabled/visible state of an
// action. Java so that Kotlin can use both `isEnabledAndVisible = x` and `setEnabledAndVisible(x)`.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation {
    private String text;
    private String description;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public Icon getIcon() { return icon; }

    public void setIcon(Icon icon) { this.icon = icon; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isEnabledAndVisible() { return enabled && visible; }

    public void setEnabledAndVisible(boolean enabledAndVisible) { enabled = visible = enabledAndVisible; }

    /** A copy, for the one event or button that shows an action. */
    public Presentation copy() {
        Presentation p = new Presentation();
        p.text = text;
        p.description = description;
        p.icon = icon;
        p.enabled = enabled;
        p.visible = visible;
        return p;
    }
}
