/*
 * Declares the platform's logging contract: an extension of the SLF4J Logger in which each level,
 * trace through error, gets extra overloads that take an int code as their first parameter. Each
 * coded overload is paired with a twin that also takes a LoggerExtData right after the code. The
 * remaining parameters follow the inherited SLF4J shapes: plain message, format with one, two or
 * many arguments, message with Throwable, and each of these with a leading Marker. Callers keep
 * the usual argument order and only prepend the code and, optionally, the extra data. No logic
 * lives here; how codes and extra data are recorded is up to implementations.
 */
package com.ralvalor.platform.microservice.log;

import org.slf4j.Marker;

/**
 * Because it extends org.slf4j.Logger, an instance also accepts every plain SLF4J call, so the
 * coded methods are only extra entry points. An implementation must supply all 100 coded
 * overloads, 20 per level, besides the inherited ones.
 */
public interface Logger extends org.slf4j.Logger {
    
    /**==============Trace==============*/
    public void trace(int code,String msg);
    /**
     * The extra data must come directly after the code. If it is passed later, as in trace(code,
     * "x={}", extData), the call binds to trace(int, String, Object) and the data becomes a format
     * argument. A literal null in this slot matches this overload, trace(int, String, Object) and
     * trace(int, Marker, String) equally, so that call is ambiguous and does not compile without a
     * cast.
     */
    public void trace(int code,LoggerExtData extData,String msg);
    
    /**
     * A single argument that is a Throwable, as in trace(5, "failed", e), binds to the (String,
     * Throwable) overload below, because Throwable is more specific than Object.
     */
    public void trace(int code,String format, Object arg);
    public void trace(int code,LoggerExtData extData, String format, Object arg);
    
    /**
     * With exactly two arguments this fixed-arity form is chosen over the varargs one, since Java
     * tries fixed-arity overloads before variable-arity ones.
     */
    public void trace(int code,String format, Object arg1, Object arg2);
    public void trace(int code,LoggerExtData extData, String format, Object arg1, Object arg2);
    
    /**
     * Three or more arguments, or an explicit Object[], resolve here.
     */
    public void trace(int code,String format, Object... arguments);
    public void trace(int code,LoggerExtData extData, String format, Object... arguments);
    
    public void trace(int code,String msg, Throwable t);
    public void trace(int code,LoggerExtData extData, String msg, Throwable t);
    
    /**
     * The Marker goes after the code, and after the extra data in the paired form, matching the
     * position SLF4J gives it.
     */
    public void trace(int code,Marker marker, String msg);
    public void trace(int code,LoggerExtData extData, Marker marker, String msg);
    
    public void trace(int code,Marker marker, String format, Object arg);
    public void trace(int code,LoggerExtData extData, Marker marker, String format, Object arg);
    
    public void trace(int code,Marker marker, String format, Object arg1, Object arg2);
    public void trace(int code,LoggerExtData extData, Marker marker, String format, Object arg1, Object arg2);
    
    public void trace(int code,Marker marker, String format, Object... argArray);
    public void trace(int code,LoggerExtData extData, Marker marker, String format, Object... argArray);

    public void trace(int code,Marker marker, String msg, Throwable t);
    public void trace(int code,LoggerExtData extData, Marker marker, String msg, Throwable t);
    
    /**==============Debug==============*/
    public void debug(int code,String msg);
    /**
     * The debug set repeats the trace set one for one, with the same pairing and the same binding
     * rules.
     */
    public void debug(int code,LoggerExtData extData,String msg);
    
    public void debug(int code,String format, Object arg);
    public void debug(int code,LoggerExtData extData, String format, Object arg);
    
    public void debug(int code,String format, Object arg1, Object arg2);
    public void debug(int code,LoggerExtData extData, String format, Object arg1, Object arg2);
    
    public void debug(int code,String format, Object... arguments);
    public void debug(int code,LoggerExtData extData, String format, Object... arguments);
    
    public void debug(int code,String msg, Throwable t);
    public void debug(int code,LoggerExtData extData, String msg, Throwable t);
    
    public void debug(int code,Marker marker, String msg);
    public void debug(int code,LoggerExtData extData, Marker marker, String msg);
    
    public void debug(int code,Marker marker, String format, Object arg);
    public void debug(int code,LoggerExtData extData, Marker marker, String format, Object arg);
    
    public void debug(int code,Marker marker, String format, Object arg1, Object arg2);
    public void debug(int code,LoggerExtData extData, Marker marker, String format, Object arg1, Object arg2);
    
    public void debug(int code,Marker marker, String format, Object... argArray);
    public void debug(int code,LoggerExtData extData, Marker marker, String format, Object... argArray);

    public void debug(int code,Marker marker, String msg, Throwable t);
    public void debug(int code,LoggerExtData extData, Marker marker, String msg, Throwable t);
    
