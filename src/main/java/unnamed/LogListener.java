package unnamed;

/**
 * Declares no methods; implementing it requires nothing.
 */
public interface LogListener {
}
