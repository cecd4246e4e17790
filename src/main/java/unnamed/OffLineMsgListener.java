package unnamed;

/**
 * Holds the endSeq of a RespGetOffLineMsg: how many offline messages are still waiting.
 */
final class OffLineMsgListener {
    private int count;

    /**
     * Overwrites the count, so the latest reply wins.
     */
    final void onEndSeq(int endSeq) {
        this.count = endSeq;
    }

    final int getCount() {
        return count;
    }
}
