/*
 * Converts between int arrays and Integer lists, treating null input as empty in both directions.
 */
package com.torterex.common;

import java.util.ArrayList;
import java.util.List;

public class GpNumberUtils {
    public static List<Integer> toIntegerList(int[] list) {
        List<Integer> integers = new ArrayList<Integer>();

        if (list == null) {
            return integers;
        }

        for (int id = 0; id < list.length; id++) {
            integers.add(list[id]);
        }

        return integers;
    }

    public static int[] toIntArray(List<Integer> list) {
        int size = list != null ? list.size() : 0;
        int[] i = new int[size];

        for (int x = 0; x < i.length; x++) {
            // A null element in the list throws NullPointerException when it is unboxed.
            i[x] = list.get(x);
        }
        return i;
    }
}
