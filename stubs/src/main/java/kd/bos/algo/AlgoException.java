// Stand-in for the host platform's dataflow engine: its unchecked failure.
package kd.bos.algo;

public class AlgoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlgoException(Throwable cause) {
        super(cause);
    }
}
