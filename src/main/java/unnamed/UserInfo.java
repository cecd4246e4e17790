/*
 * Plain holder of a user's uin, nickname and signature; uin defaults to 0 and the others to null,
 * and signature has a setter but no getter.
 */
package unnamed;

public final class UserInfo {
	private long uin = 0L;
	private String nickname;
	private String signature;

	public final long getUin() {
		return this.uin;
	}

	public final void setUin(long uin) {
		this.uin = uin;
	}

	public final String getNickname() {
		return this.nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}
}
