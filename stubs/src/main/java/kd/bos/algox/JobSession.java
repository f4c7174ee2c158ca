// Stand-in for the host platform's dataflow engine: holds a plan's outputs and runs them in this thread on commit.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.CustomizedInput;
import kd.bos.algo.CustomizedOutput;

public class JobSession {

    private final JobContext context = new JobContext();

    private final List<DataSetX> sources = new ArrayList<>();

    private final List<CustomizedOutput> outputs = new ArrayList<>();

    JobSession() {
    }

    public JobContext getContext() {
        return context;
    }

    /**
     * One data set over all inputs, read one after another; the row meta is the first input's.
     */
    public DataSetX fromInput(CustomizedInput... inputs) {
        return new DataSetX(inputs[0].getRowMeta(), () -> {
            List<Object[]> rows = new ArrayList<>();
            for (CustomizedInput input : inputs) {
                input.open();
                try {
                    while (input.hasNext()) {
                        rows.add(input.next());
                    }
                } finally {
                    input.close();
                }
            }
            return rows;
        }, this);
    }

    void addOutput(DataSetX source, CustomizedOutput output) {
        sources.add(source);
        outputs.add(output);
    }

    /**
     * Computes each output's rows, then opens it, writes the rows in order and closes it. The
     * timeout is not enforced: everything runs synchronously in the caller's thread.
     */
    public void commit(int timeout, TimeUnit unit) {
        for (int i = 0; i < outputs.size(); i++) {
            List<Object[]> rows = sources.get(i).rows();
            CustomizedOutput output = outputs.get(i);
            output.open();
            try {
                for (Object[] row : rows) {
                    output.write(row);
                }
            } finally {
                output.close();
            }
        }
    }

    /**
     * Job settings; there is one region here, so the region is ignored.
     */
    public static class JobContext {

        public void setRegion(String region) {
        }
    }
}
