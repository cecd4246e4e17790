package unnamed;

public final class NetworkType
{
	public static final NetworkType NONE;
	private String label;
	private int code;
	private static NetworkType[] VALUES;

	private NetworkType(int code, String label)
	{
		this.label = new String();
		this.label = label;
		this.code = code;
		VALUES[code] = this;
	}

	public final int getCode()
	{
		return this.code;
	}

	public final String toString()
	{
		return this.label;
	}

	static
	{
		// VALUES must exist before the constructors run, since each one stores itself at
		// VALUES[code]. Codes must stay within 0 to 2.
		VALUES = new NetworkType[3];
		NONE = new NetworkType(0, "CT_NONE");
		new NetworkType(1, "CT_GPRS");
		new NetworkType(2, "CT_WIFI");
	}
}
