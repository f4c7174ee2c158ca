package kd.bos.flydb.core.schema;

/**
 * Form facts of a table; a bill form needs WHERE or LIMIT when that check is on.
 */
public class FormAttribute {

    private static final FormAttribute DUMMY = new FormAttribute(false);

    private final boolean billForm;

    public FormAttribute(boolean billForm) {
        this.billForm = billForm;
    }

    public boolean isBillForm() {
        return billForm;
    }

    public static FormAttribute dummyFormAttribute() {
        return DUMMY;
    }
}
