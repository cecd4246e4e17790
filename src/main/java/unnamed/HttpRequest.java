/*
 * Wraps one HTTP connection for a binary POST. configure must be called first: it opens the URL
 * and sets the request headers chosen by the proxy type. sendData then posts the body and reads
 * the response code, getStatusCode reports it, and close releases the connection. If configure
 * fails to open, the connection stays null and the later calls go into their catch blocks.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public final class HttpRequest {
	private String url;
	private HttpConnection connection;
	private DataOutputStream outputStream;

	public HttpRequest(String url) {
		this.url = null;
		this.connection = null;
		this.outputStream = null;
		this.url = url;
	}

	public final void configure(int proxyType) {
		try {
			// An open failure is only printed and sets no headers, leaving connection null.
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// -1 adds a fixed host header with close. 1 uses keep-alive with an octet-stream type. 2
		// sets an encoding header and keep-alive with no Content-Type. 0 and any other value use
		// setDefaultHeaders.
		switch (proxyType) {
			case -1 :
				try {
					connection.setRequestProperty("X-Online-Host", "pmir.3g.qq.com");
					connection.setRequestProperty("User-Agent", "MicroMsg Kjava Client");
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					connection.setRequestProperty("Connection", "close");
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				break;
			case 0 :
				setDefaultHeaders();
				break;
			case 1 :
				try {
					connection.setRequestProperty("User-Agent", "MicroMsg Android Client");
					connection.setRequestProperty("Connection", "keep-alive");
					connection.setRequestProperty("Content-Type", "application/octet-stream");
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				break;
			case 2 :
				try {
					connection.setRequestProperty("User-Agent", "MicroMsg Android Client");
					connection.setRequestProperty("Accept-Encoding", "qzip");
					connection.setRequestProperty("Connection", "keep-alive");
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				break;
			default :
				setDefaultHeaders();
		}
	}
	public final void sendData(byte[] body) {
		// A null or empty body sends nothing and sets no method.
		if (body != null && body.length != 0) {
			try {
				// Headers and method go before the output stream opens, because MIDP rejects
				// request changes once the connection is set up.
				connection.setRequestProperty("Content-Length", String.valueOf(body.length));
				connection.setRequestMethod("POST");
				outputStream = ((OutputConnection) connection).openDataOutputStream();

				// write the body in chunks of at most 2048 bytes
				int written = 0;
				// A 5000-byte body is written as 2048, 2048 and 904 bytes.
				while (written < body.length) {
					int chunk = 2048;
					if (written + chunk > body.length) {
						chunk = body.length - written;
					}
					outputStream.write(body, written, chunk);
					written += chunk;
				}

				// Read the server response
				connection.getResponseCode();
			} catch (final Exception e) {
				e.toString();
			} finally {
				if (outputStream != null) try {
					outputStream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns 400 when reading the code throws, including when the connection is null or closed.
	 */
	public final int getStatusCode() {
		try
		{
			return connection.getResponseCode();
		} catch (Throwable e) {
		}
		return HttpConnection.HTTP_BAD_REQUEST;
	}
	public final void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			// Nulling the field makes a second close do nothing.
			connection = null;
		}
	}
	private void setDefaultHeaders() {
		try {
			connection.setRequestProperty("User-Agent", "MicroMsg Kjava Client");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Connection", "close");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
