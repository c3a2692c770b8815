/*
 * Checks KeyedFileReader on res/raw/sample.nsp with a key built by PlayerService's two key-part
 * methods. It covers decoding, the logical length, seeking, and how the key parts depend on their
 * input.
 */
package com.soldanex.soldanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class KeyedFileReaderTest {
    static final String KEY = PlayerService.makeKeyPart("235Kalkja234rlkj") + PlayerService.makeSecondKeyPart("asflkj290asdflkj");
    static final File SAMPLE = new File("res/raw/sample.nsp");

    @Test
    public void theSampleDecryptsToAnOggStreamWithThePlayersKey() throws Exception {
        KeyedFileReader reader = new KeyedFileReader(SAMPLE.getPath(), KEY);
        byte[] head = new byte[4];
        // With the right key the first four readable bytes are the Ogg capture pattern, and the
        // position moves forward by four.
        assertEquals(4, reader.readBytes(head, 0, 4));
        assertEquals("OggS", new String(head, "US-ASCII"));
        assertEquals(4, reader.getPosition());
        reader.close();
    }

    @Test
    public void positionsSkipTheLeadingBlockAndOneHeaderBytePerBlock() throws Exception {
        KeyedFileReader reader = new KeyedFileReader(SAMPLE.getPath(), KEY);
        long raw = SAMPLE.length() - 1024;
        // Worked: a 3072-byte file has raw 2048, ceil(2048/1024)=2, so the length is 2046; raw
        // 2050 gives ceil 3 and length 2047, as a partial last block still loses one header byte.
        assertEquals(raw - (long) Math.ceil(raw / 1024.0), reader.getLength());

        byte[] all = new byte[2100];
        int read = 0;
        // readBytes may return fewer bytes than asked for, so the loop adds up reads until 2100
        // are in.
        while (read < all.length) {
            read += reader.readBytes(all, read, all.length - read);
        }
        // With 1023 readable bytes per block, as the length check implies, positions 2000 to 2049
        // cross the block boundary at 2046, so the seek must map past a header byte.
        reader.seekTo(2000);
        assertEquals(2000, reader.getPosition());
        byte[] again = new byte[50];
        reader.readBytes(again, 0, 50);
        byte[] expected = new byte[50];
        System.arraycopy(all, 2000, expected, 0, 50);
        assertArrayEquals(expected, again);
        reader.close();
    }

    @Test
    public void anEmptyKeyReadsTheFileAsItIs() throws Exception {
        KeyedFileReader reader = new KeyedFileReader(SAMPLE.getPath(), "");
        RandomAccessFile file = new RandomAccessFile(SAMPLE, "r");
        assertEquals(file.length(), reader.getLength());
        reader.seekTo(1030);
        file.seek(1030);
        byte[] plain = new byte[8];
        byte[] direct = new byte[8];
        reader.readBytes(plain, 0, 8);
        file.readFully(direct);
        assertArrayEquals(direct, plain);
        file.close();
        reader.close();
    }

    @Test
    public void keyPartsDependOnlyOnTheKeysLength() {
        // Keys of length 16 and 1 give the same part, ending in signingSalt; lengths 51 and 60
        // give another part without it.
        String shortKey = PlayerService.makeKeyPart("235Kalkja234rlkj");
        assertTrue(shortKey.endsWith(SoldanexActivity.signingSalt));
        assertEquals(shortKey, PlayerService.makeKeyPart("x"));
        String longKey = PlayerService.makeKeyPart(new String(new char[51]).replace('\0', 'a'));
        assertFalse(longKey.contains(SoldanexActivity.signingSalt));
        assertEquals(longKey, PlayerService.makeKeyPart(new String(new char[60]).replace('\0', 'b')));

        assertTrue(PlayerService.makeSecondKeyPart("0123456789").endsWith(SoldanexActivity.signingKey));
        // Ten characters end the second part in signingKey; nine or one give an equal part without
        // it.
        String shortSecond = PlayerService.makeSecondKeyPart("012345678");
        assertFalse(shortSecond.contains(SoldanexActivity.signingKey));
        assertEquals(shortSecond, PlayerService.makeSecondKeyPart("a"));
    }
}
