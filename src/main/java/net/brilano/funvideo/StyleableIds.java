package net.brilano.funvideo;

/**
 * Attribute sets of the app's custom views, for obtainStyledAttributes. The views read the
 * values by index, in the order the attributes are declared in res/values/attrs.xml.
 */
public final class StyleableIds {

    public static final class Styleable {
        /** 0 text color, 1 selected text color, 2 text size, 3 selected text size, 4 indicator height,
         * 5 indicator color, 6 indicator padding, 7 divider color. */
        public static final int[] TitleIndicator = R.styleable.TitleIndicator;
        /** 0 tab name. */
        public static final int[] VideoTab = R.styleable.VideoTab;
    }
}
