/*
 * Holds display settings for a view: enabled and selected flags, gravity, four text strings and
 * sizes. Style.Builder carries the same fields with the same defaults, so unset values fall back
 * identically. build() passes the builder to the Style constructor, which copies each field
 * through the builder's static getters. Width, height, padding and margins have no chained setter
 * and are set through the builder's public fields.
 */
package style;

import android.view.Gravity;

public class Style {
    public boolean enabled = true;
    public boolean selected = true;
    public int gravity = Gravity.CENTER;
    public String label = "";
    public String hint = "";
    public String subtitle = "";
    public String tip = "";
    public int width;
    public int height;
    public int padding;
    public int marginStart;
    public int marginEnd;

    /**
     * Copies every field from the builder, so later changes to the builder do not affect an
     * already built Style.
     */
    public Style(Builder builder) {
        this.enabled = Builder.getEnabled(builder);
        this.selected = Builder.getSelected(builder);
        this.gravity = Builder.getGravity(builder);
        this.label = Builder.getLabel(builder);
        this.hint = Builder.getHint(builder);
        this.subtitle = Builder.getSubtitle(builder);
        this.tip = Builder.getTip(builder);
        this.width = Builder.getWidth(builder);
        this.height = Builder.getHeight(builder);
        this.padding = Builder.getPadding(builder);
        this.marginStart = Builder.getMarginStart(builder);
        this.marginEnd = Builder.getMarginEnd(builder);
    }

    /**
     * Defaults: enabled and selected true, centred gravity, empty strings and zero sizes.
     */
    public static class Builder {
        public boolean enabled = true;
        public boolean selected = true;
        public int gravity = Gravity.CENTER;
        public String label = "";
        public String hint = "";
        public String subtitle = "";
        public String tip = "";
        public int width;
        public int height;
        public int padding;
        public int marginStart;
        public int marginEnd;

        public static boolean getEnabled(Builder b) {
            return b.enabled;
        }

        public static boolean getSelected(Builder b) {
            return b.selected;
        }

        public static int getMarginStart(Builder b) {
            return b.marginStart;
        }

        public static int getMarginEnd(Builder b) {
            return b.marginEnd;
        }

        public static int getGravity(Builder b) {
            return b.gravity;
        }

        public static String getLabel(Builder b) {
            return b.label;
        }

        public static String getHint(Builder b) {
            return b.hint;
        }

        public static String getSubtitle(Builder b) {
            return b.subtitle;
        }

        public static String getTip(Builder b) {
            return b.tip;
        }

        public static int getWidth(Builder b) {
            return b.width;
        }

        public static int getHeight(Builder b) {
            return b.height;
        }

        public static int getPadding(Builder b) {
            return b.padding;
        }

        /**
         * Each call returns a new Style, so one builder can produce several instances.
         */
        public Style build() {
            return new Style(this);
        }

        /**
         * Each setter returns this so calls can be chained before build().
         */
        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }
    }
}
