package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Builds and parses the request and response packets for one client as byte arrays. Most requests
 * share the single reqHeader instance, so a uin set by setUin or requestCheckActivateCode goes
 * into every later request.
 */
public final class MessageClient
{
   /**
    * Only nextSeq increments this counter. It starts at 0 and wraps to negative after
    * Integer.MAX_VALUE.
    */
   private int seqCounter;

   private String appName = "MircoSMS";
   
   private RequestHeader reqHeader = new RequestHeader();
   private RespHeader header = new RespHeader();

   public MessageClient()
   {
      seqCounter = 0;
      // Both headers start at version 515, the same value that sendRespSvrMsg and requestPushId
      // write into their own headers.
      this.reqHeader.version = 515;
      this.reqHeader.uin = 0L;
      this.header.version = 515;
      this.header.uin = 0L;
      this.header.resultCode = 0;
      this.header.errorMsg = "";
   }

   /**
    * Synchronized so that concurrent callers each get a distinct value.
    */
   private synchronized int nextSeq()
   {
      return seqCounter++;
   }

   /**
    * Keeps the uin in the request and response headers in step.
    */
   final void setUin(long uin)
   {
      this.reqHeader.uin = uin;
      this.header.uin = uin;
   }

   public final byte[] requestActivateCode(long paramLong, int paramInt)
   {
      // This method uses a fresh header, so the uin it sets stays out of reqHeader. The copy of
      // reqHeader.uin is overwritten two lines below by paramLong.
      RequestHeader localRequestHeader = new RequestHeader();
      localRequestHeader.uin = this.reqHeader.uin;
      localRequestHeader.version = this.reqHeader.version;
      localRequestHeader.uin = paramLong;
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(appName);
      localJceCodec.setFuncName("ReqActivateCode");
      ReqActivateCode localReqActivateCode = new ReqActivateCode();
      localReqActivateCode.header = localRequestHeader;
      localReqActivateCode.codeType = paramInt;
      // If put fails, the error is only printed and encode still runs, so the caller may get a
      // packet without the body. A null return means only that encode itself failed.
      try
      {
         localJceCodec.put("ReqActivateCode", localReqActivateCode);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   public final byte[] requestCheckActivateCode(long paramLong, String paramString)
   {
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(appName);
      localJceCodec.setFuncName("ReqCheckActivateCode");
      ReqCheckActivateCode localReqCheckActivateCode = new ReqCheckActivateCode();
      // This writes into the shared header, so every later request also carries this uin.
      this.reqHeader.uin = paramLong;
      localReqCheckActivateCode.header = this.reqHeader;
      localReqCheckActivateCode.code = paramString;
      try
      {
         localJceCodec.put("ReqCheckActivateCode", localReqCheckActivateCode);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   final byte[] requestLogin(int paramInt, String paramString1, String paramString2)
   {
      CliAbility localCliAbility = new CliAbility();
      // Sent as a fixed ability value. Each bit is left as it stands here.
      localCliAbility.value = 132L;
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(appName);
      localJceCodec.setFuncName("ReqLogin");
      LoginRequest localLoginRequest = new LoginRequest();
      localLoginRequest.header = this.reqHeader;
      localLoginRequest.loginType = paramInt;
      localLoginRequest.clientVersion = 5;
      localLoginRequest.account = paramString1;
      localLoginRequest.password = paramString2;
      localLoginRequest.deviceInfo = localCliAbility;
      try
      {
         localJceCodec.put("ReqLogin", localLoginRequest);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   final byte[] requestMidMatch(Vector localVector)
   {
      // A null list returns null without building a packet. An empty list is still sent.
      if (localVector == null)
         return null;
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(appName);
      localJceCodec.setFuncName("ReqMIDMatch");
      MidMatchRequest localMidMatchRequest = new MidMatchRequest();
      localMidMatchRequest.header = this.reqHeader;
      localMidMatchRequest.midList = localVector;
      try
      {
         localJceCodec.put("ReqMIDMatch", localMidMatchRequest);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   public final byte[] requestHello()
   {
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(appName);
      localJceCodec.setFuncName("ReqHello");
      HelloRequest localHelloRequest = new HelloRequest();
      localHelloRequest.header = this.reqHeader;
      try
      {
         localJceCodec.put("ReqHello", localHelloRequest);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   /**
    * Unlike the other builders, an encode failure is thrown to the caller here and does not return
    * null. Only a put failure is swallowed.
    */
   final byte[] requestReported(ReqReported reqReported) throws IOException
   {
      if (reqReported == null)
         return null;
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqReported");
      try
      {
         codec.put("ReqReported", reqReported);
      }
      catch (IOException localIOException)
      {
         localIOException.printStackTrace();
      }
      return codec.encode();
   }

   final byte[] requestOffLineMsg(int paramInt)
   {
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(appName);
      localJceCodec.setFuncName("ReqGetOffLineMsg");
      ReqGetOffLineMsg localReqGetOffLineMsg = new ReqGetOffLineMsg();
      localReqGetOffLineMsg.header = this.reqHeader;
      localReqGetOffLineMsg.seq = paramInt;
      try
      {
         localJceCodec.put("ReqGetOffLineMsg", localReqGetOffLineMsg);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   /**
    * If writeTo or toByteArray fails, the error is only printed. The data passed on may then be
    * null or partial, and the message is still built.
    */
   public final byte[] sendStruct(RichMessage paramRichFormatedMsg, short paramShort, int paramInt, long paramLong1, long paramLong2)
   {
      JceOutputStream localJceOutputStream = new JceOutputStream();
      try{
         paramRichFormatedMsg.writeTo(localJceOutputStream);
      }catch (IOException localIOException1){
         localIOException1.printStackTrace();
      }

      byte[] arrayOfByte = null;
      try{
         arrayOfByte = localJceOutputStream.toByteArray();
      }catch (IOException localIOException2){
          localIOException2.printStackTrace();
      }
      
      return sendClientMsg(arrayOfByte, paramShort, paramInt, paramLong1, paramLong2);
   }

   final byte[] sendClientMsg(byte[] paramArrayOfByte, short paramShort, int paramInt, long paramLong1, long paramLong2)
   {
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(this.appName);
      localJceCodec.setFuncName("ClientMsg");
      ClientMsgReq localClientMsgReq = new ClientMsgReq();
      localClientMsgReq.body = new ClientBody();
      localClientMsgReq.body.type = paramShort;
      localClientMsgReq.body.seq = paramInt;
      localClientMsgReq.body.toUin = paramLong2;
      localClientMsgReq.body.fromUin = paramLong1;
      // The time is in whole seconds, cast to int. For example, 1700000000123 ms becomes
      // 1700000000.
      int i = (int)(CommonUtil.currentTime() / 1000L);
      localClientMsgReq.body.time = i;
      localClientMsgReq.body.data = paramArrayOfByte;
      localClientMsgReq.header = this.reqHeader;
      try
      {
         localJceCodec.put("ClientMsg", localClientMsgReq);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

   /**
    * This acknowledges a server message with an empty body and a zero result. paramLong3 is cut to
    * int without scaling, so it is expected to be in seconds already.
    */
   final byte[] sendRespSvrMsg(int paramInt1, short paramShort, long paramLong1, long paramLong2, long paramLong3)
   {
      JceCodec localJceCodec = new JceCodec();
      localJceCodec.setServerName(this.appName);
      localJceCodec.setFuncName("RespSvrMsg");
      ServerMsgResp localServerMsgResp = new ServerMsgResp();
      ClientBody localClientBody = new ClientBody();
      localClientBody.type = paramShort;
      localClientBody.seq = paramInt1;
      localClientBody.toUin = paramLong2;
      localClientBody.time = (int)paramLong3;
      localClientBody.fromUin = paramLong1;
      localClientBody.data = new byte[0];
      localServerMsgResp.body = localClientBody;
      localServerMsgResp.header = new RespHeader();
      localServerMsgResp.header.uin = this.reqHeader.uin;
      localServerMsgResp.header.resultCode = 0;
      localServerMsgResp.header.version = 515;
      try
      {
         localJceCodec.put("RespSvrMsg", localServerMsgResp);
      }
      catch (IOException localIOException12)
      {
         localIOException12.printStackTrace();
      }
      try
      {
         return localJceCodec.encode();
      }
      catch (IOException localIOException2)
      {
         localIOException2.printStackTrace();
      }
      return null;
   }

    /**
     * The function and struct name is "RespPushID", not a Req name, because this packet is a reply
     * sent by the client.
     */
    final byte[] requestPushId()
    {
       JceCodec localJceCodec = new JceCodec();
       localJceCodec.setServerName(this.appName);
       localJceCodec.setFuncName("RespPushID");
       RespPushId localRespPushID = new RespPushId();
       localRespPushID.header = new RespHeader();
       localRespPushID.header.uin = this.reqHeader.uin;
       localRespPushID.header.resultCode = 0;
       localRespPushID.header.version = 515;
       try
       {
          localJceCodec.put("RespPushID", localRespPushID);
       }
       catch (IOException localIOException)
       {
          localIOException.printStackTrace();
       }
       try
       {
          return localJceCodec.encode();
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       return null;
    }

    final byte[] requestSetInfo(Vector localVector)
    {
       if (localVector == null)
          return null;
       JceCodec localJceCodec = new JceCodec();
       localJceCodec.setServerName(this.appName);
       localJceCodec.setFuncName("ReqSetInfo");
       ReqSetInfo localReqSetInfo = new ReqSetInfo();
       localReqSetInfo.header = this.reqHeader;
       localReqSetInfo.items = localVector;
       try
       {
          localJceCodec.put("ReqSetInfo", localReqSetInfo);
       }
       catch (IOException localIOException12)
       {
          localIOException12.printStackTrace();
       }
       try
       {
          return localJceCodec.encode();
       }
       catch (IOException localIOException2)
       {
          localIOException2.printStackTrace();
       }
       return null;
    }

    /**
     * The package takes its sequence number from nextSeq, and the listener is told that same
     * number.
     */
    public final byte[] sendCsPackage(long paramInt, byte paramByte, byte[] paramArrayOfByte, SeqListener paramSeqListener)
    {
       JceCodec localJceCodec = new JceCodec();
       localJceCodec.setServerName(this.appName);
       localJceCodec.setFuncName("CSPackage");
       CsPackage localCSPackage = new CsPackage();
       localCSPackage.flags = nextSeq();
       // the listener sees the sequence number this package takes
       if (paramSeqListener != null)
          paramSeqListener.setSeq(localCSPackage.flags);
       localCSPackage.seq = paramInt;
       localCSPackage.type = paramByte;
       localCSPackage.data = paramArrayOfByte;

       try
       {
          localJceCodec.put("CSPackage", localCSPackage);
       }
       catch (IOException localIOException12)
       {
          localIOException12.printStackTrace();
       }
       try
       {
          return localJceCodec.encode();
       }
       catch (IOException localIOException2)
       {
          localIOException2.printStackTrace();
       }
       return null;
    }

    /**
     * The caller supplies the flags value and the counter is left alone. Values above int range
     * are truncated by the cast.
     */
    public final byte[] sendCsPackageWithId(long paramInt1, byte paramByte, byte[] paramArrayOfByte, long paramLong2)
    {
       JceCodec localJceCodec = new JceCodec();
       localJceCodec.setServerName(this.appName);
       localJceCodec.setFuncName("CSPackage");
       CsPackage localCSPackage = new CsPackage();
       localCSPackage.seq = paramInt1;
       localCSPackage.type = paramByte;
       localCSPackage.data = paramArrayOfByte;
       localCSPackage.flags = (int)paramLong2;
       try
       {
          localJceCodec.put("CSPackage", localCSPackage);
       }
       catch (IOException localIOException12)
       {
          localIOException12.printStackTrace();
       }
       try
       {
          return localJceCodec.encode();
       }
       catch (IOException localIOException2)
       {
          localIOException2.printStackTrace();
       }
       return null;
    }

    /**
     * Every decoder uses a codec set up by this method with UTF-8 string encoding.
     */
    public static JceCodec newCodec(){
       JceCodec localJceCodec = new JceCodec();
       localJceCodec.setEncodeName("UTF-8");
       return localJceCodec;
    }

    /**
     * A decode failure is only printed, so the lookup then runs on an empty codec and may return
     * null.
     */
    public static CsPackage decodeCsPackage(byte[] paramArrayOfByte)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       CsPackage localCSPackage = new CsPackage();
       try
       {
          return (CsPackage)localJceCodec.getByName(localCSPackage, "CSPackage");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       return null;
    }

    public static RichMessage parseStruct(byte[] paramArrayOfByte)
    {
       try
       {
          RichMessage localRichFormatedMsg = new RichMessage();
          JceInputStream localJceInputStream = new JceInputStream(paramArrayOfByte);
          localRichFormatedMsg.readFrom(localJceInputStream);
          return localRichFormatedMsg;
       }
       catch (Throwable localThrowable)
       {
       }
       return null;
    }

    public static PttStreamData parseRespStruct(byte[] paramArrayOfByte)
    {
       try
       {
          PttStreamData localPttStreamData = new PttStreamData();
          JceInputStream localJceInputStream = new JceInputStream(paramArrayOfByte);
          localPttStreamData.readFrom(localJceInputStream);
          return localPttStreamData;
       }
       catch (Throwable localThrowable)
       {
       }
       return null;
    }

    /**
     * A null or empty string is returned as null, so callers cannot tell the two apart.
     */
    public static String decodeString(byte[] paramArrayOfByte)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       String str = localJceCodec.getFuncName();
       if ((str == null) || (str.length() == 0))
          return null;
       return str;
    }

    public static boolean parseActivateCodeResp(byte[] paramArrayOfByte, ActivateCodeListener paramActivateCodeListener)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespActivateCode localRespActivateCode = new RespActivateCode();
       try
       {
          localRespActivateCode = (RespActivateCode)localJceCodec.getByName(localRespActivateCode, "RespActivateCode");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       // Callers must not pass null. The listener gets the error message even when the result code
       // reports success.
       if (localRespActivateCode == null)
          return false;
       if (paramActivateCodeListener != null)
          paramActivateCodeListener.onMessage(localRespActivateCode.header.errorMsg);
       if (localRespActivateCode.header.resultCode == 0)
          return true;
       return false;
    }

    /**
     * The nickname is taken from the nickname field and the signature from the header's errorMsg,
     * while the uin comes from the response header.
     */
    public static boolean parseCheckActivateCodeResp(byte[] paramArrayOfByte, UserInfo paramUserInfo)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespCheckActivateCode localRespActivateCode = new RespCheckActivateCode();
       try
       {
          localRespActivateCode = (RespCheckActivateCode)localJceCodec.getByName(localRespActivateCode, "RespCheckActivateCode");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localRespActivateCode == null)
          return false;
       if (paramUserInfo != null)
       {
          paramUserInfo.setNickname(localRespActivateCode.nickname);
          paramUserInfo.setSignature(localRespActivateCode.header.errorMsg);
          paramUserInfo.setUin(localRespActivateCode.header.uin);
       }
       if (localRespActivateCode.header.resultCode == 0)
          return true;
       return false;
    }

    public static boolean parseLongActivateCodeResp(byte[] paramArrayOfByte, LongActivateCodeListener paramLongActivateCodeListener)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespLongActivateCode localActivateCodeResp = new RespLongActivateCode();
       try
       {
          localActivateCodeResp = (RespLongActivateCode)localJceCodec.getByName(localActivateCodeResp, "RespLongActivateCode");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localActivateCodeResp == null)
          return false;
       if (paramLongActivateCodeListener != null)
       {
          paramLongActivateCodeListener.onCode(localActivateCodeResp.code);
          paramLongActivateCodeListener.onMessage(localActivateCodeResp.message);
       }
       if (localActivateCodeResp.header.resultCode == 0)
          return true;
       return false;
    }

    /**
     * Returns 1 when no response could be read, otherwise the server result code. A server code of
     * 1 looks the same as a read failure.
     */
    public static int parseLoginResp(byte[] paramArrayOfByte, LoginListener paramLoginListener)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespLogin localLoginResp = new RespLogin();
       try
       {
          localLoginResp = (RespLogin)localJceCodec.getByName(localLoginResp, "RespLogin");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localLoginResp == null)
          return 1;
       if (paramLoginListener != null)
       {
          paramLoginListener.onUin(localLoginResp.uin);
          paramLoginListener.onNickname(localLoginResp.nickname);
          paramLoginListener.onErrorMsg(localLoginResp.header.errorMsg);
          // onItems may be called twice: once with the response's own vector, then with a copy of
          // it.
          paramLoginListener.onItems(localLoginResp.items);
       }
       Vector localVector = new Vector();
       if (localLoginResp.items != null)
       {
          for (int i = 0; i < localLoginResp.items.size(); i++)
            localVector.addElement(localLoginResp.items.elementAt(i));
          if (paramLoginListener != null)
             paramLoginListener.onItems(localVector);
       }
       return localLoginResp.header.resultCode;
    }

    static boolean parseMidMatchResp(byte[] paramArrayOfByte, ItemList paramItemList)
    {
       // Returns false straight away without decoding when there is no list to fill.
       if (paramItemList == null)
          return false;
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespMidMatch localRespMidMatch = new RespMidMatch();
       try
       {
          localRespMidMatch = (RespMidMatch)localJceCodec.getByName(localRespMidMatch, "RespMIDMatch");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localRespMidMatch == null)
          return false;
       if (paramItemList != null)
       {
          Vector localVector = new Vector();
          if (localRespMidMatch.midList != null)
          {
             // keep only non-zero ids
             for (int i = 0; i < localRespMidMatch.midList.size(); i++){
               // Each element goes through its string form to get a long, so any element that does
               // not parse as a number throws NumberFormatException.
               if (Long.parseLong(String.valueOf(localRespMidMatch.midList.elementAt(i))) != 0L)
                  localVector.addElement(localRespMidMatch.midList.elementAt(i));
             }
             paramItemList.setItems(localVector);
          }
       }
       if (localRespMidMatch.header.resultCode == 0)
          return true;
       return false;
    }

    static boolean parseOffLineMsgResp(byte[] paramArrayOfByte, OffLineMsgListener paramOfflineRequestListener)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       GetOffLineMsgResp localGetOfflineMsgResp = new GetOffLineMsgResp();
       try
       {
          localGetOfflineMsgResp = (GetOffLineMsgResp)localJceCodec.getByName(localGetOfflineMsgResp, "RespGetOffLineMsg");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localGetOfflineMsgResp == null)
          return false;
       // The listener must not be null; it is called without a check.
       paramOfflineRequestListener.onEndSeq(localGetOfflineMsgResp.endSeq);
       if (localGetOfflineMsgResp.header.resultCode == 0)
          return true;
       return false;
    }

    public static boolean parseClientMsgResp(byte[] paramArrayOfByte)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespClientMessage localClientMessageResp = new RespClientMessage();
       try
       {
          localClientMessageResp = (RespClientMessage)localJceCodec.getByName(localClientMessageResp, "RespClientMsg");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localClientMessageResp == null)
          return false;
       return localClientMessageResp.head.resultCode == 0;
    }

    static boolean parseSetInfoResp(byte[] paramArrayOfByte)
    {
       JceCodec localJceCodec = newCodec();
       try
       {
          localJceCodec.decode(paramArrayOfByte);
       }
       catch (IOException localIOException1)
       {
          localIOException1.printStackTrace();
       }
       RespSetInfo localRespSetInfo = new RespSetInfo();
       try
       {
          localRespSetInfo = (RespSetInfo)localJceCodec.getByName(localRespSetInfo, "RespSetInfo");
       }
       catch (WrappedException localWrappedException1)
       {
          localWrappedException1.printStackTrace();
       }
       if (localRespSetInfo == null)
          return false;
       if (localRespSetInfo.header.resultCode == 0)
          return true;
       return false;
    }
}
