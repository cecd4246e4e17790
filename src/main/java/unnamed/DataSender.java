package unnamed;

import com.tencent.AppController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Builds outgoing packets and hands them to the channel. Send methods return -1 when a packet
 * cannot be built, encoded or sent.
 */
public class DataSender
{
    private MessageSender channel;
    private MessageClient packetBuilder;

    public DataSender(MessageSender channel, MessageClient packetBuilder)
    {
        this.channel = channel;
        this.packetBuilder = packetBuilder;
    }

    /**
     * The send time doubles as the message sequence, and only its low 32 bits go into the packet.
     * It is returned on success. receiver must parse as a long.
     */
    public final long sendStringMessage(String text, String receiver, long sendTime)
    {
        RichMessage envelope = new RichMessage();
        envelope.elements = new Vector();
        MsgItem element = toMsgItem(text, 0, text.length());
        envelope.elements.addElement(element);
        element.msgType = 1;
        if (sendEnvelope(envelope, (short) 5, (int) sendTime, Session.getInstance().getUin(), Long.parseLong(receiver)) < 0) return -1L;
        return sendTime;
    }

    /**
     * Encodes the text as UTF-8. If that fails, msgData stays the empty array set by the
     * constructor.
     */
    private static MsgItem toMsgItem(String value, int begin, int end)
    {
        MsgItem msgItem = new MsgItem();
        msgItem.msgType = 1;
        String content = value.substring(0, end);
        if (null != content)
        {
            try
            {
                msgItem.msgData = content.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException ignored) {}
        }

        return msgItem;
    }

    /**
     * Sends one voice chunk. A null chunk is refused unless last is nonzero. A final chunk with
     * null data sends packLength zero bytes. Type 9 marks the final chunk and 8 the others.
     */
    public final int sendPttData(long friendUin, int msgSeq, int voiceId, short indexOrCount, byte last, byte[] pttData, int packLength)
    {
        if ((last == 0) && (pttData == null)) return -1;
        RichMessage envelope = new RichMessage();
        MsgItem element = new MsgItem();
        PttStreamData pttStream = new PttStreamData();
        pttStream.index = voiceId;
        pttStream.type = last;
        pttStream.flag = indexOrCount;
        pttStream.data = new byte[packLength];
        if (pttData != null)
        {
            // Copies exactly packLength bytes, so pttData must hold at least that many.
            System.arraycopy(pttData, 0, pttStream.data, 0, packLength);
        }
        if (last == 1) element.msgType = 9;
        else element.msgType = 8;
        JceOutputStream stream = new JceOutputStream();
        try
        {
            pttStream.writeTo(stream);
            element.msgData = stream.toByteArray();
        }
        catch (IOException e)
        {
            // If serializing fails, the chunk is still sent with msgData left empty.
            e.printStackTrace();
        }
        envelope.elements = new Vector();
        envelope.elements.addElement(element);
        if (sendEnvelope(envelope, (short) 8, msgSeq, Session.getInstance().getUin(), friendUin) < 0) return -1;
        return msgSeq;
    }

    public final int sendReqLogin(long uin, int loginType, String account, String password)
    {
        // A zero uin is refused with -6 before the builder is touched.
        if (uin == 0L) return -6;
        this.packetBuilder.setUin(uin);
        byte[] packet = this.packetBuilder.requestLogin(loginType, account, password);
        return sendRaw(packet);
    }

    public final int sendReqMidMatch(Vector mids)
    {
        byte[] buf = this.packetBuilder.requestMidMatch(mids);
        return sendRaw(buf);
    }

    public final int sendReqActivateCode(long phone)
    {
        byte[] data = this.packetBuilder.requestActivateCode(phone, 537032616);
        return sendEncoded(data);
    }

    public final int sendReqCheckActivateCode(long phone, String code)
    {
        byte[] data = this.packetBuilder.requestCheckActivateCode(phone, code);
        return sendEncoded(data);
    }

    public final long sendReqSetInfo(Vector items)
    {
        byte[] packet = this.packetBuilder.requestSetInfo(items);
        return sendRaw(packet);
    }

