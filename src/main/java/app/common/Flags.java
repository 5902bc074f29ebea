package app.common;

public abstract class Flags {

    /**
     * Boxed Boolean whose value is false; unboxing it never throws.
     */
    public static final Boolean DEFAULT_FLAG = false;

    /**
     * Turns on logging and the event record.
     */
    public static final boolean SHOW_LOGS = DEFAULT_FLAG;
}
