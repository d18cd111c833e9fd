/*
 * Holds the data for a selectable label: a code and name with text and background colours, or an
 * icon resource with a type and selected flag. Which fields are set depends on the constructor
 * used.
 */
package style;

import android.graphics.Color;

public class Label {

    public String code;
    public int index;
    public String name;
    /**
     * Default dark grey text, kept by any constructor that passes no colour.
     */
    public int textColor = Color.parseColor("#333333");
    public int backgroundColor = 0;
    public String desc;
    public int type;
    public int iconRes;
    public boolean selected;

    public Label(String code, String name) {
        this.code = code;
        this.index = 0;
        this.name = name;
    }

    public Label(String code, String name, int textColor) {
        // Delegates with backgroundColor 0; index stays at its default 0.
        this(code, name, textColor, 0);
    }

    public Label(String code, String name, int textColor, int backgroundColor) {
        this.code = code;
        this.name = name;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Leaves code null and keeps the default text colour.
     */
    public Label(int iconRes, String name, int type, boolean selected) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
        this.selected = selected;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getIndex() {
        return this.index;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getType() {
        return this.type;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
