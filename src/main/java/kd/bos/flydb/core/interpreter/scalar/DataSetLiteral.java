/*
 * Turns a subquery's stored result, found by cursor id, into an expression value. The row count is
 * read on the first evaluation and cached. Zero rows give null, and one row gives its cached
 * value. More rows are read again as a whole list on every evaluation.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManager;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.core.interpreter.algox.DataSetReader;
import kd.bos.flydb.core.sql.type.DataType;

public class DataSetLiteral extends BaseScalarEvaluation {
    private final String cursorId;
    /**
     * These fields are transient, so after deserialization count is null again and the next eval
     * rereads it.
     */
    private transient Long count;
    private transient Object scalarValue;

    public DataSetLiteral(String cursorId,DataType dataType) {
        this.cursorId = cursorId;
        this.type = dataType;
    }

    @Override
    public Object eval(Object[] inputs) {
        if (count== null){
            DataSetOutputManager manager = DataSetOutputManagers.get();
            //读取标量值
            try (DataSetReader reader = manager.createReader(cursorId)){
                this.count = reader.getCount();
                // The single value is cached only when exactly one row exists; it is the first
                // element that read returns.
                if (count == 1){
                    this.scalarValue = reader.read(1,0,0).get(0);
                }
            }
        }
        if(this.count == 0){
            return null;
        }else if(this.count == 1){
            return scalarValue;
        }else{
            // Counts above Integer.MAX_VALUE are rejected because the read takes an int row count.
            if(this.count > Integer.MAX_VALUE){
                throw Exceptions.of(ErrorCode.SubQueryDataCountOverflow,Integer.MAX_VALUE);
            }
            //读取数据集
            DataSetOutputManager manager = DataSetOutputManagers.get();
            try(DataSetReader reader = manager.createReader(cursorId)){
                return reader.read(count.intValue(),0,0);
            }
        }
    }
}
