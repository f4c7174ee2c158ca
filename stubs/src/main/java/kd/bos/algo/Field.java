// Stand-in for the host platform's dataflow engine: one field of a RowMeta.
package kd.bos.algo;

public class Field {

    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
