// Stand-in for the host platform's dataflow engine: a row passed to the user functions.
package kd.bos.algox;

public class RowX {

    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object[] values() {
        return values;
    }
}
