/*
 * Holds one shared static int array, exposed as attrIds.
 */
package app.util;

public final class AttrIds {
    public static final int[] attrIds = {16842948, 16842993, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726,
            2130968764, 2130968836, 2130968855, 2130968861};
}