    /**==============Info==============*/
    public void info(int code,String msg);
    /**
     * The info set mirrors trace in the same way.
     */
    public void info(int code,LoggerExtData extData,String msg);
    
    public void info(int code,String format, Object arg);
    public void info(int code,LoggerExtData extData, String format, Object arg);
    
    public void info(int code,String format, Object arg1, Object arg2);
    public void info(int code,LoggerExtData extData, String format, Object arg1, Object arg2);
    
    public void info(int code,String format, Object... arguments);
    public void info(int code,LoggerExtData extData, String format, Object... arguments);
    
    public void info(int code,String msg, Throwable t);
    public void info(int code,LoggerExtData extData, String msg, Throwable t);
    
    public void info(int code,Marker marker, String msg);
    public void info(int code,LoggerExtData extData, Marker marker, String msg);
    
    public void info(int code,Marker marker, String format, Object arg);
    public void info(int code,LoggerExtData extData, Marker marker, String format, Object arg);
    
    public void info(int code,Marker marker, String format, Object arg1, Object arg2);
    public void info(int code,LoggerExtData extData, Marker marker, String format, Object arg1, Object arg2);
    
    public void info(int code,Marker marker, String format, Object... argArray);
    public void info(int code,LoggerExtData extData, Marker marker, String format, Object... argArray);
    
    public void info(int code,Marker marker, String msg, Throwable t);
    public void info(int code,LoggerExtData extData, Marker marker, String msg, Throwable t);
    
    /**==============Warn==============*/
    public void warn(int code,String msg);
    /**
     * Here the varargs pair is declared before the two-argument pair, but declaration order has no
     * effect on overload resolution, so calls bind as they do for trace.
     */
    public void warn(int code,LoggerExtData extData,String msg);
    
    public void warn(int code,String format, Object arg);
    public void warn(int code,LoggerExtData extData, String format, Object arg);
    
    public void warn(int code,String format, Object... arguments);
    public void warn(int code,LoggerExtData extData, String format, Object... arguments);
    
    public void warn(int code,String format, Object arg1, Object arg2);
    public void warn(int code,LoggerExtData extData, String format, Object arg1, Object arg2);
    
    public void warn(int code,String msg, Throwable t);
    public void warn(int code,LoggerExtData extData, String msg, Throwable t);
    
    public void warn(int code,Marker marker, String msg);
    public void warn(int code,LoggerExtData extData, Marker marker, String msg);
    
    public void warn(int code,Marker marker, String format, Object arg);
    public void warn(int code,LoggerExtData extData, Marker marker, String format, Object arg);
    
    public void warn(int code,Marker marker, String format, Object arg1, Object arg2);
    public void warn(int code,LoggerExtData extData, Marker marker, String format, Object arg1, Object arg2);
    
    public void warn(int code,Marker marker, String format, Object... argArray);
    public void warn(int code,LoggerExtData extData, Marker marker, String format, Object... argArray);
    
    public void warn(int code,Marker marker, String msg, Throwable t);
    public void warn(int code,LoggerExtData extData, Marker marker, String msg, Throwable t);
    
    /**==============Error==============*/
    public void error(int code,String msg);
    /**
     * The error set mirrors trace in the same way.
     */
    public void error(int code,LoggerExtData extData,String msg);
    
    public void error(int code,String format, Object arg);
    public void error(int code,LoggerExtData extData, String format, Object arg);
    
    public void error(int code,String format, Object arg1, Object arg2);
    public void error(int code,LoggerExtData extData, String format, Object arg1, Object arg2);
    
    public void error(int code,String format, Object... arguments);
    public void error(int code,LoggerExtData extData, String format, Object... arguments);
    
    public void error(int code,String msg, Throwable t);
    public void error(int code,LoggerExtData extData, String msg, Throwable t);
    
    public void error(int code,Marker marker, String msg);
    public void error(int code,LoggerExtData extData, Marker marker, String msg);
    
    public void error(int code,Marker marker, String format, Object arg);
    public void error(int code,LoggerExtData extData, Marker marker, String format, Object arg);
    
    public void error(int code,Marker marker, String format, Object arg1, Object arg2);
    public void error(int code,LoggerExtData extData, Marker marker, String format, Object arg1, Object arg2);
    
    public void error(int code,Marker marker, String format, Object... argArray);
    public void error(int code,LoggerExtData extData, Marker marker, String format, Object... argArray);
    
    /**
     * With both a Marker and a Throwable, as in error(code, marker, "failed", e), this overload
     * wins over error(int, Marker, String, Object) because Throwable is more specific.
     */
    public void error(int code,Marker marker, String msg, Throwable t);
    public void error(int code,LoggerExtData extData, Marker marker, String msg, Throwable t);
}
