/*
 * Extends a lyrics entry with pixel measurements for drawing. After setDrawValues or
 * setDrawValues2 runs with a Paint, width and width2 hold the measured widths of the two lyric
 * lines. The two arrays then hold each syllable's width and its left x offset within the first
 * line. The arrays are sized by the syllable count, so they are null until one of those calls
 * runs.
 */
package zaltanex.zillersong.mobile.activity.Data;

import android.graphics.Paint;

import co.kr.zaltanex.xtf.Beans.Lyrics;

public class DrawableLyrics extends Lyrics {

    public float width;
    public float width2;
    public float asWordWidth[];
    public float asWordXPositions[];

    public DrawableLyrics(int index, String gasa, String gasa2, String[] syllables, boolean flag) {
        super(index, gasa, gasa2, syllables, flag);
    }

    public DrawableLyrics(Lyrics lyrics) {
        super(lyrics);
    }


    /**
     * Walks the syllables in order while moving a character cursor through the first line. Each
     * syllable starts at the running x, and any spaces right after it add one space width before
     * the next syllable. For syllables "a","b" in the line "a b": x[0]=0 and
     * x[1]=width(a)+width(space). Returns false when the summed widths differ from the measured
     * line width, for example when the syllables do not spell out the line exactly.
     */
    public boolean setDrawValues(Paint textPaint) {
        boolean result = true;
        width = textPaint.measureText(getGASA());
        if (getGASA2() != null) {
            width2 = textPaint.measureText(getGASA2());
        }
        asWordWidth = new float[getSyllables().length];
        asWordXPositions = new float[getSyllables().length];
        float curXPos = 0;

        char charGasa[] = getGASA().toCharArray();
        int charGasaPos = 0;

        for (int i = 0; i < asWordWidth.length; i++) {
            asWordWidth[i] = textPaint.measureText(getSyllables()[i]);
            asWordXPositions[i] = curXPos;
            // The cursor advances by the syllable's char count, so the syllables must match the
            // line's characters in order for the space check to land on real gaps.
            charGasaPos += getSyllables()[i].toCharArray().length;
            // 음절 뒤에 이어지는 공백 폭을 다음 음절 위치에 더함
            while (charGasaPos < charGasa.length && charGasa[charGasaPos] == ' ') {
                curXPos += textPaint.measureText(new String(" "));
                charGasaPos++;
            }
            curXPos += asWordWidth[i];
        }
        if (width != curXPos) {
            result = false;
        }
        return result;
    }


    /**
     * Runs the same steps as setDrawValues, so the same Paint and lyrics give the same fields and
     * result.
     */
    public boolean setDrawValues2(Paint textPaint) {
        boolean result = true;
        width = textPaint.measureText(getGASA());
        if (getGASA2() != null) {
            width2 = textPaint.measureText(getGASA2());
        }
        asWordWidth = new float[getSyllables().length];
        asWordXPositions = new float[getSyllables().length];
        float curXPos = 0;

        char charGasa[] = getGASA().toCharArray();
        int charGasaPos = 0;

        for (int i = 0; i < asWordWidth.length; i++) {
            asWordWidth[i] = textPaint.measureText(getSyllables()[i]);
            asWordXPositions[i] = curXPos;
            charGasaPos += getSyllables()[i].toCharArray().length;
            // 음절 뒤에 이어지는 공백 폭을 다음 음절 위치에 더함
            while (charGasaPos < charGasa.length && charGasa[charGasaPos] == ' ') {
                curXPos += textPaint.measureText(new String(" "));
                charGasaPos++;
            }
            curXPos += asWordWidth[i];
        }
        if (width != curXPos) {
            result = false;
        }
        return result;
    }
}
