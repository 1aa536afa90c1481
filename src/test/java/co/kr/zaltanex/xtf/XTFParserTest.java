/*
 * Checks XTFParser.parse against a small sample file from the test resources. A whole file gives
 * its song number, title, singer, lyric lines with syllables and times, an end time and timed
 * events. A file cut short, or a stream that fails partway, is refused with an XTFException
 * carrying the expected error code. Each test builds a fresh stream over the same bytes, so no
 * test depends on another.
 */
package co.kr.zaltanex.xtf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import co.kr.zaltanex.xtf.Beans.Lyrics;
import co.kr.zaltanex.xtf.Beans.XTFEvent;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;

public class XTFParserTest {

    /**
     * Loads the whole sample into memory, so each test can wrap it in its own stream or make a cut
     * or patched copy of it.
     */
    private static byte[] tinyFile() throws Exception {
        try (InputStream in = XTFParserTest.class.getResourceAsStream("/xtf/tiny.xtf")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void readsTitleSingerLinesAndEvents() throws Exception {
        XTF xtf = XTFParser.parse(new ByteArrayInputStream(tinyFile()));

        assertEquals("1", xtf.getSongNumber());
        assertEquals("Title", xtf.getSongInfo().getTitle()[0]);
        assertEquals("S", xtf.getSongInfo().getSinger());
        assertEquals(2, xtf.getLineCount());
        Lyrics first = xtf.getLyricLine(0);
        assertEquals("ab cd", first.getGASA());
        assertArrayEquals(new String[]{"ab", "cd"}, first.getSyllables());
        assertEquals(2000, first.getStartTime());
        assertEquals(3000, first.getEndTime());
        assertEquals("ef", xtf.getLyricLine(1).getGASA());
        assertEquals(4500, xtf.getEndTime());
        // The fourth parsed event is read back through an XTFEvent built from its JSON object, and
        // its own start and end times are checked.
        XTFEvent lastWord = new XTFEvent(xtf.getEvents().getJSONObject(3));
        assertEquals(3500, lastWord.getStartTime());
        assertEquals(4000, lastWord.getEndTime());
    }

    @Test
    public void aTruncatedFileIsRefused() throws Exception {
        byte[] file = tinyFile();
        try {
            // Only the first 30 bytes are kept, so the stream ends inside the file's data block;
            // the parser must report code 110.
            XTFParser.parse(new ByteArrayInputStream(Arrays.copyOf(file, 30)));
            fail("a file cut inside its data block parsed");
        } catch (XTFException e) {
            assertEquals(110, e.getErrorCode());
        }
    }

    @Test
    public void extraTranslationLinesAreSkipped() throws Exception {
        byte[] file = tinyFile();
        byte[] hangul = "#HANGUL\r\nx\r\ny\r\nz\r\n".getBytes("UTF-8");
        // The test treats byte 8 as the unsigned length of the block that starts at offset 12. So
        // end is the first byte after that block, and & 0xff keeps a length above 127 from turning
        // negative.
        int end = 12 + (file[8] & 0xff);
        byte[] longer = new byte[file.length + hangul.length];
        System.arraycopy(file, 0, longer, 0, end);
        System.arraycopy(hangul, 0, longer, end, hangul.length);
        System.arraycopy(file, end, longer, end + hangul.length, file.length - end);
        // The 18-byte translation block now sits at the end of that block, and the length byte is
        // raised by 18 so the parser reads it as part of the block.
        longer[8] = (byte) (file[8] + hangul.length);

        XTF xtf = XTFParser.parse(new ByteArrayInputStream(longer));

        // Three translation lines meet two lyric lines: the first two are paired with them in
        // order, and the third leaves the line count at 2.
        assertEquals(2, xtf.getLineCount());
        assertEquals("x", xtf.getLyricLine(0).getGASA2());
        assertEquals("y", xtf.getLyricLine(1).getGASA2());
    }

    @Test
    public void aReadFailureInsideTheFileIsRefused() throws Exception {
        // the storage fails once the header and data blocks have been read
        InputStream failing = new FilterInputStream(new ByteArrayInputStream(tinyFile())) {
            private int read;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Counts bytes as they are handed out; once 30 have passed, every later call
                // throws. A read that returns -1 adds nothing to the count.
                if (read >= 30) {
                    throw new IOException("read failed");
                }
                int n = super.read(b, off, len);
                read += Math.max(n, 0);
                return n;
            }
        };
        try {
            XTFParser.parse(failing);
            fail("a file whose reading failed parsed");
        } catch (XTFException e) {
            assertEquals(XTFException.MANAGER_FILE_ERROR, e.getErrorCode());
        }
    }
}
