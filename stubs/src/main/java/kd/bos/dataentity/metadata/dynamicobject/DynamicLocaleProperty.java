// Stand-in for the host platform's entity metadata: the system multi-language property, which the parsers skip.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name, String alias) {
        super(name, alias);
    }
}
