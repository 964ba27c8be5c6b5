package coroutines.debug

/**
 * A frame of a suspended call chain that can report the frame which called it.
 */
public interface CallerFrame {
    /**
     * Null when this frame has no caller, which ends the chain.
     */
    public val callerFrame: CallerFrame?
}
