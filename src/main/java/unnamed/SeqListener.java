package unnamed;

/**
 * Holder for a packet sequence number (index) and time (offset), both zero until set.
 */
public final class SeqListener {

    private int index;
    private long offset;

    public SeqListener() {
    }

    public final int getSeq() {
        return this.index;
    }

    public final void setSeq(int mi) {
        this.index = mi;
    }

    public final long getTime() {
        return this.offset;
    }

    public final void setTime(long dx) {
        this.offset = dx;
    }

}
