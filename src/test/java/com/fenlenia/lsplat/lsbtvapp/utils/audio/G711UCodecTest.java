package com.fenlenia.lsplat.lsbtvapp.utils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Talk audio through mu-law: every 16-bit sample comes back within the codec's quantization step,
 * under a sixteenth of the sample plus 16, and with its sign.
 */
public class G711UCodecTest {

    @Test
    public void everySampleComesBackWithinItsStep() {
        short[] pcm = new short[65536];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (i - 32768);
        }
        G711UCodec codec = new G711UCodec();
        byte[] encoded = new byte[pcm.length + 2];
        assertEquals(pcm.length, codec.encode(pcm, pcm.length, encoded, 2));
        short[] decoded = new short[pcm.length];
        assertEquals(pcm.length, codec.decode(decoded, encoded, pcm.length, 2));
        for (int i = 0; i < pcm.length; i++) {
            int error = Math.abs(decoded[i] - pcm[i]);
            assertTrue(pcm[i] + " came back as " + decoded[i], error < Math.abs(pcm[i]) / 16.0 + 16);
            assertTrue(pcm[i] + " changed sign", (long) decoded[i] * pcm[i] >= 0);
        }
    }
}
