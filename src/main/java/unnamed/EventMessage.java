package unnamed;

/**
 * eType is fixed at construction. wParam and lParam are public, start at 0 and are set by the
 * caller.
 */
public final class EventMessage
{
	private int eType = 0;
	public int wParam = 0;

	public int lParam = 0;

	public EventMessage(int eType)
	{
		this.eType = eType;
	}

	public final int getEType()
	{
		return this.eType;
	}

	public final String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("{eType=").append(this.eType);
		buffer.append(", wParam=").append(this.wParam);
		buffer.append(", lParam=").append(this.lParam);
		buffer.append("}");
		return buffer.toString();
	}
}
