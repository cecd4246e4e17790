package unnamed;

/**
 * Holds a message body together with an enabled flag and a timestamp. It does no synchronization
 * of its own.
 */
public final class PushState
{
  private ClientBody msgInfo;
  private boolean enabled;
  private long timestamp;

  public final ClientBody getMsgInfo()
  {
    return this.msgInfo;
  }

  public final void setMsgInfo(ClientBody paramPMsgInfo)
  {
    this.msgInfo = paramPMsgInfo;
  }

  public final long getTimestamp()
  {
    return this.timestamp;
  }

  public final void setTimestamp(long paramLong)
  {
    this.timestamp = paramLong;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }
}
