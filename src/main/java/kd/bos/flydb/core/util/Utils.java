/*
 * Static helpers; expandNumber2List gives the indexes 0 to n-1.
 */
package kd.bos.flydb.core.util;

import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private Utils() {
    }

    /**
     * Returns [0, 1, ..., n-1].
     */
    public static List<Integer> expandNumber2List(int n) {
        // A negative n fails here with IllegalArgumentException.
        List<Integer> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(i);
        }
        return list;
    }
}
