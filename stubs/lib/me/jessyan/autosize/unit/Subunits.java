// Stand-in for AndroidAutoSize's Subunits (not served by Maven Central): the extra layout unit that is adapted besides dp/sp.
package me.jessyan.autosize.unit;

public enum Subunits {
    /** No subunit is adapted. */
    NONE,
    /** Millimetres: adapted through DisplayMetrics.xdpi. */
    MM
}
