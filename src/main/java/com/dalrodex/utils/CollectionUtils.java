/*
 * Filters and maps collections through two callback interfaces, and compares two collections
 * element by element in iteration order. Both public where overloads make an empty result of
 * matching kind and hand it to the private where, which adds each accepted element in source
 * order.
 */
package com.dalrodex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtils {


    public static <T> List<T> where(List<T> collection, Predicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        where(collection, result, predicate);
        return result;
    }

    public static <T> Set<T> where(Set<T> collection, Predicate<T> predicate) {
        // The result is a HashSet, so the source set's iteration order is not kept.
        Set<T> result = new HashSet<T>();
        where(collection, result, predicate);
        return result;
    }

    public static <T, E> List<E> select(List<T> source, Selector<T, E> selector) {
        List<E> result = new ArrayList<E>();
        for (T obj : source) {
            // One output per input, in the same order, so the result has the source's size.
            result.add(selector.select(obj));
        }
        return result;
    }

    public static <T> boolean collectionsEqual(Collection<T> first, Collection<T> second) {
        // Two nulls count as equal and one null as unequal; otherwise both are turned into arrays
        // and compared position by position, so equal contents in a different iteration order
        // compare unequal.
        return first == null && second == null ? true : (first == null || second == null ? false : Arrays.deepEquals(first.toArray(), second.toArray()));
    }

    private static <T> void where(Collection<T> source, Collection<T> target, Predicate<T> predicate) {
        for (T element : source) {
            if (predicate.accept(element)) {
                target.add(element);
            }
        }
    }

    public static interface Predicate<T> {

        public boolean accept(T element);
    }

    public static interface Selector<T, E> {

        public E select(T item);
    }
}
