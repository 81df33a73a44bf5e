/*
 * Formats log messages in one left-to-right pass over the pattern. Each unescaped "{}" is replaced
 * with String.valueOf of the next argument, and the text comes back in a FormattingTuple together
 * with any unused trailing Throwable.
 */
package com.tencent.tmf.base.api.log.format;

/**
 * Fills "{}" placeholders of a log message with the arguments in order; a last Throwable argument without a
 * placeholder is kept apart. "\{}" stays a literal "{}".
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static FormattingTuple format(String format, Object arg) {
        return arrayFormat(format, new Object[]{arg});
    }

    public static FormattingTuple format(String format, Object arg1, Object arg2) {
        return arrayFormat(format, new Object[]{arg1, arg2});
    }

    /**
     * A null pattern or a null array returns the pattern unchanged, with no Throwable.
     */
    public static FormattingTuple arrayFormat(String format, Object[] args) {
        if (format == null || args == null) {
            return new FormattingTuple(format, null);
        }
        StringBuilder sb = new StringBuilder(format.length() + 32);
        int from = 0;
        int used = 0;
        // The loop stops once every argument is used, and the rest of the pattern is copied as is.
        // Example: "a {} b \{} c {}" with [1, 2] gives "a 1 b {} c 2", because the escaped pair
        // drops its backslash and takes no argument.
        while (used < args.length) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            if (at > 0 && format.charAt(at - 1) == '\\') {
                sb.append(format, from, at - 1).append("{}");
                from = at + 2;
                continue;
            }
            sb.append(format, from, at).append(String.valueOf(args[used++]));
            from = at + 2;
        }
        sb.append(format.substring(from));
        Object last = args.length > 0 ? args[args.length - 1] : null;
        // The last argument counts as a Throwable only when no placeholder took it: "x {}" with
        // [a, ex] gives "x a" plus ex.
        Throwable t = used < args.length && last instanceof Throwable ? (Throwable) last : null;
        return new FormattingTuple(sb.toString(), t);
    }

    public static final class FormattingTuple {
        private final String message;
        private final Throwable throwable;

        FormattingTuple(String message, Throwable throwable) {
            this.message = message;
            this.throwable = throwable;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
