package unnamed;

final class PendingPacket
{
    short index;
    
    byte[] payload;
    
    
    /**
     * The assembler argument is not stored. Only the index and payload are kept.
     */
    public PendingPacket(final PacketAssembler packetAssembler, final short index, final byte[] payload) {
        this.index = index;
        this.payload = payload;
    }
}
