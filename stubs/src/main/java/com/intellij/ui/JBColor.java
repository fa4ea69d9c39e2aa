// Stand-in for the host IDE's theme-aware color: a light and a dark variant, picked by the current look and feel.
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Color;

public class JBColor extends Color {
    public static final Color BLUE = new JBColor(Color.blue, new Color(0x589DF6));
    public static final Color blue = BLUE;
    public static final Color GRAY = new JBColor(Color.gray, new Color(0x8C8C8C));
    public static final Color WHITE = new JBColor(Color.white, new Color(0x3C3F41));

    private final Color regular;
    private final Color dark;
    private final String key;

    public JBColor(int regular, int dark) {
        this(new Color(regular), new Color(dark));
    }

    public JBColor(Color regular, Color dark) {
        this(null, regular, dark);
    }

    /** A color named in the look and feel defaults, else the given one. */
    private JBColor(String key, Color defaultColor) {
        this(key, defaultColor, defaultColor instanceof JBColor ? ((JBColor) defaultColor).getDarkVariant() : defaultColor);
    }

    private JBColor(String key, Color regular, Color dark) {
        super(regular.getRGB(), true);
        this.key = key;
        this.regular = regular;
        this.dark = dark;
    }

    public static JBColor namedColor(String key, Color defaultColor) {
        return new JBColor(key, defaultColor);
    }

    public static Color background() {
        return new JBColor("Panel.background", new JBColor(Color.white, new Color(0x3C3F41)));
    }

    /** True when the look and feel paints on a dark background. */
    public static boolean isDark() {
        Color bg = UIManager.getColor("Panel.background");
        return bg != null && (bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114) / 1000 < 128;
    }

    public Color getDarkVariant() {
        return dark;
    }

    @Override
    public int getRGB() {
        Color named = key == null ? null : UIManager.getColor(key);
        if (named != null) return named.getRGB();
        return (isDark() ? dark : regular).getRGB();
    }

    @Override
    public Color darker() {
        return new JBColor(regular.darker(), dark.darker());
    }

    @Override
    public Color brighter() {
        return new JBColor(regular.brighter(), dark.brighter());
    }
}