    /**
     * Answers with the caller's packetSeq instead of a fresh one, and returns it on success.
     */
    public final long sendRespPushId(long packetSeq)
    {
        byte[] packet = this.packetBuilder.requestPushId();
        if (null == packet) return -1L;
        byte[] encoded = Codec.encodeForType1(packet);
        if (null == encoded) return -1L;
        byte[] coded = CacheHolder.getInstance().getClient().buildCsPackageWithId(Session.getInstance().getUin(), (byte) 1, encoded, packetSeq);
        if (!this.channel.send(coded)) return -1L;
        return packetSeq;
    }

    public final long sendRespSvrMsg(long packetSeq, int msgSeq, short msgType, long fromUin, long toUin, long time)
    {
        byte[] packet = this.packetBuilder.buildRespSvrMsg(msgSeq, msgType, fromUin, toUin, time);
        if (null == packet) return -1L;
        byte[] encoded = Codec.encodeForType2(packet);
        if (null == encoded) return -1L;
        // When loggedIn, AppController.loginTime goes in the uin slot instead of the session uin.
        // sendRaw does the same.
        long uin = AppController.loggedIn ? AppController.loginTime : Session.getInstance().getUin();
        byte[] coded = CacheHolder.getInstance().getClient().buildCsPackageWithId(uin, (byte) 2, encoded, packetSeq);
        if (!this.channel.send(coded)) return -1L;
        return packetSeq;
    }

    public final long sendReqReported(ReqReported report)
    {
        byte[] packet = null;
        try
        {
            packet = this.packetBuilder.requestReported(report);
        }
        catch (IOException e)
        {
            // An IOException leaves packet null, which sendEncoded turns into -1.
            e.printStackTrace();
        }
        return sendEncoded(packet);
    }

    public final int sendReqGetOffLineMsg(int seq)
    {
        byte[] req = this.packetBuilder.requestOffLineMsg(seq);
        return sendRaw(req);
    }

    /**
     * Type-1 path, always sent with the session uin. On success it returns the sequence read from
     * the listener.
     */
    private int sendEncoded(byte[] packet)
    {
        if (null == packet) return -1;
        byte[] encoded = Codec.encodeForType1(packet);
        SeqListener listener = new SeqListener();
        byte[] coded = CacheHolder.getInstance().getClient().buildCsPackage(Session.getInstance().getUin(), (byte) 1, encoded, listener);
        if (!this.channel.send(coded)) return -1;
        return listener.getSeq();
    }

    public final int sendClientMsg(String msgText, short msgMode, int seq, long sender, long receiver)
    {
        byte[] content;
        try
        {
            MessageClient store = CacheHolder.getInstance().getClient();
            // Null or empty text is sent as zero-length content.
            if ((msgText != null) && (msgText.length() != 0)) content = msgText.getBytes("UTF-8");
            else
            {
                content = new byte[0];
            }
            byte[] packet = store.buildClientMsg(content, msgMode, seq, sender, receiver);
            return sendRaw(packet);
        }
        catch (UnsupportedEncodingException ignored) {return -1;}
    }

    private int sendEnvelope(RichMessage envelope, short msgMode, int seq, long sender, long receiver)
    {
        byte[] packet = CacheHolder.getInstance().getClient().buildRichClientMsg(envelope, msgMode, seq, sender, receiver);
        return sendRaw(packet);
    }

    /**
     * Type-2 path used by most requests. Returns -1 on a null packet, failed encoding or failed
     * send, otherwise the listener's sequence.
     */
    public final int sendRaw(byte[] packet)
    {
        if (null == packet) return -1;
        byte[] encoded = Codec.encodeForType2(packet);
        if (null == encoded) return -1;
        SeqListener listener = new SeqListener();
        long uin = AppController.loggedIn ? AppController.loginTime : Session.getInstance().getUin();
        byte[] coded = CacheHolder.getInstance().getClient().buildCsPackage(uin, (byte) 2, encoded, listener);
        if (!this.channel.send(coded)) return -1;
        return listener.getSeq();
    }

