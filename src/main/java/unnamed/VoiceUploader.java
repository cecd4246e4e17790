package unnamed;

/**
 * Sends a voice clip to receivers[0] as PttStreamData fragments: data fragments numbered 0, 1,
 * 2... in the flag, then an empty last fragment (type 1) whose flag is the fragment count, all with
 * the same index (the clip's voice id). PacketAssembler on the peer joins them in that order and
 * puts the AMR header back in front.
 */
public final class VoiceUploader {
    /**
     * For example, 1,030 bytes after the header make fragments of 512, 512 and 6 with flags 0, 1
     * and 2, then the end fragment with flag 3.
     */
    private static final int FRAGMENT_SIZE = 512;
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private MediaCaller caller;
    private String[] receivers;

    public VoiceUploader(MediaCaller caller, String[] receivers) {
        this.caller = caller;
        this.receivers = receivers;
    }

    /**
     * Marks the stored clip sent (0) or failed (NetworkManager.noResult) like a text message.
     */
    public final void upload(byte[] audio) {
        NetworkManager manager = NetworkManager.getInstance();
        // Only receivers[0] gets the clip; it must be a decimal number or parseLong throws.
        long peer = Long.parseLong(receivers[0]);
        int seq = caller.msgSeq;
        // A fresh id per upload: the peer collects a clip's fragments under (sender, id).
        int voiceId = (int) (System.currentTimeMillis() & 0x7fffffff);
        // The header is left out of the fragments because the peer adds it back. Audio without it
        // is sent whole.
        int start = hasAmrHeader(audio) ? AMR_HEADER.length : 0;
        short count = 0;
        boolean sent = true;
        for (int pos = start; pos < audio.length; pos += FRAGMENT_SIZE) {
            int length = Math.min(FRAGMENT_SIZE, audio.length - pos);
            byte[] fragment = new byte[length];
            System.arraycopy(audio, pos, fragment, 0, length);
            // A failed fragment does not stop the rest; any failure marks the whole clip failed.
            if (manager.sendData(peer, seq, voiceId, count, (byte) 0, fragment, 0, length) < 0) {
                sent = false;
            }
            count++;
        }
        // Sent even for an empty clip, whose end flag is then 0.
        if (manager.sendData(peer, seq, voiceId, count, (byte) 1, null, 0, 0) < 0) {
            sent = false;
        }
        ConversationStore.getInstance().updateStatus(seq, sent ? 0 : NetworkManager.noResult);
    }

    private static boolean hasAmrHeader(byte[] audio) {
        if (audio.length < AMR_HEADER.length) {
            return false;
        }
        for (int i = 0; i < AMR_HEADER.length; i++) {
            if (audio[i] != AMR_HEADER[i]) {
                return false;
            }
        }
        return true;
    }
}
