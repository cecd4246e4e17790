/*
 * Login request structure written with Jce tags 0 to 6: header, client version, login type, an
 * optional vector, account, password and device information. writeTo emits the tags in order and
 * skips null fields. readFrom requires tags 0 to 2, reads 3 to 6 as optional, and replaces each
 * field with what the stream returns.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class LoginRequest extends JceStructBase {
	public RequestHeader header = new RequestHeader();
	public short clientVersion;
	public int loginType;
	/**
	 * Null after construction, so writeTo omits tag 3 until readFrom has set it.
	 */
	private Vector extraItems = null;
	public String account = ""; 
	public String password = "";
	public CliAbility deviceInfo = new CliAbility(); // Device Information

	public final String getClassName() {
		return "KQQ.ReqLogin";
	}

	public final boolean equals(Object obj) {
		LoginRequest other = (LoginRequest) obj;
		// extraItems is null until readFrom runs, so two null lists count as equal.
		return (this.header.equals(other.header))
				&& (StructUtil.valuesEqual(this.clientVersion,
						other.clientVersion))
				&& (StructUtil.valuesEqual(this.loginType, other.loginType))
				&& (this.extraItems == null ? other.extraItems == null : this.extraItems.equals(other.extraItems))
				&& (this.account.equals(other.account))
				&& (this.password.equals(other.password))
				&& (this.deviceInfo.equals(other.deviceInfo));
	}

	public final void writeTo(JceOutputStream os) throws IOException {
		os.write(this.header, 0);
		os.write(this.clientVersion, 1);
		os.write(this.loginType, 2);
		if (this.extraItems != null) {
			os.write(this.extraItems, 3);
		}
		if (this.account != null) {
			os.write(this.account, 4);
		}

		if (this.password != null) {
			os.write(this.password, 5);
		}

		if (this.deviceInfo != null) {
			os.write(this.deviceInfo, 6);
		}
	}

	public final void readFrom(JceInputStream istream) throws EOFException {
		this.header = new RequestHeader();
		this.header = (RequestHeader) istream.read(this.header, 0, true);

		this.clientVersion = istream.read(this.clientVersion, 1, true);

		this.loginType = istream.read(this.loginType, 2, true);

		// A Vector holding one Integer is passed to istream.read for tag 3, and the field is then
		// replaced by whatever read returns.
		this.extraItems = new Vector();
		this.extraItems.addElement(new Integer(0));
		this.extraItems = ((Vector) istream.read(this.extraItems, 3, false));

		this.account = istream.read(this.account, 4, false);

		this.password = istream.read(this.password, 5, false);

		this.deviceInfo = new CliAbility();
		this.deviceInfo = ((CliAbility) istream.read(this.deviceInfo, 6, false));
	}
}
