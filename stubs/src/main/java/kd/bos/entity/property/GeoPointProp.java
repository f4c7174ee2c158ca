// Stand-in for the host platform's entity metadata: a geo point property, which the parsers drop.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class GeoPointProp extends DynamicProperty {

    public GeoPointProp(String name, String alias) {
        super(name, alias);
    }
}
