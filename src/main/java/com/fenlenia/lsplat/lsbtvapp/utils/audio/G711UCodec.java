package com.fenlenia.lsplat.lsbtvapp.utils.audio;

/**
 * G.711 mu-law tables: 13-bit sample index to 8-bit code, and 8-bit code to 16-bit sample.
 */
public class G711UCodec {

    private static byte[] table13to8 = new byte[8192];
    private static short[] table8to16 = new short[256];

    static {
        int lSeg;
        int i = 1;
        int j = 0;
        // each segment holds 16 steps of width i
        while (i <= 128) {
            // Segment start: i = 1 fills 0..15, i = 2 fills 16..47; index 8191 - k holds the same
            // code with 0x80 set.
            int k = (i << 4) - 16;
            for (int step = 0; step < 16; step++) {
                int code = 0x7F ^ (j + step);
                byte uCode1 = (byte) code;
                byte uCode2 = (byte) (code | 0x80);

                lSeg = k + i;
                while (k < lSeg) {
                    table13to8[k] = uCode1;
                    table13to8[8191 - k] = uCode2;
                    k++;
                }
            }
            i <<= 1;
            j += 16;
        }
        // The loudest samples past the last segment clip to the top codes: 0x00 (already there for
        // 4080..4095) and 0x80 for the negative ones.
        java.util.Arrays.fill(table13to8, 4096, 4112, (byte) 0x80);
        int dSeg2 = 0;
        while (dSeg2 <= 7) {
            int dSeg1 = dSeg2 << 4;
            lSeg = 0;
            while (lSeg < 16) {
                int decoded = (16 + lSeg << dSeg2) - 16 << 3;
                table8to16[dSeg1 ^ 0x7F] = ((short) decoded);
                table8to16[0x80 | dSeg1 ^ 0x7F] = ((short) (65536 - decoded));
                lSeg++;
                dSeg1++;
            }
            dSeg2++;
        }
    }

    public int decode(short[] outData, byte[] inData, int len, int inOffset) {
        for (int i = 0; i < len; ++i) {
            outData[i] = table8to16[inData[inOffset++] & 0xFF];
        }
        return len;
    }

    public int encode(short[] inData, int inLen, byte[] outData, int outOfs) {
        for (int i = 0; i < inLen; ++i) {
            // Keeps the top 13 bits, negatives wrapping to the upper half, e.g. 0 → index 0 →
            // 0x7F, -8 → 8191 → 0xFF.
            outData[outOfs++] = table13to8[inData[i] >> 3 & 0x1FFF];
        }
        return inLen;
    }

}
