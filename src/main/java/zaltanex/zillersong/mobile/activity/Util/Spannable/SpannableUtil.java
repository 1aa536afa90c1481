/*
 * Builds a SpannableStringBuilder copy of a text and puts styling spans (background and foreground
 * colour, underline, a caller's ClickableSpan, bold, italic and, in one variant, absolute text
 * size) over ranges it finds in one of four ways: case-insensitive search for one string or a list
 * of strings, an inclusive pair of indices, a pair of start and end marker strings, or ready-made
 * KoreanTextMatch results. The overloads that take colour strings parse them with
 * Color.parseColor, or pass -1 when a string is empty, and then delegate to the int-colour
 * overload that does the work. In those overloads -1 means no span of that colour. Every method
 * starts from a fresh builder, treats null or empty text as "", returns the builder even when
 * nothing matches, and keeps no state between calls.
 */
package zaltanex.zillersong.mobile.activity.Util.Spannable;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Iterator;

import zaltanex.zillersong.mobile.activity.Util.Korean.KoreanTextMatch;

/**
 * The overloads share one name and differ only by parameter types, so passing an int start instead
 * of a String, or a list instead of one String, selects a different way of finding ranges; check
 * the argument types when changing a call.
 */
public class SpannableUtil {
    /**
     * Delegates to the searchTextSize overload, so each styled match also gets an AbsoluteSizeSpan
     * of size, with underline, click, bold and italic turned off. A non-empty colour string that
     * Color.parseColor cannot read throws IllegalArgumentException before any builder is made.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String find, int size, boolean top, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text,
                find,
                size,
                top,
                false,
                null,
                false,
                false,
                TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor),
                TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor)
        );
    }

    /**
     * Single-string search that sets only colours; top picks every occurrence, and false picks
     * only the first.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String find, boolean top, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text,
                find,
                top,
                false,
                null,
                false,
                false,
                TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor),
                TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor)
        );
    }

    /**
     * Same as the single-string colour wrapper, but each list entry is searched on its own by the
     * list overload.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, ArrayList<String> lstFind, boolean top, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text,
                lstFind,
                top,
                false,
                null,
                false,
                false,
                TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor),
                TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor)
        );
    }

    /**
     * Converts the colour strings to ints, or to -1 when a string is empty, and hands off to the
     * int-colour search overload below.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String find, boolean top, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text, find, top, underline, clickableSpan, bold, italic, TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor), TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor));
    }

    /**
     * Does the work for single-string search. With top set it collects every non-overlapping,
     * case-insensitive occurrence as a SpannableRange whose end is exclusive and styles each one.
     * Otherwise it styles only the first occurrence. A null or empty find returns the text
     * unstyled.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String find, boolean top, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, int foreColor, int backColor)
    {
        String oTemp = TextUtils.isEmpty(text) ? "" : text;
        SpannableStringBuilder spannables = new SpannableStringBuilder(oTemp);
        if (!TextUtils.isEmpty(find))
        {
            // Matching runs on lowercased copies, and the indices found there are applied to the
            // builder, which holds the text in its original case.
            String temp = oTemp.toLowerCase();
            String find2 = find.toLowerCase();
            if (top)
            {
                // Ranges are collected first and styled in a second pass, so the search never runs
                // against a builder that already has spans.
                ArrayList<SpannableRange> m = new ArrayList<SpannableRange>();

                int currentLength = 0;
                int findLength = find2.length();




                // The loop ends because find is known to be non-empty, so each pass moves
                // currentLength forward. For "banana" and "an": a match at 1 gives [1,3), the
                // search resumes at 3 and gives [3,5), then it resumes at 5, gets -1 and stops.
                while (true)
                {
                    currentLength = temp.indexOf(find2, currentLength);

                    if (currentLength == -1)
                        break;


                    m.add(new SpannableRange(currentLength, currentLength + findLength));


                    // Resuming after the whole match keeps matches from overlapping: "aaaa" with
                    // "aa" gives [0,2) and [2,4), not three ranges.
                    currentLength += findLength;
                }

                for(int i=0; i< m.size(); i++)
                {
                    SpannableRange r = m.get(i);

                    // -1 is the "no colour" value. As an int, opaque white is also -1, so white
                    // passed as an int adds no span here.
                    if (backColor != -1)
                    {
                        // SPAN_INCLUSIVE_INCLUSIVE makes text later inserted at either edge of the
                        // range take on the style too, which matters only if the caller edits the
                        // returned builder.
                        spannables.setSpan(new BackgroundColorSpan(backColor), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (foreColor != -1)
                    {
                        spannables.setSpan(new ForegroundColorSpan(foreColor), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (underline)
                    {
                        spannables.setSpan(new UnderlineSpan(), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // The caller's ClickableSpan object itself is attached to the builder, not a
                    // new span.
                    if (clickableSpan != null)
                    {
                        spannables.setSpan(clickableSpan, r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.ITALIC), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // When bold and italic are both set, a third BOLD_ITALIC span goes on top of
                    // the separate BOLD and ITALIC spans.
                    if (bold && italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            else
            {
                // Without top only the first occurrence counts. end is computed before the
                // not-found check but is used only when loc is valid.
                int loc = temp.indexOf(find2);
                int end = loc + find2.length();

                // With no match the builder goes back unstyled.
                if (loc == -1)
                {
                    // not found
                }
                else
                {
                    if (backColor != -1)
                    {
                        spannables.setSpan(new BackgroundColorSpan(backColor), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (foreColor != -1)
                    {
                        spannables.setSpan(new ForegroundColorSpan(foreColor), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (underline)
                    {
                        spannables.setSpan(new UnderlineSpan(), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (clickableSpan != null)
                    {
                        spannables.setSpan(clickableSpan, loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.ITALIC), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold && italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return spannables;
    }

    /**
     * Colour-only wrapper for the index-range overload; both indices are inclusive.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, int start, int end, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text, start, end, false, null, false, false, TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor), TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor));
    }

    /**
     * Converts the colour strings and passes the flags through to the int-colour index-range
     * overload.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, int start, int end, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text, start, end, underline, clickableSpan, bold, italic, TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor), TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor));
    }

    /**
     * Styles the characters from start through end, both included, so each span covers [start, end
     * + 1). For "hello" with start 1 and end 3 the span is [1,4), "ell".
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, int start, int end, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, int foreColor, int backColor)
    {
        String oTemp = TextUtils.isEmpty(text) ? "" :text;
        SpannableStringBuilder spannables = new SpannableStringBuilder(oTemp);
        int len = oTemp.length();

        // end must be at most the last index, and start must not be negative. For empty text, len
        // - 1 is -1, so any end of 0 or more returns the text unstyled. start greater than end
        // gets past this check, but then setSpan throws and the catch below takes over.
        if (start < 0 || end > (len - 1))
            return spannables;

        // Any exception from setSpan is printed and swallowed. The builder is returned with
        // whatever spans were set before the failure, which is none when the first call throws.
        try
        {
            if (backColor != -1)
            {
                spannables.setSpan(new BackgroundColorSpan(backColor), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (foreColor != -1)
            {
                spannables.setSpan(new ForegroundColorSpan(foreColor), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (underline)
            {
                spannables.setSpan(new UnderlineSpan(), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (clickableSpan != null)
            {
                spannables.setSpan(clickableSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (bold)
            {
                spannables.setSpan(new StyleSpan(Typeface.BOLD), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            }
            if (italic)
            {
                spannables.setSpan(new StyleSpan(Typeface.ITALIC), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            }
            if (bold && italic)
            {
                spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return spannables;
    }

    /**
     * Colour-only wrapper for the marker overload; here start and end are substrings to find, not
     * indices.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String start, String end, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text, start, end, false, null, false, false, TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor), TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor));
    }

    /**
     * Converts the colour strings and passes the flags through to the int-colour marker overload.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String start, String end, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, String strForeColor, String strBackColor)
    {
        return getSpannableStringBuilder(text, start, end, underline, clickableSpan, bold, italic, TextUtils.isEmpty(strForeColor) ? -1 : Color.parseColor(strForeColor), TextUtils.isEmpty(strBackColor) ? -1 : Color.parseColor(strBackColor));
    }

    /**
     * Styles from the first occurrence of the start marker through the end of the next occurrence
     * of the end marker, markers included. Unlike the find overloads, this search is
     * case-sensitive and runs on the original text. For "a[b]c" with "[" and "]": sLoc 1, eLoc 3,
     * span [1,4), "[b]".
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String start, String end, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, int foreColor, int backColor)
    {
        String oTemp = TextUtils.isEmpty(text) ? "" : text;
        SpannableStringBuilder spannables = new SpannableStringBuilder(oTemp);

        // If either marker is null or empty, nothing is searched and the text comes back unstyled.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) return spannables;

        // Only the first start marker counts; if it is absent, the end marker is never searched
        // for.
        int sLoc = oTemp.indexOf(start);

        if (sLoc != -1)
        {
            // The end search starts at sLoc, not after the start marker, so the two may overlap.
            // With the same marker for both, as in "x*y*z" with "*" and "*", eLoc equals sLoc and
            // only [1,2) is styled.
            int eLoc = oTemp.indexOf(end, sLoc);

            if (eLoc != -1)
            {
                try
                {
                    if (backColor != -1)
                    {
                        // eLoc + end.length() makes the span's exclusive end fall just past the
                        // end marker, so the closing marker is styled too.
                        spannables.setSpan(new BackgroundColorSpan(backColor), sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (foreColor != -1)
                    {
                        spannables.setSpan(new ForegroundColorSpan(foreColor), sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (underline)
                    {
                        spannables.setSpan(new UnderlineSpan(), sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (clickableSpan != null)
                    {
                        spannables.setSpan(clickableSpan, sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD), sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    }
                    if (italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.ITALIC), sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    }
                    if (bold && italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), sLoc, eLoc + end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return spannables;
    }


    /**
     * Colour-only entry point for ready-made matches; no underline, click, bold, italic or size
     * spans are possible here.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, Iterable<KoreanTextMatch> results, String foreColor, String backColor)
    {
        return getSpannableStringBuilder(text, results, TextUtils.isEmpty(foreColor) ? -1 : Color.parseColor(foreColor), TextUtils.isEmpty(backColor) ? -1 : Color.parseColor(backColor));
    }

    /**
     * Each match is styled over [index(), index() + length()) with no case handling of its own.
     * Matches are not checked against each other, so overlapping matches each get their own spans.
     * Null results give an unstyled copy. There is no try/catch here, so a match that reaches past
     * the text lets setSpan throw IndexOutOfBoundsException to the caller.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, Iterable<KoreanTextMatch> results, int foreColor, int backColor)
    {
        String oTemp = TextUtils.isEmpty(text) ? "" : text;
        SpannableStringBuilder spannables = new SpannableStringBuilder(oTemp);

        KoreanTextMatch match;

        if (results != null)
        {
            // The iterator is walked once, so results must be an Iterable that yields the same
            // matches it was built with; the order of matches does not change which ranges get
            // styled.
            for(Iterator<KoreanTextMatch> i=results.iterator(); i.hasNext();)
            {
                match = i.next();

                if (backColor != -1)
                {
                    spannables.setSpan(new BackgroundColorSpan(backColor), match.index(), match.index() + match.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (foreColor != -1)
                {
                    spannables.setSpan(new ForegroundColorSpan(foreColor), match.index(), match.index() + match.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        return spannables;
    }

    /**
     * Runs the single-string search once for each list entry against the same builder, so spans
     * from later entries are layered over those from earlier ones where ranges overlap. A null
     * list returns the text unstyled, and a null entry throws NullPointerException when it is
     * lowercased.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, ArrayList<String> lstFind, boolean top, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, int foreColor, int backColor)
    {
        String oTemp = TextUtils.isEmpty(text) ? "" : text;
        SpannableStringBuilder spannables = new SpannableStringBuilder(oTemp);

        if (lstFind != null)
        {
            // Both the text and each find entry are lowercased, so matching ignores case.
            String temp = oTemp.toLowerCase();

            String find;

            // Entries are processed in list order. top applies to every entry: either every
            // occurrence of each entry, or only the first occurrence of each.
            for (int s = 0; lstFind.size() > s; s++)
            {
                find = lstFind.get(s).toLowerCase();

                if (top)
                {
                    ArrayList<SpannableRange> m = new ArrayList<SpannableRange>();

                    int currentLength = 0;
                    int findLength = find.length();




                    while (true)
                    {
                        currentLength = temp.indexOf(find, currentLength);

                        // Unlike the single-string overload, entries are not checked for emptiness
                        // beforehand. indexOf of "" returns the same position every time, so
                        // findLength 0 breaks at once and an empty entry gets no spans in this
                        // branch.
                        if (currentLength == -1 || findLength == 0)
                            break;


                        m.add(new SpannableRange(currentLength, currentLength + findLength));


                        // Advancing by findLength keeps matches of one entry from overlapping, but
                        // matches of different entries may still overlap, since each entry starts
                        // its search at 0.
                        currentLength += findLength;
                    }

                    for(int i=0; i< m.size(); i++)
                    {
                        SpannableRange r = m.get(i);

                        if (backColor != -1)
                        {
                            spannables.setSpan(new BackgroundColorSpan(backColor), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                        if (foreColor != -1)
                        {
                            spannables.setSpan(new ForegroundColorSpan(foreColor), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (underline)
                        {
                            spannables.setSpan(new UnderlineSpan(), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (clickableSpan != null)
                        {
                            spannables.setSpan(clickableSpan, r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (bold)
                        {
                            spannables.setSpan(new StyleSpan(Typeface.BOLD), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (italic)
                        {
                            spannables.setSpan(new StyleSpan(Typeface.ITALIC), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (bold && italic)
                        {
                            spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                else
                {
                    // Only the first occurrence of this entry is styled; other entries are still
                    // searched independently.
                    int loc = temp.indexOf(find);
                    int end = loc + find.length();

                    if (loc == -1)
                    {
                        // not found
                    }
                    else
                    {
                        if (backColor != -1)
                        {
                            spannables.setSpan(new BackgroundColorSpan(backColor), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                        if (foreColor != -1)
                        {
                            spannables.setSpan(new ForegroundColorSpan(foreColor), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (underline)
                        {
                            spannables.setSpan(new UnderlineSpan(), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (clickableSpan != null)
                        {
                            spannables.setSpan(clickableSpan, loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if (bold)
                        {
                            spannables.setSpan(new StyleSpan(Typeface.BOLD), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        }
                        if (italic)
                        {
                            spannables.setSpan(new StyleSpan(Typeface.ITALIC), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        }
                        if (bold && italic)
                        {
                            spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }


                    }
                }
            }
        }
        return spannables;
    }

    /**
     * Same search as the single-string overload, plus an AbsoluteSizeSpan of searchTextSize on
     * each styled match. The one-argument AbsoluteSizeSpan constructor reads the size in pixels,
     * so callers must convert from sp or dp themselves.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String text, String find, int searchTextSize, boolean top, boolean underline, ClickableSpan clickableSpan, boolean bold, boolean italic, int foreColor, int backColor) {
        String oTemp = TextUtils.isEmpty(text) ? "" : text;
        SpannableStringBuilder spannables = new SpannableStringBuilder(oTemp);
        if (!TextUtils.isEmpty(find))
        {
            String temp = oTemp.toLowerCase();
            String find2 = find.toLowerCase();
            // With a non-empty find the top loop always moves forward, as in the single-string
            // overload, so no empty-length check is needed here.
            if (top)
            {
                ArrayList<SpannableRange> m = new ArrayList<SpannableRange>();

                int currentLength = 0;
                int findLength = find2.length();




                while (true)
                {
                    currentLength = temp.indexOf(find2, currentLength);

                    if (currentLength == -1)
                        break;


                    m.add(new SpannableRange(currentLength, currentLength + findLength));


                    currentLength += findLength;
                }

                for(int i=0; i< m.size(); i++)
                {
                    SpannableRange r = m.get(i);

                    // The size span uses SPAN_EXCLUSIVE_INCLUSIVE, unlike the other spans: text
                    // later inserted right before a match does not take the size, but text
                    // inserted right after it does.
                    spannables.setSpan(new AbsoluteSizeSpan(searchTextSize), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    if (backColor != -1)
                    {
                        spannables.setSpan(new BackgroundColorSpan(backColor), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (foreColor != -1)
                    {
                        spannables.setSpan(new ForegroundColorSpan(foreColor), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (underline)
                    {
                        spannables.setSpan(new UnderlineSpan(), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (clickableSpan != null)
                    {
                        spannables.setSpan(clickableSpan, r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.ITALIC), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold && italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), r.getStartIndex(), r.getEndIndex(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            else
            {
                // Without top only the first occurrence gets spans, the size span included.
                int loc = temp.indexOf(find2);
                int end = loc + find2.length();

                if (loc == -1)
                {
                    // not found
                }
                else
                {
                    if (backColor != -1)
                    {
                        spannables.setSpan(new BackgroundColorSpan(backColor), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (foreColor != -1)
                    {
                        spannables.setSpan(new ForegroundColorSpan(foreColor), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (underline)
                    {
                        spannables.setSpan(new UnderlineSpan(), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (clickableSpan != null)
                    {
                        spannables.setSpan(clickableSpan, loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.ITALIC), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (bold && italic)
                    {
                        spannables.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), loc, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // In this branch the size span is added last, while the top branch adds it
                    // first. Each range still ends up with the same set of spans.
                    spannables.setSpan(new AbsoluteSizeSpan(searchTextSize), loc, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        // A null or empty find, or one with no match, returns the text unchanged and unstyled.
        return spannables;
    }
}
