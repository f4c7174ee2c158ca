/*
 * Adapts a Scanner to the CustomizedInput protocol: the row meta is converted once at
 * construction, open starts a scan, hasNext and next walk its rows, and close closes the scanner.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.Iterator;

import kd.bos.algo.CustomizedInput;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.core.schema.Scanner;

/**
 * Feeds the rows of one table scanner into a data set, and closes the scanner when done.
 */
public class TableScanInput implements CustomizedInput {

    private final transient Scanner scanner;

    private final RowMeta rowMeta;

    /**
     * Transient and null until open runs, so open must come before hasNext or next.
     */
    private transient Iterator<Object[]> iterator;

    public TableScanInput(Scanner scanner) {
        this.scanner = scanner;
        this.rowMeta = CompilerHelp.convertRowType(scanner.getRowType());
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public void open() {
        iterator = scanner.scan().iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object[] next() {
        return iterator.next();
    }

    @Override
    public void close() {
        scanner.close();
    }
}
