/*
 * Writes commons-logging calls to System.out. Each of the six levels has a flag that is on by
 * default and can be changed through its setter; a disabled level prints nothing. One-argument
 * methods print the message alone, and two-argument methods print the message, a line break and
 * the throwable's stack trace in a single println. Every level, error and fatal included, goes to
 * standard output.
 */
package com.obmelix.starface.di.mock;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log implements org.apache.commons.logging.Log {

    /**
     * All six flags start true, so a fresh instance prints every call; for example,
     * setDebugEnabled(false) silences debug and leaves the other levels printing.
     */
    private boolean debugEnabled = true;
    private boolean errorEnabled = true;
    private boolean infoEnabled = true;
    private boolean fatalEnabled = true;
    private boolean warnEnabled = true;
    private boolean traceEnabled = true;

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The flags are private and are written only by these setters, so output is controlled in code
     * and nothing is read from logging configuration.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean errorEnabled) {
        this.errorEnabled = errorEnabled;
    }

    @Override
    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public void setInfoEnabled(boolean infoEnabled) {
        this.infoEnabled = infoEnabled;
    }

    @Override
    public boolean isFatalEnabled() {
        return fatalEnabled;
    }

    public void setFatalEnabled(boolean fatalEnabled) {
        this.fatalEnabled = fatalEnabled;
    }

    @Override
    public boolean isWarnEnabled() {
        return warnEnabled;
    }

    public void setWarnEnabled(boolean warnEnabled) {
        this.warnEnabled = warnEnabled;
    }

    @Override
    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    @Override
    public void trace(Object o) {
        // Goes through the getter, where the other methods read their field directly; both give
        // the same value unless a subclass overrides isTraceEnabled.
        if(isTraceEnabled()) {
            System.out.println(o);
        }
    }

    @Override
    public void trace(Object o, Throwable throwable) {
        // The two-argument methods print the message object followed by the throwable's stack
        // trace. While the level is enabled, a null throwable throws NullPointerException.
        if(traceEnabled) {
            StringWriter errors = new StringWriter();
            // The trace is buffered so it reaches System.out in one println with the message. Plain
            // printStackTrace() would write to System.err instead.
            throwable.printStackTrace(new PrintWriter(errors));

            System.out.println(o + System.lineSeparator() + errors.toString());
        }

    }

    @Override
    public void debug(Object o) {
        if(debugEnabled) {
            // println turns a null message into the text null.
            System.out.println(o);
        }
    }

    @Override
    public void debug(Object o, Throwable throwable) {
        if(debugEnabled) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));

            // The stack trace text already ends with a line separator, so println leaves one blank
            // line after it. A null message shows as null through string concatenation.
            System.out.println(o + System.lineSeparator() + errors.toString());
        }
    }

    @Override
    public void info(Object o) {
        if(infoEnabled) {
            System.out.println(o);
        }
    }

    @Override
    public void info(Object o, Throwable throwable) {
        if(infoEnabled) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));

            System.out.println(o + System.lineSeparator() + errors.toString());
        }
    }

    @Override
    public void warn(Object o) {
        if(warnEnabled) {
            System.out.println(o);
        }
    }

    @Override
    public void warn(Object o, Throwable throwable) {
        if(warnEnabled) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));

            System.out.println(o + System.lineSeparator() + errors.toString());
        }
    }

    @Override
    public void error(Object o) {
        if(errorEnabled) {
            System.out.println(o);
        }
    }

    @Override
    public void error(Object o, Throwable throwable) {
        if(errorEnabled) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));

            System.out.println(o + System.lineSeparator() + errors.toString());
        }
    }

    @Override
    public void fatal(Object o) {
        if(fatalEnabled) {
            // Fatal is treated like every other level: it prints and returns without stopping
            // anything.
            System.out.println(o);
        }
    }

    @Override
    public void fatal(Object o, Throwable throwable) {
        if(fatalEnabled) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));

            System.out.println(o + System.lineSeparator() + errors.toString());
        }
    }
}
