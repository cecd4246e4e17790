package unnamed;

/**
 * Holds a pushed message body together with its sender's uin and whether a receipt is wanted. It
 * does no synchronization of its own.
 */
public final class PushState
{
  private ClientBody msgInfo;
  private boolean receiptWanted;
  private long fromUin;

  public final ClientBody getMsgInfo()
  {
    return this.msgInfo;
  }

  public final void setMsgInfo(ClientBody msgInfo)
  {
    this.msgInfo = msgInfo;
  }

  public final long getFromUin()
  {
    return this.fromUin;
  }

  public final void setFromUin(long fromUin)
  {
    this.fromUin = fromUin;
  }

  public final boolean isReceiptWanted()
  {
    return this.receiptWanted;
  }

  public final void setReceiptWanted(boolean receiptWanted)
  {
    this.receiptWanted = receiptWanted;
  }
}
