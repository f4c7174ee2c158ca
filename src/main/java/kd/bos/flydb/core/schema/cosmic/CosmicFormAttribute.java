/*
 * A FormAttribute that also carries the host entity type it describes; getEntityType returns that
 * type as it was passed in.
 */
package kd.bos.flydb.core.schema.cosmic;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.core.schema.FormAttribute;

public class CosmicFormAttribute extends FormAttribute {

    private final IDataEntityType entityType;

    public CosmicFormAttribute(boolean billForm, IDataEntityType entityType) {
        super(billForm);
        this.entityType = entityType;
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }
}
