/*
 * Base for scalar expressions that holds the result type and the execution context. Subclasses set
 * type in their constructors and override getChild to expose their operands. setContext uses
 * getChild to push one context down the whole expression tree.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;

public abstract class BaseScalarEvaluation implements ScalarEvaluation {
    private static final long serialVersionUID = -3481598424784047749L;

    public static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Read once at class load from the flydb.version system property, with a built-in default.
     */
    public static final String VERSION = System.getProperty("flydb.version","FlyDB-V1.0.Beta");
    protected static final TypeCoercion TYPECOERCION = new TypeCoercion();
    protected DataType type;
    protected Context context;

    @Override
    public DataType getType(){
        return this.type;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // Each child's setContext in turn visits its own children, so one call on the root reaches
        // every node reachable through getChild.
        List<ScalarEvaluation> child = getChild();
        if(child != null && !child.isEmpty()){
            for (ScalarEvaluation item : child) {
                item.setContext(context);
            }
        }
    }

    /**
     * Leaf expressions keep this empty default, which ends the setContext recursion.
     */
    protected List<ScalarEvaluation> getChild() {
        return Collections.emptyList();
    }
    protected void checkScalarSubQueryValue(Object... value) {
        EvaluationUtil.checkScalarSubQueryValue(value);
    }

}
