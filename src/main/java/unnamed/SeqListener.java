package unnamed;

/**
 * Holder for an index and an offset, both zero until set.
 */
public final class SeqListener {

    private int index;
    private long offset;

    public SeqListener() {
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int mi) {
        this.index = mi;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final void setOffset(long dx) {
        this.offset = dx;
    }

}
