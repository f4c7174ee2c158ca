// Stand-in for the host platform's dataflow engine: a row read back from a data set.
package kd.bos.algo;

public interface Row {

    Object get(int index);
}
