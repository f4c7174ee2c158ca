/*
 * The two privilege kinds; of gathers any of them into an EnumSet.
 */
package kd.bos.flydb.manager.metadata;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum PrivilegeType {
    DICT_SELECT, DATA_SELECT;

    public static Set<PrivilegeType> of(PrivilegeType... types) {
        Set<PrivilegeType> set = EnumSet.noneOf(PrivilegeType.class);
        // Duplicates collapse, and no arguments give an empty set.
        Collections.addAll(set, types);
        return set;
    }
}
