/*
 * Jce struct with a required head at tag 0 and a required body at tag 1.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespClientMessage extends JceStructBase {
	public RespHeader head;
	public ClientBody body;

	public RespClientMessage() {
		head = new RespHeader();
		body = new ClientBody();
	}

	public final String getClassName() {
		return "KQQ.RespClientMsg";
	}

	public final boolean equals(Object obj) {
		RespClientMessage other = (RespClientMessage) obj;
		return head.equals(other.head) && body.equals(other.body);
	}

	public final void writeTo(JceOutputStream os) throws IOException {
		os.write(head, 0);
		os.write(body, 1);
	}

	public final void readFrom(JceInputStream is) throws EOFException {
		head = new RespHeader();
		// The fresh instance is passed to is.read as a template, and the returned object replaces
		// it.
		head = (RespHeader) is.read(head, 0, true);
		body = new ClientBody();
		body = (ClientBody) is.read(body, 1, true);
	}
}