    /**
     * Little-endian packing: bytes 01 02 03 04 05 give words 0x04030201 and 0x05. A trailing 1 to
     * 3 bytes fill the low end of one more word, so intArray needs ceil(length / 4) slots.
     */
    private static void packIntArray(byte[] byteArray, int[] intArray)
    {
        int idx = 0;
        int i;
        for (i = 0; i < byteArray.length >> 2; i++)
        {
            intArray[i] = (byteArray[(idx++)] & 0xFF);
            intArray[i] |= (byteArray[(idx++)] & 0xFF) << 8;
            intArray[i] |= (byteArray[(idx++)] & 0xFF) << 16;
            intArray[i] |= (byteArray[(idx++)] & 0xFF) << 24;
        }
        if (idx >= byteArray.length) return;
        intArray[i] = (byteArray[(idx++)] & 0xFF);
        int shift = 8;
        while ((idx < byteArray.length))
        {
            intArray[i] |= (byteArray[idx] & 0xFF) << shift;
            idx++;
            shift += 8;
        }
    }

    public static byte[] xxteaEncrypt(byte[] byteArray, byte[] byteKey)
    {
        // Only keys longer than 16 bytes are used; otherwise the data is returned as is.
        byte[] newKey;
        if ((byteKey == null) || (byteKey.length <= 16))
        {
            newKey = null;
        }
        else
            newKey = KeyDeriver.deriveKey(byteKey);
        if ((byteArray == null) || (newKey == null) || (byteArray.length == 0)) return byteArray;
        // One word per full 4 bytes, one for a partial tail, plus one for the length. For example,
        // 10 bytes give 2 + 1 + 1 = 4 words.
        int wordCount = (byteArray.length % 4 == 0 ? 1 : 2) + (byteArray.length >>> 2);
        int[] newArray = new int[wordCount];

        packIntArray(byteArray, newArray);

        // The last word holds the original byte length. packIntArray never reaches this word.
        newArray[(newArray.length - 1)] = byteArray.length;

        int newKeySize = newKey.length % 4 == 0 ? newKey.length >>> 2 : (newKey.length >>> 2) + 1;
        // Keys shorter than 16 bytes are padded with zero words up to four.
        if (newKeySize < 4) newKeySize = 4;
        int[] intKey = new int[newKeySize];

        for (int i = 0; i < newKeySize; i++)
        {
            intKey[i] = 0;
        }

        packIntArray(newKey, intKey);

        int i = newArray.length - 1;
        int k = newArray[i];
        int s = 0;
        // The round count is 6 + 52 / words, so 4 words give 19 rounds.
        int z = 6 + 52 / (i + 1);
        while (z-- > 0)
        {
            // adds the XXTEA delta 0x9E3779B9
            s -= 1640531527;
            int e = s >>> 2 & 0x3;
            int p;
            for (p = 0; p < i; p++)
            {
                int y = newArray[(p + 1)];
                // Each word is mixed with its neighbours. k carries the last updated word into the
                // next step.
                k = newArray[p] += (k >>> 5 ^ y << 2) + (y >>> 3 ^ k << 4) ^ (s ^ y) + (intKey[((p & 0x3 ^ e))] ^ k);
            }

            int y = newArray[0];
            k = newArray[i] += (k >>> 5 ^ y << 2) + (y >>> 3 ^ k << 4) ^ (s ^ y) + (intKey[((p & 0x3 ^ e))] ^ k);
        }

        // Output is 4 bytes per word, little-endian, so 10 bytes of input come back as 16.
        byte[] output = new byte[newArray.length << 2];

        int words = newArray.length;
        int offset = 0;
        int fullWords = output.length >> 2;
        if (fullWords > words) fullWords = words;
        int w;
        for (w = 0; w < fullWords; w++)
        {
            output[(offset++)] = (byte) newArray[w];
            output[(offset++)] = (byte) (newArray[w] >>> 8);
            output[(offset++)] = (byte) (newArray[w] >>> 16);
            output[(offset++)] = (byte) (newArray[w] >>> 24);
        }
        if ((words > fullWords) && (offset < output.length)) {
            output[(offset++)] = (byte) newArray[w];
            for (int shift = 8; (shift <= 24) && (offset < output.length); shift += 8)
                output[(offset++)] = (byte) (newArray[w] >>> shift);
        }
        return output;
    }

    private DataSender() {
    }
}
