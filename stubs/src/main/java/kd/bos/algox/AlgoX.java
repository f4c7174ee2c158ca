// Stand-in for the host platform's dataflow engine: opens a job session.
package kd.bos.algox;

public final class AlgoX {

    private AlgoX() {
    }

    /**
     * The job name only labels jobs of the host's cluster; it is not kept here.
     */
    public static JobSession createSession(String jobName) {
        return new JobSession();
    }
}
