package app.common;

public abstract class Flags {

    /**
     * Boxed Boolean whose value is false; unboxing it never throws.
     */
    public static final Boolean DEFAULT_FLAG = false;
}
