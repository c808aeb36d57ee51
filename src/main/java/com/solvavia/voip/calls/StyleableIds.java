/*
 * Public constants: three integer arrays of attribute resource ids, holding seven, one and two
 * entries.
 */
package com.solvavia.voip.calls;

/**
 * Groups of attribute resource ids.
 */
public final class StyleableIds {
    public static final int[] attrsGroupOne = {
            2130771970,
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975,
            2130771976
    };
    public static final int[] attrsGroupTwo = {
            2130771977

    };

    public static final int[] attrsGroupThree = {
            2130771968,
            2130771969
    };
}
