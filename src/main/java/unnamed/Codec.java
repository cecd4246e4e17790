package unnamed;

/**
 * Packet bodies for the CsPackage types: type 1 is a gzip container and type 2 a zlib container,
 * each holding the data as stored (uncompressed) deflate blocks. ZipUtil.unzip and ZipUtil.inflate
 * undo them.
 */
public final class Codec {
    /**
     * Gzip header: deflate method, no flags, zero time, extra flags 0, OS 255.
     */
    private static final byte[] GZIP_HEADER = {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 255};

    public static byte[] encodeForType1(byte[] data) {
        GrowableByteStream out = new GrowableByteStream(data.length + 32);
        out.write(GZIP_HEADER, 0, GZIP_HEADER.length);
        stored(data, out);
        // Gzip trailer: CRC-32 of the data, then its length, both little-endian.
        word(out, ZipUtil.crc32(data), false);
        word(out, data.length, false);
        return out.toByteArray();
    }

    public static byte[] encodeForType2(byte[] data) {
        GrowableByteStream out = new GrowableByteStream(data.length + 16);
        // Zlib header: deflate with a 32K window. 0x7801 = 30721 = 31 * 991, which passes the
        // header check.
        out.write(0x78);
        out.write(0x01);
        stored(data, out);
        // Adler-32 is written big-endian, unlike the gzip trailer.
        word(out, ZipUtil.adler32(data), true);
        return out.toByteArray();
    }

    private static void stored(byte[] data, GrowableByteStream out) {
        int off = 0;
        do {
            // A stored block holds at most 65535 bytes: 150000 bytes give blocks of 65535, 65535
            // and 18930. Empty data still gets one empty final block.
            int len = Math.min(65535, data.length - off);
            // 1 marks the final block; both values mean stored type.
            out.write(off + len == data.length ? 1 : 0);
            // LEN, then its one's complement NLEN, both little-endian: length 5 gives 05 00 FA FF.
            word(out, len | ~len << 16, false);
            out.write(data, off, len);
            off += len;
        } while (off < data.length);
    }

    private static void word(GrowableByteStream out, int v, boolean bigEndian) {
        for (int i = 0; i < 4; i++) {
            out.write(v >> (bigEndian ? 24 - 8 * i : 8 * i));
        }
    }
}
