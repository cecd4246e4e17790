/*
 * Encodes requests to a message server as byte arrays and decodes the server's replies. Every
 * builder makes a new JceCodec, sets appName as the server name and a function name, puts one
 * struct under a key equal to that function name and returns codec.encode(). Most codec errors are
 * only printed, and the builder then returns null. Most builders share reqHeader by reference, so
 * the uin set by setUin, or overwritten by requestCheckActivateCode, goes out with every request
 * built later. buildCsPackage takes its number from seqCounter through nextSeq. The codec-based
 * parsers decode through newCodec, fetch the named struct, pass fields to a listener or target,
 * and turn the header's resultCode into their result.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class MessageClient
{
   /**
    * After construction only nextSeq reads or changes this, under the instance lock, so
    * buildCsPackage numbers do not repeat until the int wraps.
    */
   private int seqCounter;

   /**
    * Sent as the server name on every request this class builds.
    */
   private String appName = "MircoSMS";
   
   /**
    * Shared by reference as the header of most requests, so a change here reaches every request
    * built afterwards; buildRespSvrMsg and requestPushId copy only its uin.
    */
   private RequestHeader reqHeader = new RequestHeader();
   /**
    * Kept in step with reqHeader.uin by setUin; the builders below make their own RespHeader
    * instead of using this one.
    */
   private RespHeader header = new RespHeader();

   public MessageClient()
   {
      seqCounter = 0;
      // Both headers start at version 515, the same value that buildRespSvrMsg and requestPushId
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
      // Post-increment returns the old value: the first call gives 0, the next 1; after
      // Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
      return seqCounter++;
   }

   /**
    * Every request that shares reqHeader, and the uin copied into buildRespSvrMsg and
    * requestPushId, picks up the value set here.
    */
   final void setUin(long uin)
   {
      this.reqHeader.uin = uin;
      this.header.uin = uin;
   }

   public final byte[] requestActivateCode(long phone, int codeType)
   {
      // This method uses a fresh header, so the uin it sets stays out of reqHeader. The copy of
      // reqHeader.uin is overwritten two lines below by phone.
      RequestHeader requestHeader = new RequestHeader();
      requestHeader.uin = this.reqHeader.uin;
      requestHeader.version = this.reqHeader.version;
      requestHeader.uin = phone;
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqActivateCode");
      // The struct carries the fresh header at tag 0 and codeType at tag 1, as
      // ReqActivateCode.writeTo lays them out.
      ReqActivateCode request = new ReqActivateCode();
      request.header = requestHeader;
      request.codeType = codeType;
      try
      {
         // An IOException from put is only printed, and encode below still runs on whatever the
         // codec holds; the other builders follow the same pattern.
         codec.put("ReqActivateCode", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      // Reached only when encode throws.
      return null;
   }

   public final byte[] requestCheckActivateCode(long phone, String code)
   {
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqCheckActivateCode");
      ReqCheckActivateCode request = new ReqCheckActivateCode();
      // This writes the phone into the shared reqHeader, so requests built later carry it as their
      // uin until setUin changes it.
      this.reqHeader.uin = phone;
      request.header = this.reqHeader;
      request.code = code;
      try
      {
         codec.put("ReqCheckActivateCode", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   final byte[] requestLogin(int loginType, String account, String password)
   {
      // The ability value and the client version of 5 are fixed here, not taken from the caller.
      CliAbility ability = new CliAbility();
      ability.value = 132L;
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqLogin");
      LoginRequest request = new LoginRequest();
      // Shares reqHeader, so the login carries whatever uin setUin or requestCheckActivateCode
      // last stored.
      request.header = this.reqHeader;
      request.loginType = loginType;
      request.clientVersion = 5;
      request.account = account;
      request.password = password;
      request.deviceInfo = ability;
      try
      {
         codec.put("ReqLogin", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   final byte[] requestMidMatch(Vector mids)
   {
      // A null list gives null before any codec work; an empty Vector is still encoded as a
      // request with no ids.
      if (mids == null)
         return null;
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqMIDMatch");
      MidMatchRequest request = new MidMatchRequest();
      request.header = this.reqHeader;
      // The caller's Vector is stored by reference, so changes made to it before encode below
      // would be sent.
      request.midList = mids;
      try
      {
         codec.put("ReqMIDMatch", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   public final byte[] requestHello()
   {
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqHello");
      // The hello request holds only the shared header.
      HelloRequest request = new HelloRequest();
      request.header = this.reqHeader;
      try
      {
         codec.put("ReqHello", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   final byte[] requestReported(ReqReported reqReported) throws IOException
   {
      // Null input gives null. The struct is sent as given, so its header is whatever the caller
      // set, not reqHeader.
      if (reqReported == null)
         return null;
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqReported");
      try
      {
         codec.put("ReqReported", reqReported);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      // Unlike the other builders, an encode failure here reaches the caller as the declared
      // IOException.
      return codec.encode();
   }

   final byte[] requestOffLineMsg(int seq)
   {
      JceCodec codec = new JceCodec();
      codec.setServerName(appName);
      codec.setFuncName("ReqGetOffLineMsg");
      ReqGetOffLineMsg request = new ReqGetOffLineMsg();
      request.header = this.reqHeader;
      // The caller's seq goes into the request unchanged; the endSeq of the matching reply is
      // passed out by parseOffLineMsgResp.
      request.seq = seq;
      try
      {
         codec.put("ReqGetOffLineMsg", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   public final byte[] buildRichClientMsg(RichMessage message, short msgType, int seq, long fromUin, long toUin)
   {
      // The rich message is serialized on its own first, and those bytes become the data of a
      // ClientMsg.
      JceOutputStream out = new JceOutputStream();
      try{
         message.writeTo(out);
      }catch (IOException e){
         e.printStackTrace();
      }

      // If toByteArray throws, data stays null and buildClientMsg receives null as the body data.
      byte[] data = null;
      try{
         data = out.toByteArray();
      }catch (IOException e){
          e.printStackTrace();
      }
      
      return buildClientMsg(data, msgType, seq, fromUin, toUin);
   }

   final byte[] buildClientMsg(byte[] data, short msgType, int seq, long fromUin, long toUin)
   {
      JceCodec codec = new JceCodec();
      codec.setServerName(this.appName);
      codec.setFuncName("ClientMsg");
      // The body fields come straight from the arguments, except time, which is read from the
      // clock at build time.
      ClientMsgReq request = new ClientMsgReq();
      request.body = new ClientBody();
      request.body.type = msgType;
      request.body.seq = seq;
      request.body.toUin = toUin;
      request.body.fromUin = fromUin;
      // Dividing by 1000 before the int cast scales the clock value down; for a millisecond clock,
      // 5,999 becomes 5.
      int time = (int)(CommonUtil.currentTime() / 1000L);
      request.body.time = time;
      request.body.data = data;
      request.header = this.reqHeader;
      try
      {
         codec.put("ClientMsg", request);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * This acknowledges a server message with an empty body and a zero result. time is cut to
    * int without scaling, so it is expected to be in seconds already.
    */
   final byte[] buildRespSvrMsg(int seq, short msgType, long fromUin, long toUin, long time)
   {
      JceCodec codec = new JceCodec();
      codec.setServerName(this.appName);
      codec.setFuncName("RespSvrMsg");
      ServerMsgResp response = new ServerMsgResp();
      ClientBody body = new ClientBody();
      body.type = msgType;
      body.seq = seq;
      body.toUin = toUin;
      body.time = (int)time;
      body.fromUin = fromUin;
      body.data = new byte[0];
      response.body = body;
      response.header = new RespHeader();
      // The uin comes from reqHeader, so it follows setUin or a preceding
      // requestCheckActivateCode.
      response.header.uin = this.reqHeader.uin;
      response.header.resultCode = 0;
      response.header.version = 515;
      try
      {
         codec.put("RespSvrMsg", response);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      try
      {
         return codec.encode();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return null;
   }

    final byte[] requestPushId()
    {
       JceCodec codec = new JceCodec();
       codec.setServerName(this.appName);
       codec.setFuncName("RespPushID");
       // Like buildRespSvrMsg, this answers the server: the struct is given only a fresh response
       // header with result 0 and the current reqHeader uin.
       RespPushId response = new RespPushId();
       response.header = new RespHeader();
       response.header.uin = this.reqHeader.uin;
       response.header.resultCode = 0;
       response.header.version = 515;
       try
       {
          codec.put("RespPushID", response);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       try
       {
          return codec.encode();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       return null;
    }

    final byte[] requestSetInfo(Vector items)
    {
       // A null list gives null; an empty one is still sent.
       if (items == null)
          return null;
       JceCodec codec = new JceCodec();
       codec.setServerName(this.appName);
       codec.setFuncName("ReqSetInfo");
       ReqSetInfo request = new ReqSetInfo();
       request.header = this.reqHeader;
       request.items = items;
       try
       {
          codec.put("ReqSetInfo", request);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       try
       {
          return codec.encode();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       return null;
    }

    /**
     * The package takes its sequence number from nextSeq, and the listener is told that same
     * number.
     */
    public final byte[] buildCsPackage(long uin, byte type, byte[] data, SeqListener listener)
    {
       JceCodec codec = new JceCodec();
       codec.setServerName(this.appName);
       codec.setFuncName("CSPackage");
       CsPackage csPackage = new CsPackage();
       csPackage.flags = nextSeq();
       // the listener sees the sequence number this package takes
       if (listener != null)
          listener.setSeq(csPackage.flags);
       // The uin argument fills the seq field, while the sequence number from nextSeq sits in
       // flags.
       csPackage.seq = uin;
       csPackage.type = type;
       csPackage.data = data;

       try
       {
          codec.put("CSPackage", csPackage);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       try
       {
          return codec.encode();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       return null;
    }

    public final byte[] buildCsPackageWithId(long uin, byte type, byte[] data, long seq)
    {
       JceCodec codec = new JceCodec();
       codec.setServerName(this.appName);
       codec.setFuncName("CSPackage");
       CsPackage csPackage = new CsPackage();
       csPackage.seq = uin;
       csPackage.type = type;
       csPackage.data = data;
       // The caller's id is cast to int, keeping its low 32 bits, so 4294967297 becomes 1; nextSeq
       // is not called, so the counter does not advance.
       csPackage.flags = (int)seq;
       try
       {
          codec.put("CSPackage", csPackage);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       try
       {
          return codec.encode();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       return null;
    }

    public static JceCodec newCodec(){
       JceCodec codec = new JceCodec();
       // Every codec-based decoder below starts from this, so decoding runs with UTF-8 as the
       // codec's encoding name; the builders above use plain codecs.
       codec.setEncodeName("UTF-8");
       return codec;
    }

    public static CsPackage decodeCsPackage(byte[] data)
    {
       JceCodec codec = newCodec();
       try
       {
          // An IOException from decode is only printed, so the lookup below still runs; the other
          // parsers do the same.
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       CsPackage csPackage = new CsPackage();
       try
       {
          // The new instance is the template getByName fills; a WrappedException leads to null.
          return (CsPackage)codec.getByName(csPackage, "CSPackage");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       return null;
    }

    public static RichMessage parseRichMessage(byte[] data)
    {
       // Any Throwable from building the stream or reading is swallowed without printing and gives
       // null.
       try
       {
          RichMessage message = new RichMessage();
          JceInputStream in = new JceInputStream(data);
          message.readFrom(in);
          return message;
       }
       catch (Throwable t)
       {
       }
       return null;
    }

    public static PttStreamData parsePttStreamData(byte[] data)
    {
       try
       {
          // Same pattern as parseRichMessage, for a PttStreamData.
          PttStreamData pttStreamData = new PttStreamData();
          JceInputStream in = new JceInputStream(data);
          pttStreamData.readFrom(in);
          return pttStreamData;
       }
       catch (Throwable t)
       {
       }
       return null;
    }

    public static String decodeString(byte[] data)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       // Returns the decoded function name rather than any payload; a null or empty name both come
       // back as null.
       String str = codec.getFuncName();
       if ((str == null) || (str.length() == 0))
          return null;
       return str;
    }

    public static boolean parseActivateCodeResp(byte[] data, ActivateCodeListener listener)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespActivateCode response = new RespActivateCode();
       try
       {
          // If getByName throws, response keeps the empty instance made above, so the null check
          // below does not catch that case; the same holds in the parsers that follow.
          response = (RespActivateCode)codec.getByName(response, "RespActivateCode");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       if (response == null)
          return false;
       // The listener gets errorMsg before the result is checked, so it hears it on success and
       // failure alike.
       if (listener != null)
          listener.onMessage(response.header.errorMsg);
       // Only resultCode 0 counts as success; a code of 3, for example, returns false.
       if (response.header.resultCode == 0)
          return true;
       return false;
    }

    /**
     * The nickname is taken from the nickname field and the signature from the header's errorMsg,
     * while the uin comes from the response header.
     */
    public static boolean parseCheckActivateCodeResp(byte[] data, UserInfo userInfo)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespCheckActivateCode response = new RespCheckActivateCode();
       try
       {
          response = (RespCheckActivateCode)codec.getByName(response, "RespCheckActivateCode");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       // A null here means getByName returned null.
       if (response == null)
          return false;
       // userInfo is filled even when resultCode is non-zero.
       if (userInfo != null)
       {
          userInfo.setNickname(response.nickname);
          userInfo.setSignature(response.header.errorMsg);
          userInfo.setUin(response.header.uin);
       }
       if (response.header.resultCode == 0)
          return true;
       return false;
    }

    public static boolean parseLongActivateCodeResp(byte[] data, LongActivateCodeListener listener)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespLongActivateCode response = new RespLongActivateCode();
       try
       {
          response = (RespLongActivateCode)codec.getByName(response, "RespLongActivateCode");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       if (response == null)
          return false;
       if (listener != null)
       {
          // code is reported before message, and both are reported whatever the result.
          listener.onCode(response.code);
          listener.onMessage(response.message);
       }
       if (response.header.resultCode == 0)
          return true;
       return false;
    }

    public static int parseLoginResp(byte[] data, LoginListener listener)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespLogin response = new RespLogin();
       try
       {
          response = (RespLogin)codec.getByName(response, "RespLogin");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       // A missing response gives 1; otherwise the header's resultCode is returned unchanged.
       if (response == null)
          return 1;
       if (listener != null)
       {
          listener.onUin(response.uin);
          listener.onNickname(response.nickname);
          listener.onErrorMsg(response.header.errorMsg);
          listener.onItems(response.items);
       }
       Vector copy = new Vector();
       if (response.items != null)
       {
          for (int i = 0; i < response.items.size(); i++)
            copy.addElement(response.items.elementAt(i));
          if (listener != null)
             listener.onItems(copy);
       }
       return response.header.resultCode;
    }

    static boolean parseMidMatchResp(byte[] data, ItemList list)
    {
       // A null list gives false before anything is decoded.
       if (list == null)
          return false;
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespMidMatch response = new RespMidMatch();
       try
       {
          response = (RespMidMatch)codec.getByName(response, "RespMIDMatch");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       if (response == null)
          return false;
       if (list != null)
       {
          Vector mids = new Vector();
          if (response.midList != null)
          {
             // keep only non-zero ids
             for (int i = 0; i < response.midList.size(); i++){
               // Each element goes through its string form to a long, so a Long 0 becomes "0" and
               // is dropped; an element whose text is not a number throws NumberFormatException.
               if (Long.parseLong(String.valueOf(response.midList.elementAt(i))) != 0L)
                  mids.addElement(response.midList.elementAt(i));
             }
             // setItems runs only when the reply carries a list; otherwise the target list keeps
             // its old items.
             list.setItems(mids);
          }
       }
       if (response.header.resultCode == 0)
          return true;
       return false;
    }

    static boolean parseOffLineMsgResp(byte[] data, OffLineMsgListener listener)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       GetOffLineMsgResp response = new GetOffLineMsgResp();
       try
       {
          response = (GetOffLineMsgResp)codec.getByName(response, "RespGetOffLineMsg");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       if (response == null)
          return false;
       // endSeq is passed on before the result is checked.
       listener.onEndSeq(response.endSeq);
       if (response.header.resultCode == 0)
          return true;
       return false;
    }

    public static boolean parseClientMsgResp(byte[] data)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespClientMessage response = new RespClientMessage();
       try
       {
          response = (RespClientMessage)codec.getByName(response, "RespClientMsg");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       if (response == null)
          return false;
       // This reply's header field is named head; only resultCode 0 returns true.
       return response.head.resultCode == 0;
    }

    static boolean parseSetInfoResp(byte[] data)
    {
       JceCodec codec = newCodec();
       try
       {
          codec.decode(data);
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
       RespSetInfo response = new RespSetInfo();
       try
       {
          response = (RespSetInfo)codec.getByName(response, "RespSetInfo");
       }
       catch (WrappedException e)
       {
          e.printStackTrace();
       }
       if (response == null)
          return false;
       if (response.header.resultCode == 0)
          return true;
       return false;
    }
}
