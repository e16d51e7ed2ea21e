// Stand-in for a trace library that can't be had: it writes each record as one line to
// standard error.
package com.ibm.tivoli.monitoring.install.utils.ras;

import java.util.Arrays;

/**
 * Tracer whose records name the level, the record, the calling class and method, and the values.
 */
public final class RAS
{
    private RAS()
    {
    }

    /**
     * Writes an entry record with the values the traced method was called with.
     */
    public static void entry(RASLevel level, Object... values)
    {
        write(level + " entry", Arrays.deepToString(values));
    }

    /**
     * Writes an exit record with the values the traced method returns or reports.
     */
    public static void exit(RASLevel level, Object... values)
    {
        write(level + " exit", Arrays.deepToString(values));
    }

    /**
     * Writes an exception record with the throwable's class and message.
     */
    public static void exception(Throwable t)
    {
        write("exception", t.getClass().getName() + ": " + t.getMessage());
    }

    /**
     * Writes one line naming the first caller outside this class.
     */
    private static void write(String record, String detail)
    {
        StackWalker.StackFrame caller = StackWalker.getInstance().walk(frames -> frames.filter(
                frame -> !frame.getClassName().equals(RAS.class.getName())).findFirst()).get();
        System.err.println(new StringBuffer(record).append(" ").append(caller.getClassName())
                .append(".").append(caller.getMethodName()).append(" ").append(detail));
    }
}
