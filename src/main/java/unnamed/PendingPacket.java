package unnamed;

final class PendingPacket
{
    short type;
    
    byte[] payload;
    
    
    /**
     * The assembler argument is not stored. Only the type and payload are kept.
     */
    public PendingPacket(final PacketAssembler packetAssembler, final short type, final byte[] payload) {
        this.type = type;
        this.payload = payload;
    }
}
