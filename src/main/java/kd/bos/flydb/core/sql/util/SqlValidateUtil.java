package kd.bos.flydb.core.sql.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;

public final class SqlValidateUtil {

    private SqlValidateUtil() {
    }

    /**
     * The output name of a select item: the alias of an AS, the last part of an identifier, else
     * "EXPR$" followed by the ordinal.
     */
    public static String getAlias(SqlNode node, int ordinal) {
        if (node.getKind() == SqlKind.AS) {
            return ((SqlIdentifier) ((SqlBasicCall) node).getOperand(1)).getLast();
        }
        if (node instanceof SqlIdentifier) {
            return ((SqlIdentifier) node).getLast();
        }
        return "EXPR$" + ordinal;
    }

    /**
     * Makes the names unique in place: a repeated name gets a counter suffix (a, a1, a2), skipping
     * suffixed names already taken.
     */
    public static void renameDuplicate(List<String> names) {
        Set<String> used = new HashSet<>();
        Map<String, Integer> counters = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (used.add(name)) {
                continue;
            }
            int counter = counters.getOrDefault(name, 1);
            String candidate;
            do {
                candidate = name + counter++;
            } while (!used.add(candidate));
            counters.put(name, counter);
            names.set(i, candidate);
        }
    }
}
