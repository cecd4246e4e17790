/*
 * Checked exception holding the wrapped exception's toString text as message.
 */
package unnamed;

public final class WrappedException extends Exception {

	WrappedException(Exception exception) {
		super(exception.toString());
	}

}
