package kd.bos.flydb.core.sql.type;

/**
 * Type of the NULL literal. It equals every BasicDataType, so a NULL branch matches any scalar type.
 */
public class NullDataType extends BasicDataType {

    private static final long serialVersionUID = 1L;

    public NullDataType() {
        super("NULL", SqlTypeName.NULL, -1, -1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BasicDataType;
    }
}
