// Stand-in for the host platform's dataflow engine: an equi-join; rows are the left values then the right values.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;

public class JoinDataSetX extends DataSetX {

    private final DataSetX left;

    private final DataSetX right;

    /**
     * keepLeft: unmatched left rows come out with nulls on the right (LEFT, FULL); keepRight the
     * other way round (RIGHT, FULL).
     */
    private final boolean keepLeft;

    private final boolean keepRight;

    private final List<String> leftKeys = new ArrayList<>();

    private final List<String> rightKeys = new ArrayList<>();

    JoinDataSetX(DataSetX left, DataSetX right, boolean keepLeft, boolean keepRight) {
        super(concat(left.getRowMeta(), right.getRowMeta()), null, left.session);
        this.left = left;
        this.right = right;
        this.keepLeft = keepLeft;
        this.keepRight = keepRight;
    }

    /**
     * Adds one key pair; all pairs must be equal (null never matches).
     */
    public JoinDataSetX on(String leftField, String rightField) {
        leftKeys.add(leftField);
        rightKeys.add(rightField);
        return this;
    }

    @Override
    List<Object[]> rows() {
        int[] leftIndex = indexes(left.getRowMeta(), leftKeys.toArray(new String[0]));
        int[] rightIndex = indexes(right.getRowMeta(), rightKeys.toArray(new String[0]));
        List<Object[]> rightRows = right.rows();
        Map<List<Object>, List<Integer>> lookup = new HashMap<>();
        for (int j = 0; j < rightRows.size(); j++) {
            List<Object> key = key(rightRows.get(j), rightIndex);
            if (!key.contains(null)) {
                lookup.computeIfAbsent(key, k -> new ArrayList<>()).add(j);
            }
        }
        int leftWidth = left.getRowMeta().getFieldCount();
        int rightWidth = right.getRowMeta().getFieldCount();
        boolean[] matched = new boolean[rightRows.size()];
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : left.rows()) {
            List<Integer> hits = lookup.get(key(row, leftIndex));
            if (hits != null) {
                for (int j : hits) {
                    out.add(concat(row, rightRows.get(j)));
                    matched[j] = true;
                }
            } else if (keepLeft) {
                out.add(concat(row, new Object[rightWidth]));
            }
        }
        if (keepRight) {
            for (int j = 0; j < rightRows.size(); j++) {
                if (!matched[j]) {
                    out.add(concat(new Object[leftWidth], rightRows.get(j)));
                }
            }
        }
        return out;
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] row = new Object[a.length + b.length];
        System.arraycopy(a, 0, row, 0, a.length);
        System.arraycopy(b, 0, row, a.length, b.length);
        return row;
    }

    private static RowMeta concat(RowMeta a, RowMeta b) {
        String[] names = new String[a.getFieldCount() + b.getFieldCount()];
        DataType[] types = new DataType[names.length];
        System.arraycopy(a.getFieldNames(), 0, names, 0, a.getFieldCount());
        System.arraycopy(b.getFieldNames(), 0, names, a.getFieldCount(), b.getFieldCount());
        System.arraycopy(a.getDataTypes(), 0, types, 0, a.getFieldCount());
        System.arraycopy(b.getDataTypes(), 0, types, a.getFieldCount(), b.getFieldCount());
        return new RowMeta(names, types);
    }
}
