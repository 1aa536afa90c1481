package co.kr.zaltanex.xtf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import co.kr.zaltanex.xtf.Beans.Lyrics;
import co.kr.zaltanex.xtf.Beans.XTFEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;

public class XTFParserTest {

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
        XTFEvent lastWord = new XTFEvent(xtf.getEvents().getJSONObject(3));
        assertEquals(3500, lastWord.getStartTime());
        assertEquals(4000, lastWord.getEndTime());
    }

    @Test
    public void aTruncatedFileIsRefused() throws Exception {
        byte[] file = tinyFile();
        try {
            XTFParser.parse(new ByteArrayInputStream(Arrays.copyOf(file, 30)));
            fail("a file cut inside its data block parsed");
        } catch (XTFException e) {
            assertEquals(110, e.getErrorCode());
        }
    }
}
