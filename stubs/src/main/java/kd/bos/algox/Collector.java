// Stand-in for the host platform's dataflow engine: receives the rows a reduce function emits.
package kd.bos.algox;

public interface Collector<T> {

    void collect(T t);
}
