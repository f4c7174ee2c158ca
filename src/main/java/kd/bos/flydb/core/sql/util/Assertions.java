package kd.bos.flydb.core.sql.util;

import java.util.List;

public final class Assertions {

    private Assertions() {
    }

    /**
     * Calls onDuplicate for the first element that equals a later one, with the indexes of both.
     */
    public static <T> void requireNonDuplicate(List<T> list, DuplicateHandler<T> onDuplicate) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i) == null ? list.get(j) == null : list.get(i).equals(list.get(j))) {
                    onDuplicate.accept(list, i, j);
                    return;
                }
            }
        }
    }

    @FunctionalInterface
    public interface DuplicateHandler<T> {
        void accept(List<T> list, int index, int duplicateIndex);
    }
}
