package unnamed;

/**
 * Turns a key of any length into the 16 bytes the XXTEA encryption uses: the key's MD5 digest.
 */
public final class KeyDeriver {
    private static final int[] SINES = {
            0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
            0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
            0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
            0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
            0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
            0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
            0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
            0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    public static byte[] deriveKey(byte[] raw) {
        // Room for the data, the 0x80 byte and 8 length bytes, in 64-byte blocks: 55 bytes fit in
        // one block, 56 need two, and an empty key takes one.
        int blocks = ((raw.length + 8) >>> 6) + 1;
        byte[] msg = new byte[blocks * 64];
        System.arraycopy(raw, 0, msg, 0, raw.length);
        msg[raw.length] = (byte) 0x80;
        // The bit count goes into the last 8 bytes, least significant byte first.
        long bitLength = (long) raw.length << 3;
        for (int i = 0; i < 8; i++) {
            msg[msg.length - 8 + i] = (byte) (bitLength >>> (8 * i));
        }
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[] x = new int[16];
        for (int block = 0; block < blocks; block++) {
            for (int i = 0; i < 64; i++) {
                // Four shifts in from the top leave each word little-endian: byte i lands in word
                // i/4 at bits 8*(i%4).
                x[i >> 2] = x[i >> 2] >>> 8 | (msg[block * 64 + i] & 255) << 24;
            }
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; i++) {
                int round = i >> 4;
                int f;
                int g;
                if (round == 0) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (round == 1) {
                    f = (d & b) | (~d & c);
                    g = 5 * i + 1;
                } else if (round == 2) {
                    f = b ^ c ^ d;
                    g = 3 * i + 5;
                } else {
                    f = c ^ (b | ~d);
                    g = 7 * i;
                }
                // g & 15 picks the message word for the step: i, 5i+1, 3i+5 or 7i, depending on
                // the round.
                int sum = a + f + SINES[i] + x[g & 15];
                int s = SHIFTS[round * 4 + (i & 3)];
                a = d;
                d = c;
                c = b;
                b += sum << s | sum >>> (32 - s);
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The four state words go out little-endian, h[0] first.
            key[i] = (byte) (h[i >> 2] >>> (8 * (i & 3)));
        }
        return key;
    }
}
