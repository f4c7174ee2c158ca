/*
 * Mutable holder of validation switches, with these defaults: join checking on with a count of 10,
 * WHERE-or-LIMIT checking on, and the class name of a use-schema executor supplier. Only getters
 * and setters are here; how the values are enforced is up to the code that reads them.
 */
package kd.bos.flydb.core.sql.validate;

/**
 * Validation settings handed in by the caller.
 */
public class SqlValidateConfig {

    private boolean validateSqlWithJoin = true;
    /**
     * Stored as given with no range check, so a zero or negative count is accepted.
     */
    private int validateSqlWithJoinCount = 10;
    private boolean validateSqlWithWhereOrLimit = true;
    private String useSchemaExecutorSupplierClassName = "kd.bos.flydb.core.UseSchemaExecutorSupplier";

    public boolean isValidateSqlWithJoin() {
        return validateSqlWithJoin;
    }

    public void setValidateSqlWithJoin(boolean validateSqlWithJoin) {
        this.validateSqlWithJoin = validateSqlWithJoin;
    }

    public int getValidateSqlWithJoinCount() {
        return validateSqlWithJoinCount;
    }

    public void setValidateSqlWithJoinCount(int validateSqlWithJoinCount) {
        this.validateSqlWithJoinCount = validateSqlWithJoinCount;
    }

    public boolean isValidateSqlWithWhereOrLimit() {
        return validateSqlWithWhereOrLimit;
    }

    public void setValidateSqlWithWhereOrLimit(boolean validateSqlWithWhereOrLimit) {
        this.validateSqlWithWhereOrLimit = validateSqlWithWhereOrLimit;
    }

    public String getUseSchemaExecutorSupplierClassName() {
        return useSchemaExecutorSupplierClassName;
    }

    public void setUseSchemaExecutorSupplierClassName(String useSchemaExecutorSupplierClassName) {
        this.useSchemaExecutorSupplierClassName = useSchemaExecutorSupplierClassName;
    }
}
