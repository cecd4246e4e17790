/*
 * Jce struct holding one vector field, elements, at tag 0. Writing it needs a non-null vector, and
 * reading it requires the field to be present.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class RichMessage extends JceStructBase {
	public Vector elements;

	public RichMessage() {
		elements = null;
	}

	public final String getClassName() {
		return "KQQ.RichMsg";
	}

	public final boolean equals(Object obj) {
		RichMessage other = (RichMessage) obj;
		return elements.equals(other.elements);
	}

	public final void writeTo(JceOutputStream os) throws IOException {
		// The constructor leaves elements null, so writing fails until a vector is assigned.
		if (elements == null) throw new RuntimeException("require field is null");

		os.write(elements, 0);
	}

	public final void readFrom(JceInputStream is) throws EOFException {
		elements = new Vector();
		// Seeds the vector with one MsgItem as the template for is.read. The returned vector
		// replaces it.
		elements.addElement(new MsgItem());
		elements = (Vector) is.read(elements, 0, true);
	}
}
