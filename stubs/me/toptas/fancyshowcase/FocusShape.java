// Stand-in for the showcase library's FocusShape: the outline cut around the focused view.
package me.toptas.fancyshowcase;

public enum FocusShape {
    /** Used when the builder is not given a shape. */
    CIRCLE,
    ROUNDED_RECTANGLE
}
