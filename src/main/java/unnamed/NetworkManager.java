/*
 * Sits between the screens and the message session. Outgoing text, voice and account requests go
 * out through one DataSender, and handlePacket decodes incoming packets and acts on each one by
 * its header string. A single instance is created lazily and registers itself as the session's
 * listener. connect must open the session and start its reader thread before a login is sent.
 * Shared state links the calls: loggedIn gates receipts, pendingBatches counts open match batches
 * between submitBatches and collectResults, and the one alert Player is made by playAlert and
 * released by playerUpdate or stopAlert.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import com.tencent.AppController;

public final class NetworkManager implements SessionListener, PlayerListener {

    /**
     * Status codes that sendMessage writes to the stored message: noResult when the send call
     * returns a negative id, and 0 (the value of okResult) after a successful send.
     */
    public static int noResult = -1;
    public static int okResult = 0;

    /**
     * Status written by a type-3 push for each listed message id; readStatus below is written by a
     * type-2 push.
     */
    private static int deliveredStatus = 1;

    private static int readStatus = 2;

    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance once
     * another thread has published it.
     */
    private static volatile NetworkManager instance = null;

    /**
     * Serialises nextSequence; each call still derives its value from the clock alone, not from a
     * counter.
     */
    private Object sequenceLock = new Object();

    private MessageSender session;

    private Timer loginTimer;

    private LogListener logListener;

    /**
     * Gathers MID match results across every reply of one submitBatches call, until pendingBatches
     * reaches zero and they are passed on together.
     */
    private Vector matchResults = new Vector();

    private static Object instanceLock = new Object();

    private Player player;

    /**
     * Static and set true only by login replies with status 0 or 3; sendDeliveredReceipt and
     * sendReadReceipt send nothing while it is false.
     */
    private static boolean loggedIn = false;

    private ReplyListener statusListener;

    /**
     * Number of match batches whose replies are still expected. submitBatches sets it, a failed
     * send lowers it, and collectResults lowers it once per reply.
     */
    private static int pendingBatches = 0;

    private DataSender dataSender;

    /**
     * Message text taken from a login reply with status 2 or 3.
     */
    public static String updateUrl = null;

    private ResponseCallback callback;

    public final void setStatusListener(ReplyListener statusListener) {
        this.statusListener = statusListener;
    }

    public final void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Loaded from RmsStore when the instance is built; every playAlert call in handleMessage is
     * skipped while it is false.
     */
    public static boolean ringOn = true;

    private ConversationStore conversationStore;

    /**
     * Private so that instances come only from getInstance. The session's listener is set here,
     * before any thread can deliver events to it.
     */
    private NetworkManager() {

        ringOn = RmsStore.isRingOn();

        session = MessageSender.getInstance();
        session.setListener(this);

        conversationStore = ConversationStore.getInstance();

        // The sender writes to the same MessageSender whose events come back to this object, so
        // requests and replies share one link.
        dataSender = new DataSender(session, CacheHolder.getInstance().getClient());

    }

    public static NetworkManager getInstance() {

        // Double-checked locking: the unlocked test avoids taking instanceLock on every call, and
        // the second test inside the lock stops two threads from both building an instance.
        if (instance == null)
            synchronized (instanceLock) {

                if (instance == null)
                    instance = new NetworkManager();

            }

        return instance;
    }

    public final void setLogListener(LogListener listener) {
        logListener = listener;
    }

    /**
     * synchronized so that two callers, such as a reconnect from onNetworkChanged and a UI call,
     * cannot open the session twice. It returns true even if no login went out, for example when
     * no uin is stored yet.
     */
    public final synchronized boolean connect() // 进行网络注册 发送登陆 包括服务器信息
    {
        // An open link short-circuits: no new reader thread and no second login.
        if (MessageSender.connected) {
            return true;
        }

        try {

            if (!session.open()) {
                return false;
            }
            Thread thread = new SessionThread(NetworkManager.this);
            thread.start();

        } catch (IOException e) {

            return false;
        }

        // Login is sent only after the reader thread runs, so the reply has a thread to receive
        // it; a sent login must get an answer in time, or ConnectionMonitor drops the link.
        if (sendLogin())
            session.transport.awaitReply();

        return true;
    }

    /**
     * Only an IOException from setConnected gives false; on success the link is marked closed and
     * true is returned.
     */
    public final boolean disconnect() {
        try {
            session.setConnected(false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds a ChatMessage and hands it to ConversationStore.save under chainID, with the fixed
     * subject "subject". The returned id is what callers test: handleMessage treats a value above
     * 0 as saved.
     */
    public final long saveTextMessage(boolean persistent, // 持久化吗?
            String chainID,// 持久化的名字
            String[] receivers, String text, byte subType,
            int replyTime, int sequenceID) {
        ChatMessage msg = new ChatMessage();
        msg.setReplyTime(replyTime);

        // Persistent saves always get a fresh clock-based id. A received message passes its server
        // seq, so it keeps that id unless the seq is 0.
        if (sequenceID == 0 || (persistent)) {
            msg.setSourceId(nextSequence());
        } else {
            msg.setSourceId(sequenceID);
        }

        msg.setSubType(subType);
        msg.setContent(text);

        return conversationStore.save(persistent, "subject", chainID, receivers, 0,
                msg);
    }

    /**
     * Same as saveTextMessage, except the body is raw bytes and the subtype is fixed at 8.
     */
    public final long saveDataMessage(boolean persistent, String chainID,
            String[] receivers, byte[] content, int replyTime, int sequenceID) {
        ChatMessage msg = new ChatMessage();
        msg.setReplyTime(replyTime);

        if (sequenceID == 0 || (persistent)) {
            msg.setSourceId(nextSequence());
        } else {
            msg.setSourceId(sequenceID);
        }

        msg.setSubType((byte) 8);
        msg.setData(content);

        return conversationStore.save(persistent, "subject", chainID, receivers, 0,
                msg);
    }

    public final void deleteChain(String chainID) {
        conversationStore.deleteStore(chainID, true);
    }

    public final boolean removeMessage(long id) {
        return conversationStore.deleteById(id);
    }

    public final int sendData(long peer, int seq, int voiceId, short indexOrCount,
            byte last, byte[] payload, int extra, int length) {
        // extra 不参与发送
        return dataSender.sendPttData(peer, seq, voiceId, indexOrCount, last, payload,
                length);
    }

    /**
     * Needs a non-blank chainID and at least one receiver, or it returns false without saving
     * anything. The message is stored first, so a failed send still leaves a stored copy, which is
     * marked noResult.
     */
    public final boolean sendMessage(String chainID, String[] receivers,
            String text, byte subType) {
        if (chainID != null && !chainID.trim().equals("") && receivers != null
                && receivers.length != 0) {
            long id = saveTextMessage(true, chainID, receivers, text, subType,
                    0, 0);

            // Only receivers[0] is sent to, even when several receivers are stored with the
            // message.
            if (dataSender.sendStringMessage(text, receivers[0], id) < 0) {
                conversationStore.updateStatus(id, noResult);
                return false;
            }

            RmsStore.addCount("Send_Message", 1, System.currentTimeMillis());
            // Marks success and counts the send in RmsStore only after the sender has accepted the
            // message.
            conversationStore.updateStatus(id, 0);
            return true;
        }

        return false;
    }

    /**
     * Returns true only when a login request was actually handed to the sender. connect uses this
     * to decide whether to wait for a reply, and the activation paths in handlePacket use it too.
     */
    private boolean sendLogin() {
        String imei = DeviceInfo.getImei();
        // Starts negative so that an exception thrown by sendReqLogin also reads as a failed
        // login.
        long seqID = -2;
        long uin = Session.getInstance().getUin();

        // A uin of 0 means no identity is stored yet, for example after KeyError clears it, so no
        // login is attempted.
        if (uin == 0)
            return false;
        try {
            seqID = dataSender.sendReqLogin(uin, 537032616, imei,
                    imei);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (seqID < 0) { // 发送登陆失败
            return false;
        }

        return true;
    }

    /**
     * Sends the accounts' uins as MID match requests of at most 60 each and returns how many
     * replies to expect. Example: 130 accounts means 130 % 60 = 10, so 3 batches are expected (60,
     * 60 and 10 uins); if one send fails, it returns 2. A null or empty vector returns 0 and
     * leaves pendingBatches unchanged.
     */
    public final int submitBatches(Vector accounts) {
        int total = 0;

        if (accounts == null) { // 提交了空队列
            return total;
        }

        total = accounts.size();

        if (total <= 0) { // 提交的是空队列
            return total;
        }

        Vector uins = new Vector();

        for (int i = 0; i < total; i++) {
            Account account = (Account) accounts.elementAt(i);
            uins.addElement(new Long(account.getUin()));
        }

        Vector batch = new Vector();

        // With 60 or fewer accounts there is one send; if it fails, no reply is expected and 0
        // is returned.
        if (total <= 60) {

            int result = dataSender.sendReqMidMatch(uins);

            pendingBatches = result >= 0 ? 1 : 0;

            return pendingBatches;
        }

        int count = 0;

        // Rounds up. 120 accounts give exactly 2 batches, while 121 give 3, the last holding one
        // uin.
        if (total % 60 != 0) {
            pendingBatches = total / 60 + 1; // 每一批60个
        } else {
            pendingBatches = total / 60;
        }

        // count resets after every full batch, so sends happen at each multiple of 60, and the
        // remainder is sent after the loop.
        for (int i = 0; i < total; i++) {
            count++;
            batch.addElement(uins.elementAt(i));

            if (count >= 60) { // 分批次发送数据
                int result = dataSender.sendReqMidMatch(batch);
                if (result < 0)
                    pendingBatches--;

                // The same Vector is reused for the next batch, so it is cleared only after
                // sendReqMidMatch has returned.
                batch.removeAllElements();

                count = 0;
            }
        }

        // The leftover batch exists only when total is not a multiple of 60, matching the extra
        // batch counted above.
        if (batch.size() > 0) { // 发送剩余的数据
            int result = dataSender.sendReqMidMatch(batch);
            if (result < 0)
                pendingBatches--;
        }

        return pendingBatches;
    }

    public final void requestActivateCode(long phone) {
        dataSender.sendReqActivateCode(phone);
    }

    public final long checkActivateCode(long phone, String code) {
        return dataSender.sendReqCheckActivateCode(phone, code);
    }

    /**
     * The id returned by the sender is checked but not used, so the caller gets no result either
     * way.
     */
    public final void sendInfo(Vector items) {
        long id = dataSender.sendReqSetInfo(items);
        if (id < 0)
            return;
    }

    /**
     * Only a change to connected acts: it counts the reconnect in RmsStore and calls connect,
     * which returns at once if the link is already up. A change to disconnected does nothing here.
     */
    public final void onNetworkChanged(boolean connected) {
        if (connected) {
            RmsStore.addCount("netWork_Reconnect", 1, System
                    .currentTimeMillis());
            connect();
        }

    }

    /**
     * Acknowledges the pushed packet before anything else, then handles it by msgType: 1 is text,
     * 2 and 3 mark the listed message ids with status readStatus (2) or deliveredStatus (1), 5 is
     * mixed text and voice, 8 is voice only. Other types are acknowledged and otherwise ignored.
     */
    private void handleMessage(long seq, ClientBody info, long fromUin,
            boolean receiptEnabled) {
        System.out.println("msgType---->" + info.type);
        dataSender.sendRespSvrMsg(seq, info.seq, info.type, fromUin,
                info.toUin, info.time);

        String content = "";

        // A push from this exact uin is forced to msgType -1, so it falls to the default
        // case and is only acknowledged.
        if (String.valueOf(fromUin).equals("13000000000")) {
            info.type = -1;
        }

        switch (info.type) {
        case 1: {

            try {
                // If decoding fails, content stays "", so an empty text with subtype 1 is still
                // saved.
                content = new String(info.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            String selfId = String.valueOf(Session.getInstance().getUin());
            String[] receivers = new String[] { selfId };

            // Subtype 12 marks texts equal to "hi", "!!!" or the full-width "！！！", or starting
            // with "/". Example: "/smile" gives 12 and "hello" gives 1.
            int subtype = 1;
            if (content.equals("hi") || content.equals("!!!")
                    || content.equals("！！！"))
                subtype = 12;
            else
                if (content.length() > 0 && content.substring(0, 1).equals("/"))
                    subtype = 12;

            // Received text is stored non-persistent under a chain named by the sender's uin, with
            // the local uin as the only receiver.
            long id = saveTextMessage(false, String.valueOf(fromUin),
                    receivers, content, (byte) subtype, info.time,
                    info.seq);

            // The worker thread and the alert start only when the store returned a positive id.
            if (id > 0) {
                Thread t = new TextReceivedThread(this, fromUin, info);
                t.start();

                if (ringOn)
                    playAlert();
            }

            break;
        }

        case 2:

            // The payload is a '|'-separated list of message ids, such as "101|102". Each id is
            // parsed as a long, and its stored status is set to readStatus.
            Vector ids = splitFields(info.data);
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    String str = ids.elementAt(i).toString();
                    long msgId = Long.parseLong(str);
                    conversationStore.updateStatus(msgId, readStatus);
                }
            }

            break;

        case 3:

            ids = splitFields(info.data);

            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    String str = ids.elementAt(i).toString();
                    long msgId = Long.parseLong(str);
                    conversationStore.updateStatus(msgId, deliveredStatus);
                }

            }

            break;

        case 5:

            // Mixed message: text elements are joined into one content string, and voice elements
            // (types 8 and 9) are fed to PacketAssembler.
            RichMessage msgObject = MessageClient
                    .parseRichMessage(info.data);
           
            // id stays -1 and result stays -1 unless a text save or a voice fragment call sets
            // them. Either one of them succeeding is enough to notify.
            long id = -1;
            byte result = -1;
            if (msgObject != null && msgObject.elements != null
                    && msgObject.elements.size() != 0) {
                Vector elements = msgObject.elements;
                for (int i = 0; i < elements.size(); i++) {
                    MsgItem element = (MsgItem) elements.elementAt(i);

                    if (element.msgType == 1) {
                        String text = ScrollList.decodeUtf8(element.msgData);
                        if (text == null) {
                            text = "";
                        }
                        // content is the running concatenation, so each text element saves the
                        // text so far. The subtype test below also sees the joined text: after
                        // "/a" then "b", the string tested is "/ab", which gives subtype 12.
                        content = content + text;
                        
                        String selfId = String.valueOf(Session.getInstance()
                                .getUin());

                        String[] receivers = new String[] { selfId };

                        int subtype = 1;
                        if (content.equals("hi") || content.equals("!!!")
                                || content.equals("！！！"))
                            subtype = 12;
                        else
                            if (content.length() > 0 && content.substring(0, 1).equals("/"))
                                subtype = 12;

                        id = saveTextMessage(false, String.valueOf(fromUin)
                                , receivers,
                                content, (byte) subtype, info.time,
                                info.seq);
                    } else
                        if (element.msgType == 8 ||element.msgType == 9) {
                            PttStreamData fragment = MessageClient
                                    .parsePttStreamData(element.msgData);
                            
                            // result keeps only the value from the last voice fragment. A 0 from
                            // PacketAssembler is what starts the notification below.
                            result = PacketAssembler.getInstance()
                                    .onPacketFragment(fromUin, fragment.data,
                                            fragment.index, fragment.flag,
                                            fragment.type == 1, info.time,
                                            info.seq);
                        }
                }

                if (id > 0 || result == 0) {
                    Thread t = new MixedReceivedThread(this, fromUin, info);
                    t.start();

                    if (ringOn)
                        playAlert();
                }

            }

            break;

        case 8:

            result = -1;
            // Voice-only message: every element is parsed as PTT stream data, but only types 8 and
            // 9 are passed on to PacketAssembler.
            msgObject = MessageClient.parseRichMessage(info.data);
            if (msgObject != null) {
                if (msgObject.elements != null
                        && msgObject.elements.size() != 0) {
                    Vector elements = msgObject.elements;
                    for (int i = 0; i < elements.size(); i++) {
                        MsgItem element = (MsgItem) elements.elementAt(i);

                        PttStreamData fragment = MessageClient
                                .parsePttStreamData(element.msgData);

                        if (element.msgType == 8 || element.msgType == 9) {
                            result = PacketAssembler.getInstance().onPacketFragment(
                                    fromUin, fragment.data, fragment.index,
                                    fragment.flag, fragment.type == 1, info.time,
                                    info.seq);
                        }
                    }

                    // As in case 5, only the result of the last fragment call decides whether the
                    // audio thread starts and the alert plays.
                    if (result == 0) {
                        Thread t = new AudioReceivedThread(this, fromUin, info);
                        t.start();

                        if (ringOn)
                            playAlert();
                    }
                }
            }

            break;

        default:
            break;

        }
    }

    /**
     * Called once per MID match reply. With no callback set, it returns before the reply is
     * counted or stored, so pendingBatches stays where it was.
     */
    private void collectResults(Vector results) {
        if (callback == null) {
            return;
        }

        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                matchResults.addElement(results.elementAt(i));
            }
        }

        // One reply has arrived. When the count reaches 0, all gathered matches are passed to
        // ContactCache in one call, and the buffer is emptied for the next submitBatches.
        pendingBatches--;

        if (pendingBatches == 0) {
            ContactCache.getInstance().markSelected(matchResults);

            matchResults.removeAllElements();
        }
    }

    /**
     * Makes an id from the low 32 bits of the current time in milliseconds, with a negative result
     * turned positive. Example: if the cast gives -5, the result is 5.
     */
    private int nextSequence() {
        int ret;
        synchronized (sequenceLock) {
            int time = (int) System.currentTimeMillis();
            if (time < 0) {
                time = Math.abs(time);
            }

            ret = time;
        }
        return ret;
    }

    public final long sendReport(ReqReported report) {
        return dataSender.sendReqReported(report);
    }

    /**
     * Splits a UTF-8 byte list on '|'. For example "12|34" gives ["12","34"] and "12" gives
     * ["12"]. Null or empty input, or any Throwable while decoding or splitting, returns null, and
     * callers then skip the update.
     */
    private static Vector splitFields(byte[] ids) {
        if (ids == null || ids.length == 0)
            return null;

        Vector fields = new Vector();

        try {
            String str = new String(ids, "UTF-8");

            // Input without a '|' is kept as one field, so a single id also works.
            if (str.indexOf("|") != -1) {
                String[] parts = CommonUtil.splitString(str, "|");

                for (int i = 0; i < parts.length; i++) {
                    fields.addElement(parts[i]);
                }
            } else {
                fields.addElement(str);
            }
        } catch (Throwable e) {

            return null;
        }

        return fields;
    }

    /**
     * Sends a client message of kind 3 for msgSeq to peerUin, with a clock-based stamp from
     * nextSequence, but only after login. Unlike sendReadReceipt, it changes no stored status.
     */
    public final void sendDeliveredReceipt(long peerUin, int msgSeq) {
        if (loggedIn) {
            int timeStamp = nextSequence();
            dataSender.sendClientMsg(String.valueOf(msgSeq),
                    (short) 3, timeStamp, Session.getInstance()
                            .getUin(), peerUin);
        }
    }

    /**
     * Before login messageId stays -1, so the stored status is left as it is. After a send that
     * returns 0 or more, the status for msgSeq becomes 3.
     */
    public final void sendReadReceipt(long peerUin, int msgSeq) {
        long messageId = -1;
        if (loggedIn) {
            int timeStamp = nextSequence();
            messageId = dataSender.sendClientMsg(String.valueOf(msgSeq),
                    (short) 2, timeStamp, Session.getInstance()
                            .getUin(), peerUin);
        }

        if (messageId >= 0) {
            ConversationStore.getInstance().updateStatus(msgSeq, 3);
        }
    }

    /**
     * Plays the bundled MIDI "/msg.mid" once. Only one alert player exists at a time: a call while
     * one is still set returns at once.
     */
    private void playAlert() {
        if (player != null)
            return;

        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(
                    "/msg.mid"), "audio/midi");

            // Registering this object lets playerUpdate close the player and clear the field when
            // playback ends, is stopped or fails.
            player.addPlayerListener(this);
        } catch (IOException e) {

            // On any creation failure the field is cleared so that a later alert can try again.
            if (player != null) {
                player.close();

                player = null;
            }
        } catch (MediaException e) {

            if (player != null) {
                player.close();

                player = null;
            }
        }

        // realize, prefetch and start must run in this order. Any exception here, including one
        // from a player left null above, closes and clears the player.
        try {
            player.realize();

            player.prefetch();

            player.start();
        } catch (Exception re) {
            re.printStackTrace();
            if (player != null) {
                player.close();

                player = null;
            }
        }
    }

    /**
     * Stops and closes the current alert and clears the field so that the next playAlert can
     * create a new one. An exception from stop is printed, and the field is then not cleared.
     */
    public final void stopAlert() {
        try {
            if (player == null)
                return;

            player.stop();
            player.close();
            player = null;

        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * Always asks for index 5, whatever seq is passed.
     */
    public final int requestOffLineMsg(int seq) {
        return dataSender.sendReqGetOffLineMsg(5);

    }

    /**
     * Decodes one raw packet, unpacks its body, reads the header string and acts on it. Returns
     * "error" if decoding throws, "warning_cant_parse" if no header was read, and "success" for
     * every header, including ones it does not handle.
     */
    public final String handlePacket(byte[] bytes) {

        byte[] data = null;
        String header = null;
        // Holds two values from the package header: csPackage.seq is stored through setTime and
        // csPackage.flags through setSeq. Later branches read them back as the login timestamp and
        // the push seq.
        SeqListener listener = new SeqListener();

        try {
            // deal sso package. change to CsPackage.
            CsPackage csPackage = MessageClient.decodeCsPackage(bytes);

            if (csPackage == null) {
                data = null;
            } else {
                if (listener != null) {
                    listener.setTime(csPackage.seq);
                    listener.setSeq(csPackage.flags);
                }

                // 按压缩类型取出包体
                data = csPackage.type == 0 ? csPackage.data
                        : csPackage.type == 1 ? ZipUtil
                                .unzip(csPackage.data) : ZipUtil
                                .inflate(csPackage.data);
            }

            // The header string is read from the start of the unpacked body, so unknown
            // compression types fall to inflate before this read.
            header = MessageClient.decodeString(data);

            if ("CSPackage4Sso".equals(header)
                    || "CSPackage".equals(header)) {
                if (data == null) {
                    return "warning_cant_parse";

                }
            }
        } catch (Throwable throwable) {

            return "error";
        }

        if (header == null) {

            return "warning_cant_parse";
        }

        // Each branch below parses data with the MessageClient parser for that header.
        if (header.equals("RespActivateCode")) {
            ActivateCodeListener activateCodeListener = new ActivateCodeListener();
            MessageClient.parseActivateCodeResp(data, activateCodeListener);

        } else if (header.equals("RespCheckActivateCode")) {

            // On success the uin, nickname and packet time are stored in both Session and
            // RmsStore. A login is tried either way, and only a failed login send is reported
            // through statusListener.
            boolean success;
            String nickname;
            UserInfo userInfo = new UserInfo();

            success = MessageClient.parseCheckActivateCodeResp(data, userInfo);

            long uin = userInfo.getUin();

            nickname = userInfo.getNickname();

            long timestamp = listener.getTime();

            if (success) {
                Session.getInstance().setUin(uin);
                Session.getInstance().setNickname(nickname);
                Session.getInstance().setLoginTime(timestamp);

                RmsStore.saveLogin(uin, nickname, timestamp);
            }

            if (!sendLogin()) {
                statusListener.onActivateFailed();
            }

        } else if (header.equals("RespLogin")) {

            int status;

            LoginListener loginListener = new LoginListener();

            status = MessageClient.parseLoginResp(data, loginListener);

            String message = loginListener.getMessage();

            // Statuses 0 to 3 are passed to callback; any other status is ignored. callback must
            // have been set before a login reply arrives.
            switch (status) {
            case 0:
                loggedIn = true;
                callback.onResponse(status);
                break;
            case 1:
                callback.onResponse(status);
                break;
            // Case 3 falls through on purpose: it sets loggedIn and then also stores updateUrl as
            // case 2 does.
            case 3:
                loggedIn = true;
            case 2:
                updateUrl = message;
                callback.onResponse(status);
                break;

            default:
                break;
            }

            // The server gives the report interval in seconds. For example, 60 becomes a period of
            // 60000 ms.
            long interval = loginListener.getInterval();
            long duration = interval * 1000L;
            // Any earlier report timer is cancelled on every login reply, so at most one timer
            // runs, and only a status 0 reply starts a new one.
            if (loginTimer != null) {
                loginTimer.cancel();
            }

            if (status == 0) {
                loginTimer = new Timer();

                // Delay 0: the first report task runs right after login, then repeats every
                // duration milliseconds.
                loginTimer.schedule(new ReportTimerTask(this), 0, duration);

                getInstance().requestOffLineMsg(5);
            }

        } else if (header.equals("RespMIDMatch")) {

            ItemList resultList = new ItemList();

            MessageClient.parseMidMatchResp(data, resultList);

            // Each RespMIDMatch reply counts as one batch toward pendingBatches.
            collectResults(resultList.getItems());

        } else if (header.equals("RespClientMsg")) {

            MessageClient.parseClientMsgResp(data);

        } else if (header.equals("SvrMsg")) {

            // The push is decoded as a JCE structure named "SvrMsg". Decode errors are printed,
            // and the code then continues with whatever object it has.
            PushState pushState = new PushState();
            JceCodec decoder = MessageClient.newCodec();
            try {
                decoder.decode(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ServerMessage svrMsg = new ServerMessage();
            try {
                svrMsg = (ServerMessage) decoder.getByName(svrMsg, "SvrMsg");
            } catch (WrappedException e) {
                e.printStackTrace();
            }

            if (pushState != null) {

                pushState.setFromUin(svrMsg.body.fromUin);

                pushState.setMsgInfo(svrMsg.body);

                // kind 1 marks that the sender asked for a receipt.
                pushState.setReceiptWanted(svrMsg.kind == 1);

            }

            // The seq passed on is the package flags value that was stored through listener.setSeq
            // above.
            handleMessage(listener.getSeq(), pushState.getMsgInfo(), pushState
                    .getFromUin(), pushState.isReceiptWanted());

        } else if (header.equals("RespHello")) {
            System.out.println("receive heart message");
        } else if (header.equals("RespLongActivateCode")) {

            boolean state;
            LongActivateCodeListener longActivateCodeListener = new LongActivateCodeListener();
            state = MessageClient.parseLongActivateCodeResp(data,
                    longActivateCodeListener);

            String activateCode = longActivateCodeListener.getCode();

            String number = longActivateCodeListener.getNumber();

            if (state) {
                new Thread(new ActivateCodeTask(
                        NetworkManager.this, number, activateCode)).start();
            }

        }
        else if (header.equals("PushID")) {
            // The new identity is adopted only after the acknowledgement has been sent, and only
            // when it has a nonzero uin and a non-null nickname. The login then follows with
            // whatever uin Session holds.
            IdNamePair idname = new IdNamePair();

            JceCodec decoder = MessageClient.newCodec();
            try {
                decoder.decode(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

            PushId push = new PushId();
            try {
                push = (PushId) decoder.getByName(push, "PushID");
            } catch (WrappedException e) {
                e.printStackTrace();
            }

            if (idname != null) {

                idname.setId(push.identity.uin);
                idname.setName(push.nickname);

            }

            int seq = listener.getSeq();
            long uin = idname.getId();
            long time = listener.getTime();
            long id = -1;
            String nickname = idname.getName();

            // The acknowledgement echoes the seq value the listener got from the package flags.
            id = dataSender.sendRespPushId(seq);

            if (id > 0) {

                if (uin != 0 && nickname != null) {

                    Session.getInstance().setUin(uin);
                    Session.getInstance().setNickname(nickname);
                    Session.getInstance().setLoginTime(time);
                    
                    RmsStore.saveLogin(uin, nickname, time);
                }
                sendLogin();

            }

        } else if (header.equals("RespSetInfo")) {
            MessageClient.parseSetInfoResp(data);
        } else if (header.equals("RespGetOffLineMsg")) {

            System.out.println("GetOffLineMsg resp-->");
            // The count is read twice from the same listener, so both printed lines show the same
            // number.
            OffLineMsgListener offLineMsgListener = new OffLineMsgListener();
            boolean state = MessageClient.parseOffLineMsgResp(data,
                    offLineMsgListener);
            int count = offLineMsgListener.getCount();
            System.out.println("get offLine msgNum for once -->" + count);

            count = offLineMsgListener.getCount();
            System.out.println("Left OffLine msgNum--->" + count);

            // When the reply parsed and still reports messages, DelayedCallThread is started with
            // this object.
            if (state) {
                if (offLineMsgListener.getCount() > 0) {
                    Thread t = new DelayedCallThread(this);
                    t.start();
                }
            }
        }
        else if (header.equals("KeyError")) {
            // KeyError ； 转到 激活界面
            Session.getInstance().setUin(0);
            Session.getInstance().setNickname("");
            Session.getInstance().setLoginTime(0);

            RmsStore.deleteStore("rmslogin");
            AppController.getInstance().mainCanvas.show(new ActivateScreen(),
                    false);

        }

        return "success";
    }

    /**
     * Any end, stop, device-loss or error event closes the player that sent it. Other events, such
     * as STARTED, are ignored.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        boolean closeNow = false;

        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            closeNow = true;
        } else
            if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                closeNow = true;
            } else
                if (event.equals(PlayerListener.ERROR)) {
                    closeNow = true;
                } else
                    if (event.equals(PlayerListener.STOPPED)) {
                        closeNow = true;
                    }

        if (closeNow) {
            try {
                // Closes the player that sent the event; this.player is dropped only when it is
                // that player, so a newer alert keeps playing.
                player.close();
                if (this.player == player)
                    this.player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static accessor for the data sender, for code outside the instance.
     */
    static DataSender getDataSender(NetworkManager manager) {
        return manager.dataSender;
    }
}
