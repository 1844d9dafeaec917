/*
 * Both methods size a new array from size() and fill it from index 0 as the iterator yields
 * elements.
 */
package com.dalrodex.utils;

import java.util.Collection;

/**
 * Unboxes collections into primitive arrays, in the collection's iteration order.
 */
public class PrimitiveCastUtils {

    public static double[] getDoublePrimitiveArray(Collection<Double> values) {
        double[] result = new double[values.size()];
        int i = 0;
        for (Double value : values) {
            // Unboxing throws NullPointerException on a null element, and the int version below
            // does the same.
            result[i++] = value;
        }
        return result;
    }

    public static int[] getIntPrimitiveArray(Collection<Integer> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            result[i++] = value;
        }
        return result;
    }
}
