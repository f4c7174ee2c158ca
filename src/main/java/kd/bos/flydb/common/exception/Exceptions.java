/*
 * Builds CoreExceptions whose message comes from the ErrorCode's template filled with arguments.
 */
package kd.bos.flydb.common.exception;

import java.util.Arrays;

import kd.bos.flydb.core.sql.tree.SqlParserPosition;

public final class Exceptions {

    public static final UnParse unParse = new UnParse();

    private Exceptions() {
    }

    /**
     * A leading SqlParserPosition becomes a "line L, column C: " prefix. Each %s of the message
     * takes the next argument; missing ones show as "?", extra ones are appended.
     */
    public static CoreException of(ErrorCode code, Object... args) {
        return new CoreException(code, format(code, args), null);
    }

    static String format(ErrorCode code, Object[] args) {
        // A null array becomes one null argument, so a single %s shows "null".
        if (args == null) {
            args = new Object[]{null};
        }
        StringBuilder sb = new StringBuilder();
        int next = 0;
        if (args.length > 0 && args[0] instanceof SqlParserPosition) {
            sb.append(args[0]).append(": ");
            next = 1;
        }
        // The -1 limit keeps trailing empty parts, so a template ending in %s still gets its slot.
        // For example, "%s = %s" splits into three parts with two slots.
        String[] parts = code.message.split("%s", -1);
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
            if (i < parts.length - 1) {
                // With template "%s = %s" and the single argument "a", the result is "a = ?".
                sb.append(next < args.length ? show(args[next++]) : "?");
            }
        }
        // Leftovers are appended in brackets: arguments "a", "b", "c" give "a = b [c]".
        if (next < args.length) {
            String[] rest = new String[args.length - next];
            for (int i = 0; i < rest.length; i++) {
                rest[i] = show(args[next + i]);
            }
            sb.append(" ").append(Arrays.toString(rest));
        }
        return sb.toString();
    }

    private static String show(Object arg) {
        // A Class argument shows its simple name, not its full name.
        return arg instanceof Class ? ((Class<?>) arg).getSimpleName() : String.valueOf(arg);
    }

    public static final class UnParse {

        private UnParse() {
        }

        /**
         * The text is built first and passed as one argument to the Unexpected1 template.
         */
        public CoreException unexpected(Object typeName) {
            return of(ErrorCode.Unexpected1, "cannot unparse a literal of type " + typeName);
        }
    }
}
