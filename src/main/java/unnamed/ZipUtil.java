package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Inflater for gzip (unzip) and zlib (inflate) data: stored, fixed and dynamic Huffman blocks,
 * with the container's checksum verified. Huffman codes are decoded bit by bit from the count of
 * codes per length and the symbols in canonical order.
 */
public final class ZipUtil {
    /**
     * Length codes 257..285 map to LBASE plus LEXT extra bits. Code 265 (index 8) gives 11 or 12;
     * code 285 gives 258 with no extra bits.
     */
    private static final int[] LBASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35,
            43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LEXT = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3,
            4, 4, 4, 4, 5, 5, 5, 5, 0};
    /**
     * Distance codes 0..29 map to DBASE plus DEXT extra bits. Code 4 gives 5 or 6.
     */
    private static final int[] DBASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DEXT = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8,
            9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    /**
     * The order in which a dynamic block stores the lengths of the 19 code-length symbols.
     */
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private byte[] in;
    private int pos;
    /**
     * Bits arrive least significant first; bitCnt counts the unused bits left in bitBuf, always
     * fewer than 8 between calls.
     */
    private int bitBuf;
    private int bitCnt;
    private byte[] out = new byte[1024];
    private int outLen;
    /**
     * Codes per length and symbols sorted by length, then value. The dynamic header's code-length
     * code also uses these two arrays before the block's own code replaces it.
     */
    private int[] lenCount = new int[16];
    private int[] lenSymbol = new int[288];
    private int[] distCount = new int[16];
    private int[] distSymbol = new int[30];

    private ZipUtil(byte[] in, int pos) {
        this.in = in;
        this.pos = pos;
    }

    /** Gzip container (Codec.encodeForType1's output) to the original bytes. */
    public static byte[] unzip(byte[] data) throws IOException {
        if ((data[0] & 255) != 0x1f || (data[1] & 255) != 0x8b || data[2] != 8) {
            throw new IOException("not gzip");
        }
        int flags = data[3];
        // A fixed 10-byte header, then optional fields in this order: extra (2-byte little-endian
        // length), name and comment (zero-terminated), then a 2-byte header CRC.
        int p = 10;
        if ((flags & 4) != 0) {
            p += 2 + ((data[p] & 255) | (data[p + 1] & 255) << 8);
        }
        if ((flags & 8) != 0) {
            while (data[p++] != 0) {
            }
        }
        if ((flags & 16) != 0) {
            while (data[p++] != 0) {
            }
        }
        if ((flags & 2) != 0) {
            p += 2;
        }
        ZipUtil z = new ZipUtil(data, p);
        byte[] result = z.run();
        // The trailer is CRC-32, then the size, both little-endian. The && order reads the CRC
        // first. word starts on the byte after the last deflate bits.
        if (z.word(false) != crc32(result) || z.word(false) != result.length) {
            throw new IOException("gzip check failed");
        }
        return result;
    }

    /** Zlib container (Codec.encodeForType2's output) to the original bytes. */
    public static byte[] inflate(byte[] data) throws IOException {
        int cmf = data[0] & 255;
        int flg = data[1] & 255;
        // Method 8 is deflate; the 16-bit header must be a multiple of 31 (0x78 0x9c gives 30876 =
        // 31 * 996); a preset dictionary is refused.
        if ((cmf & 15) != 8 || (cmf * 256 + flg) % 31 != 0 || (flg & 32) != 0) {
            throw new IOException("not zlib");
        }
        ZipUtil z = new ZipUtil(data, 2);
        byte[] result = z.run();
        // Adler-32 follows the data big-endian.
        if (z.word(true) != adler32(result)) {
            throw new IOException("zlib check failed");
        }
        return result;
    }

    static int crc32(byte[] b) {
        // Reflected CRC-32 starting from all ones. -(c & 1) is all ones only when the low bit is
        // set, so the polynomial is applied only then. Empty input gives 0.
        int c = -1;
        for (int i = 0; i < b.length; i++) {
            c ^= b[i] & 255;
            for (int k = 0; k < 8; k++) {
                c = (c >>> 1) ^ (0xEDB88320 & -(c & 1));
            }
        }
        return ~c;
    }

    static int adler32(byte[] b) {
        int a = 1;
        int s = 0;
        for (int i = 0; i < b.length; i++) {
            // Reducing every byte keeps a and s below 65521, so neither overflows. Empty input
            // gives 1.
            a = (a + (b[i] & 255)) % 65521;
            s = (s + a) % 65521;
        }
        return s << 16 | a;
    }

    private int word(boolean bigEndian) throws EOFException {
        if (pos + 4 > in.length) {
            throw new EOFException();
        }
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v |= (in[pos++] & 255) << (bigEndian ? 24 - 8 * i : 8 * i);
        }
        return v;
    }

    /**
     * n must stay small enough that bitCnt + 8 fits in 32 bits; callers ask for at most 13.
     * bits(0) reads nothing and returns 0.
     */
    private int bits(int n) throws EOFException {
        int v = bitBuf;
        while (bitCnt < n) {
            if (pos >= in.length) {
                throw new EOFException();
            }
            v |= (in[pos++] & 255) << bitCnt;
            bitCnt += 8;
        }
        // The unsigned shift keeps sign bits from entering the buffer.
        bitBuf = v >>> n;
        bitCnt -= n;
        return v & ((1 << n) - 1);
    }

    private void put(int b) {
        if (outLen == out.length) {
            byte[] bigger = new byte[out.length * 2];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
        out[outLen++] = (byte) b;
    }

    private byte[] run() throws IOException {
        int last;
        do {
            // The last-block flag, then a 2-bit block type.
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                // 288 literal/length lengths followed by 30 distance lengths. The fixed code uses
                // 8, 9, 7 and 8 bits by range, and 5 bits for every distance.
                int[] lengths = new int[318];
                for (int i = 0; i < 288; i++) {
                    lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
                }
                for (int i = 288; i < 318; i++) {
                    lengths[i] = 5;
                }
                codes(lengths, 288, 30);
            } else if (type == 2) {
                dynamic();
            } else {
                throw new IOException("bad block type");
            }
        } while (last == 0);
        byte[] result = new byte[outLen];
        System.arraycopy(out, 0, result, 0, outLen);
        return result;
    }

    private void stored() throws IOException {
        // Drop the rest of the current byte; the length words start on a byte boundary.
        bitBuf = 0;
        bitCnt = 0;
        int len = word(false);
        // LEN is in the low half and its one's complement NLEN in the high half. LEN 5 is stored
        // as 05 00 FA FF.
        if ((len & 0xffff) != (~len >>> 16)) {
            throw new IOException("bad stored length");
        }
        len &= 0xffff;
        // The whole block must be present before any byte is copied.
        if (pos + len > in.length) {
            throw new EOFException();
        }
        while (len-- > 0) {
            put(in[pos++]);
        }
    }

    private void dynamic() throws IOException {
        // Counts are stored minus 257, minus 1 and minus 4.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        int[] lengths = new int[318];
        // Lengths not listed stay 0, so those symbols get no code.
        for (int i = 0; i < ncode; i++) {
            lengths[ORDER[i]] = bits(3);
        }
        build(lenCount, lenSymbol, lengths, 0, 19);
        int i = 0;
        while (i < nlen + ndist) {
            int sym = decode(lenCount, lenSymbol);
            if (sym < 16) {
                lengths[i++] = sym;
                continue;
            }
            int len = 0;
            int rep;
            // 16 repeats the previous length 3..6 times, 17 writes 3..10 zeros and 18 writes
            // 11..138 zeros.
            if (sym == 16) {
                if (i == 0) {
                    throw new IOException("repeat with no length");
                }
                len = lengths[i - 1];
                rep = 3 + bits(2);
            } else if (sym == 17) {
                rep = 3 + bits(3);
            } else {
                rep = 11 + bits(7);
            }
            // A run may cross from literal lengths into distance lengths, but may not pass their
            // total.
            if (i + rep > nlen + ndist) {
                throw new IOException("too many lengths");
            }
            while (rep-- > 0) {
                lengths[i++] = len;
            }
        }
        // The distance lengths start at index nlen of the same array.
        codes(lengths, nlen, ndist);
    }

    /** Builds the literal/length and distance codes from lengths, then decodes one block. */
    private void codes(int[] lengths, int nlen, int ndist) throws IOException {
        build(lenCount, lenSymbol, lengths, 0, nlen);
        build(distCount, distSymbol, lengths, nlen, ndist);
        while (true) {
            int sym = decode(lenCount, lenSymbol);
            if (sym < 256) {
                put(sym);
            } else if (sym == 256) {
                return;
            } else {
                sym -= 257;
                // 286 and 287 have a code but stand for no length.
                if (sym >= 29) {
                    throw new IOException("bad length code");
                }
                int len = LBASE[sym] + bits(LEXT[sym]);
                int d = decode(distCount, distSymbol);
                if (d >= 30) {
                    throw new IOException("bad distance code");
                }
                int dist = DBASE[d] + bits(DEXT[d]);
                // No preset dictionary, so a copy may not reach before the first output byte.
                if (dist > outLen) {
                    throw new IOException("distance too far back");
                }
                // Copying byte by byte lets a copy overlap its own output. Distance 1 with length
                // 5 repeats the last byte five times.
                while (len-- > 0) {
                    put(out[outLen - dist]);
                }
            }
        }
    }

    /**
     * Canonical code: the symbols of each length take consecutive codes in value order. Length-0
     * symbols are counted in count[0] but never placed.
     */
    private static void build(int[] count, int[] symbol, int[] lengths, int off, int n) {
        int[] offs = new int[16];
        for (int i = 0; i < 16; i++) {
            count[i] = 0;
        }
        for (int i = 0; i < n; i++) {
            count[lengths[off + i]]++;
        }
        // offs[len] is where the symbols of that length start in symbol.
        for (int len = 1; len < 15; len++) {
            offs[len + 1] = offs[len] + count[len];
        }
        for (int i = 0; i < n; i++) {
            if (lengths[off + i] != 0) {
                symbol[offs[lengths[off + i]]++] = i;
            }
        }
    }

    /**
     * Reads the code one bit at a time, from its most significant bit. With A=1, B=2, C=2 bits, 0
     * gives A, 10 gives B and 11 gives C.
     */
    private int decode(int[] count, int[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            // The same test as code - first < count[len]: the code falls inside this length's
            // range.
            if (code - count[len] < first) {
                return symbol[index + (code - first)];
            }
            index += count[len];
            first = (first + count[len]) << 1;
            code <<= 1;
        }
        // No code of up to 15 bits matched.
        throw new IOException("bad code");
    }
}
