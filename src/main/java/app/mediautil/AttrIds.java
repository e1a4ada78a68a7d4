/*
 * Fixed groups of integer attribute identifiers held in public static arrays, with no methods;
 * callers read each group by field name and reach single identifiers by index. Within every array
 * the values are in ascending order.
 */
package app.mediautil;

/**
 * Only constants are declared here; the first group, listAttrs, holds 22 identifiers. Moving an
 * entry inside a group shifts the index of every entry after it, so code that reads a group by
 * position would then read different identifiers.
 */
public final class AttrIds {

    //attributes
    public static final int[] listAttrs = {
        2130968802,
        2130968803,
        2130968804,
        2130968805,
        2130968806,
        2130968807,
        2130968808,
        2130968981,
        2130969254,
        2130969259,
        2130969288,
        2130969340,
        2130969395,
        2130969396,
        2130969397,
        2130969398,
        2130969399,
        2130969400,
        2130969401,
        2130969422,
        2130969524,
        2130969718
    };

    /**
     * 18 identifiers, ascending like every other group.
     */
    public static final int[] pagerAttrs = {
        2130968812,
        2130968830,
        2130968945,
        2130968946,
        2130968947,
        2130968948,
        2130968961,
        2130969035,
        2130969036,
        2130969037,
        2130969298,
        2130969451,
        2130969452,
        2130969453,
        2130969503,
        2130969510,
        2130969673,
        2130969719
    };

    /**
     * A group with a single identifier.
     */
    public static final int[] dividerAttrs = {
        2130968576
    };

    /**
     * 13 identifiers, ascending.
     */
    public static final int[] chipAttrs = {
        2130968627,
        2130968677,
        2130968696,
        2130968697,
        2130968811,
        2130968973,
        2130969481,
        2130969482,
        2130969483,
        2130969484,
        2130969485,
        2130969505,
        2130969506
    };

    /**
     * 3 consecutive identifiers.
     */
    public static final int[] spinnerAttrs = {
        2130969535,
        2130969536,
        2130969537
    };

    /**
     * 26 consecutive identifiers, each exactly one above the one before.
     */
    public static final int[] sliderAttrs = {
        2130969742,
        2130969743,
        2130969744,
        2130969745,
        2130969746,
        2130969747,
        2130969748,
        2130969749,
        2130969750,
        2130969751,
        2130969752,
        2130969753,
        2130969754,
        2130969755,
        2130969756,
        2130969757,
        2130969758,
        2130969759,
        2130969760,
        2130969761,
        2130969762,
        2130969763,
        2130969764,
        2130969765,
        2130969766,
        2130969767
    };

    /**
     * 21 identifiers, ascending.
     */
    public static final int[] ratingAttrs = {
        2130968646,
        2130968647,
        2130969117,
        2130969118,
        2130969125,
        2130969154,
        2130969158,
        2130969159,
        2130969257,
        2130969258,
        2130969299,
        2130969421,
        2130969425,
        2130969426,
        2130969427,
        2130969428,
        2130969429,
        2130969430,
        2130969431,
        2130969525,
        2130969551
    };
}
