package unnamed;

/**
 * Holder for a packet sequence number and time, both zero until set.
 */
public final class SeqListener {

    private int seq;
    private long time;

    public SeqListener() {
    }

    public final int getSeq() {
        return this.seq;
    }

    public final void setSeq(int seq) {
        this.seq = seq;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

}
