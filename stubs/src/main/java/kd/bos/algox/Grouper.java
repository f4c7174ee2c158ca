// Stand-in for the host platform's dataflow engine: groups rows by key fields for a reduce function.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Grouper {

    private final DataSetX source;

    private final int[] keys;

    Grouper(DataSetX source, int[] keys) {
        this.source = source;
        this.keys = keys;
    }

    /**
     * f runs once per key tuple, in order of first appearance; null keys group together.
     */
    public DataSetX reduceGroup(GroupReduceFunction f) {
        return new DataSetX(f.getResultRowMeta(), () -> {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
            for (Object[] row : source.rows()) {
                groups.computeIfAbsent(DataSetX.key(row, keys), k -> new ArrayList<>()).add(row);
            }
            List<Object[]> out = new ArrayList<>();
            for (List<Object[]> group : groups.values()) {
                out.addAll(DataSetX.reduce(f, group));
            }
            return out;
        }, source.session);
    }
}
