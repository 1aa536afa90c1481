/*
 * Reads an XTF stream in a fixed order: an 8-byte version string, two 2-byte sizes, then a data
 * block and an event block of those sizes. The data block is split on empty lines into header,
 * title and credit sections followed by lyric sections, and each lyric line becomes a Lyrics
 * object through getLyrics. The event block is then walked in 5-byte records that give times to
 * the syllables of each lyric line in turn. All steps share static fields holding the XTF under
 * construction, so parseXTFData must run before processXTFEvent, and each parse call starts a new
 * XTF.
 */
package co.kr.zaltanex.xtf;

import co.kr.zaltanex.xtf.Beans.Lyrics;
import co.kr.zaltanex.xtf.Beans.XTFEvent;
import co.kr.zaltanex.xtf.Utils.ByteUtils;
import co.kr.zaltanex.xtf.Utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;

public class XTFParser {
 
	private static final String LOG_TAG = "XTF_PARSER";
	
	/**
	 * The XTF built by the current parse call; every helper reads and writes it, and parse returns
	 * it.
	 */
	private static XTF mXtf;  
	/**
	 * Raw sections of the data block, held only while a parse runs; parse clears them in its
	 * finally block.
	 */
	private static byte[] headerBytes;
	private static byte[] titleBytes;
	private static byte[] creditBytes;
	
	private static final byte[] LINE_DIVIDER = { 0x0D, 0x0A }; // 13 : 10
	/**
	 * Two CR LF pairs, that is an empty line, which separates the sections of the data block.
	 */
	private static final byte[] DATA_DIVIDER = { 0x0D, 0x0A, 0x0D, 0x0A }; // 13 : 10 : 13 : 10
	
	/**
	 * Syllable count from getLyrics; it is only added to across calls and is logged once the lyric
	 * sections are parsed.
	 */
	private static int charCnt = 0;
	
	public static XTF parse(InputStream is) throws XTFException {
		mXtf = new XTF();
		try {

			// An empty stream is treated like a missing one: available() of zero or less is
			// rejected along with null.
			if( is == null || is.available() <= 0 ) {
				throw new XTFException(XTFException.MANAGER_STREAM_IS_NULL_ON_CREATING_MANAGER);
			}

			Log.i(LOG_TAG, "ReadXTF Start !!!");

			// header
			byte[] header = new byte[8];
			if( ByteUtils.readFully(is, header, 0, header.length) != header.length ) {
				Log.E(LOG_TAG, "ReadXTF Error : Header ID");
				throw new XTFException(XTFException.PARSING_WRONG_FILE_VERSION);
			}
			mXtf.setVersion(new String(header));

			// data & event size
			byte[] num = new byte[2];
			if( ByteUtils.readFully(is, num, 0, num.length) != num.length ) {
				Log.E(LOG_TAG, "ReadXTF Error : Header Data Size");
				throw new XTFException(XTFException.PARSING_WRONG_FILE_DATA_SIZE);
			}
			// A size that decodes to a negative short is rejected before it is used to allocate an
			// array.
			mXtf.setDataSize(ByteUtils.getShort(num, 0));
			if( mXtf.getDataSize() < 0 ) {
				Log.E(LOG_TAG, "ReadXTF Error : Header Data Size");
				throw new XTFException(XTFException.PARSING_WRONG_FILE_DATA_SIZE);
			}

			if( ByteUtils.readFully(is, num, 0, num.length) != num.length ) {
				Log.E(LOG_TAG, "ReadXTF Error : Header Event Size");
				throw new XTFException(XTFException.PARSING_WRONG_FILE_EVENT_SIZE);
			}
			mXtf.setEventSize(ByteUtils.getShort(num, 0));
			if( mXtf.getEventSize() < 0 ) {
				Log.E(LOG_TAG, "ReadXTF Error : Header Event Size");
				throw new XTFException(XTFException.PARSING_WRONG_FILE_EVENT_SIZE);
			}

			Log.i(LOG_TAG, "XTF version : "+mXtf.getVersion());
			Log.i(LOG_TAG, "isJapanSong : " + mXtf.isJapanSong());
			Log.i(LOG_TAG, "data size : " + mXtf.getDataSize());
			Log.i(LOG_TAG, "event size : " + mXtf.getEventSize());

			// Data
			byte[] data = new byte[mXtf.getDataSize()];
			if( ByteUtils.readFully(is, data, 0, data.length) != data.length ) {
				Log.E(LOG_TAG, "ReadXTF Error (Normal) : Data");
				throw new XTFException(XTFException.PARSING_WRONG_DATA);
			}

			// parse data
			parseXTFData(data);

			// Event
			byte[] event = new byte[mXtf.getEventSize()];
			if( ByteUtils.readFully(is, event, 0, event.length) != event.length ) {
				Log.E(LOG_TAG, "ReadXTF Error : Event");
				throw new XTFException(XTFException.PARSING_WRONG_EVENT);
			}

			// process Event
			processXTFEvent(event);

		} catch (IOException e) {
			// An I/O failure is reported like the other read errors, not as a partly filled XTF.
			e.printStackTrace();
			throw new XTFException(XTFException.MANAGER_FILE_ERROR, e.getMessage());
		} finally {
			// Runs on success and failure alike, so the section buffers are dropped and the
			// caller's stream is closed in every case.
			headerBytes = null;
			titleBytes = null;
			creditBytes = null;
			
			if( is != null ) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return mXtf;
	}
	
	/**
	 * For a Japanese song each byte is followed by a zero byte, so CR LF becomes 0D 00 0A 00, the
	 * way CR and LF appear in UTF-16LE text.
	 */
	private static byte[] getPattern(byte[] pattern) {
		if( !mXtf.isJapanSong() ) return pattern;
		
		byte[] newPattern = new byte[pattern.length * 2];
		for(int i=0, j=0 ; i < pattern.length ; i++) {
			newPattern[j++] = pattern[i];
			newPattern[j++] = 0x0;
		}
		
		return newPattern;
	}
	
	/**
	 * Splits data at each occurrence of pat and drops empty pieces; for example "A", CR LF, CR LF,
	 * "B" split on CR LF gives only "A" and "B", since the empty piece between the two dividers is
	 * skipped. Bytes after the last divider form the last piece.
	 */
	private static ArrayList<byte[]> splitBytes(byte[] data, byte[] pat) throws XTFException {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		int index = 0;
		int lastindex = index;
		while((index = indexOf(data, getPattern(pat), index)) != -1) {
			byte[] temp = ByteUtils.copyOfRange(data, lastindex, index);
			// The search resumes after the divider, so a divider's bytes are never reused in the
			// next match.
			lastindex = index + getPattern(pat).length;
			index = lastindex;
			if( temp.length > 0 ) list.add(temp);
		}
		if( lastindex < data.length ) {
			list.add(ByteUtils.copyOfRange(data, lastindex, data.length));
		}
		
		return list;
	}
 
	/**
	 * Returns index of pattern within data
	 * @param data data to search through
	 * @param pattern desired pattern
	 * @param startIndex offset within data
	 * @return index of pattern within data, or -1
	 */
	public static int indexOf(byte[] data, byte[] pattern, int startIndex) {
	    // Knuth-Morris-Pratt search: on a mismatch j falls back through the failure table instead
	    // of rescanning data, so each data byte is visited once.
	    int[] failure = computeFailure(pattern);
 
	    int j = 0;
	    if( data.length == 0 ) return -1;
 
	    for (int i = startIndex; i < data.length; i++) {
	        while (j > 0 && pattern[j] != data[i]) {
	            j = failure[j - 1];
	        }
	        if (pattern[j] == data[i]) { j++; }
	        if (j == pattern.length) {
	            return i - pattern.length + 1;
	        }
	    }
	    return -1;
	}
 
	/**
	 * Computes the failure function using a boot-strapping process,
	 * where the pattern is matched against itself.
	 */
	private static int[] computeFailure(byte[] pattern) {
	    // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
	    // suffix; for 0D 0A 0D 0A the table is 0, 0, 1, 2.
	    int[] failure = new int[pattern.length];
 
	    int j = 0;
	    for (int i = 1; i < pattern.length; i++) {
	        while (j > 0 && pattern[j] != pattern[i]) {
	            j = failure[j - 1];
	        }
	        if (pattern[j] == pattern[i]) {
	            j++;
	        }
	        failure[i] = j;
	    }
 
	    return failure;
	}
	
	private static void parseXTFData(byte[] data) throws XTFException {
		ArrayList<byte[]> list = splitBytes(data, DATA_DIVIDER);
		// The first three sections are header, title and credits; any later sections hold lyrics.
		if( list.size() < 3 ) {
			throw new XTFException(XTFException.PARSING_HEAD_IS_NULL);
		}
		headerBytes = list.get(0);
		titleBytes = list.get(1);
		creditBytes = list.get(2);
		
		if( headerBytes == null ) {
			throw new XTFException(XTFException.PARSING_HEAD_IS_NULL);
		}
		if( titleBytes == null ) {
			throw new XTFException(XTFException.PARSING_NECK_IS_NULL);
		}
		if( creditBytes == null ) {
			throw new XTFException(XTFException.PARSING_CHEST_IS_NULL);
		}
		
		// process header
		ArrayList<byte[]> headers = splitBytes(headerBytes, LINE_DIVIDER);
		if( headers.isEmpty() ) {
			throw new XTFException(XTFException.PARSING_HEAD_IS_NULL);
		}
		try {
			// With three or more header lines the first two give song number and group, and a
			// fourth line, if present, gives EQ; with one or two lines only the song number is
			// taken.
			if( headers.size() > 2 ) {
				mXtf.setSongNumber(headers.get(0));
				mXtf.setGroup(headers.get(1));
				if( headers.size() > 3 ) {
					mXtf.setEQ(headers.get(3));
				}
				
			} else {
				mXtf.setSongNumber(headers.get(0));
			}
			
			mXtf.setTitle(titleBytes);
			
			ArrayList<byte[]> credits = splitBytes(creditBytes, LINE_DIVIDER);
			if( credits.size() < 2 ) {
				throw new XTFException(XTFException.PARSING_CHEST_IS_NULL);
			}
			// Three or more credit lines are composer, writer and singer; exactly two are writer
			// and singer, with no composer.
			if( credits.size() > 2 ) {
				mXtf.setComposer(credits.get(0));
		        mXtf.setWriter(credits.get(1));
		        mXtf.setSinger(credits.get(2));
			} else {
		        mXtf.setWriter(credits.get(0));
		        mXtf.setSinger(credits.get(1));
			}
	
			int lyricsIndex = 0;
			boolean bHANGUL = false;
			String line;
			// Lines are decoded with the XTF's encoding and numbered from zero, empty lines
			// skipped. A "#HANGUL" line restarts the numbering, so the lines after it become
			// second text for the lines already stored at the same index; a line with no stored
			// match is dropped.
			for(int i=3 ; i< list.size() ; i++) {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(
							new ByteArrayInputStream(list.get(i)), mXtf.getEncording()));
					
					while ((line = br.readLine()) != null) {
						if( line.length() == 0 ) continue;
						
						if( line.startsWith("#HANGUL") ) {
							lyricsIndex = 0;
							bHANGUL = true;
							continue;
						}
						if( !bHANGUL ) {
							mXtf.setLyricLine(lyricsIndex, getLyrics(lyricsIndex, line));
						} else {
							Lyrics lyrics = mXtf.getLyricLine(lyricsIndex);
							if( lyrics != null ) {
								lyrics.setGasa2(line);
								mXtf.setLyricLine(lyricsIndex, lyrics);
							}
						}
						lyricsIndex++;
						Log.v(LOG_TAG, lyricsIndex+" : "+line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new XTFException(XTFException.UNSUPPORTED_ENCORDING);
		}
		
		Log.i(LOG_TAG, "char count : "+charCnt);
		
	}
	
	/**
	 * Splits a lyric line into syllables. Each character above 0xFF is its own syllable; runs of
	 * other characters end at a space, '_', '(', ')' or '@'. A '*' joins the next wide character
	 * to the previous syllable, and '@' sets the cancel flag. The display text keeps all but '@',
	 * '*', '_', '(' and ')'. Example: "가*나 ab" gives syllables "가나" and "ab", display text "가나
	 * ab".
	 */
	public static Lyrics getLyrics(int lyricsIndex, String value) {
		ArrayList<String> lyricsList = new ArrayList<String>();
		
		StringBuffer sb = new StringBuffer(48);
		boolean addHyphen = false;
		boolean bCancel = false;
		int start = 0;
		int end = value.length();
		for(int idx=0 ; idx < end ; idx++) {
			char c = value.charAt(idx);
			if( (c & 0xFF00) > 0 ) {
				charCnt++;
				// Setting start past this character keeps it out of the next run of narrow
				// characters.
				String s = value.substring(idx, (start = idx + 1));
				if( addHyphen ) {
					s = lyricsList.remove(lyricsList.size()-1) + s;
					// A merged syllable was counted twice, so one count is taken back.
					charCnt--;
					addHyphen = false;
				}
				lyricsList.add(s);
				sb.append(c);
			} else {
				switch(c) {
				case '@':
					if( idx > start ) {
						charCnt++;
						String s = value.substring(start, idx);
						lyricsList.add(s);
						start = idx + 1;
					} else if( idx == start) {
						start++;
					}
					bCancel = true;
					break;
				case '*':
					addHyphen = true;
					break;
				case ' ':
					// a space is kept in the text and also ends the current syllable
					sb.append(c);
				// Closes the pending run of narrow characters; when the run is empty, start just
				// steps past the separator.
				case '_':
				case '(':
				case ')':
					if( idx > start ) {
						charCnt++;
						String s = value.substring(start, idx);
						lyricsList.add(s);
						start = idx + 1;
					} else if( idx == start) {
						start++;
					}
					break;
				default:
					sb.append(c);
					break;
				}
			}
		}
		// Characters left after the last separator form the final syllable.
		if( start < value.length() ) {
			charCnt++;
			lyricsList.add(value.substring(start));
		}
		
		String[] lyricsValue = new String[lyricsList.size()];
		lyricsList.toArray(lyricsValue);
		
		return new Lyrics(lyricsIndex, value, sb.toString(), lyricsValue, bCancel);
	}
 
	private static void processXTFEvent(byte[] event) throws XTFException {
		JSONArray events = new JSONArray();
		
		Lyrics lyrics = mXtf.getLyricLine(0);
		if( lyrics == null ) {
			throw new XTFException(XTFException.PARSING_WRONG_EVENT);
		}
		int vocalEvent = lyrics.getVocalType();
		
		int sum = 0;
		int index = 0;
		int lineIndex = 0;
		XTFEvent xtf = null;
 
		for (int i = 0; i + 5 <= event.length; i += 5) {
			Log.v(LOG_TAG, event[i]+" : "+ByteUtils.getInt(event, i + 1));
			switch (event[i]) {
			case XTFEvent.XTF_EVENT_SHOW_SONG_INFO: 
			case XTFEvent.XTF_EVENT_HIDE_SONG_INFO: 
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				break;
			case XTFEvent.XTF_EVENT_START: 
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				mXtf.setVerseTime(ByteUtils.getInt(event, i + 1));
				break;
			case XTFEvent.XTF_EVENT_END: 
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				mXtf.setEndTime(ByteUtils.getInt(event, i + 1));
				break;
			case XTFEvent.XTF_EVENT_COUNT_1:
			case XTFEvent.XTF_EVENT_COUNT_2:
			case XTFEvent.XTF_EVENT_COUNT_3:
			case XTFEvent.XTF_EVENT_COUNT_4:
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				break;
			// vocal event
			case XTFEvent.XTF_EVENT_WOMAN_START: 
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				vocalEvent = Lyrics.VOCAL_WOMAN;
				break;
			case XTFEvent.XTF_EVENT_MAN_START: 
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				vocalEvent = Lyrics.VOCAL_MAN;
				break;
			case XTFEvent.XTF_EVENT_ALL_START: 
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				vocalEvent = Lyrics.VOCAL_ALL;
				break;
			case XTFEvent.XTF_EVENT_WOMAN_END:
			case XTFEvent.XTF_EVENT_MAN_END:
			case XTFEvent.XTF_EVENT_ALL_END:
				events.put(new XTFEvent(event[i], ByteUtils.getInt(event, i + 1)));
				break;
			// word start
			case XTFEvent.XTF_EVENT_EVENT_START:
				// Word start takes the next syllable of the current line and stamps the line's
				// start time only if none is set yet.
				if( lyrics == null || index >= lyrics.getSyllables().length ) {
					throw new XTFException(XTFException.PARSING_WRONG_EVENT);
				}
				xtf = new XTFEvent(XTFEvent.XTF_EVENT_EVENT_LYRIC, ByteUtils.getInt(event, i + 1));
				xtf.setLyric(lyrics.getSyllables()[index], index);
				xtf.setLineNumber(lineIndex);
				if( lyrics.getStartTime() <= 0)
					lyrics.setStartTime(ByteUtils.getInt(event, i + 1));
				index++;
				break;
			// word end
			case XTFEvent.XTF_EVENT_EVENT_END:
				if( xtf == null || lyrics == null ) {
					throw new XTFException(XTFException.PARSING_WRONG_EVENT);
				}
				// Word end completes the pending word; once every syllable of the line has been
				// used, the line gets its end time and vocal type and the next line becomes
				// current. A line with syllables "가나" and "ab" closes after its second word end,
				// when index reaches 2.
				sum++;
				xtf.setEndTime(ByteUtils.getInt(event, i + 1));
				events.put(xtf);
				if( lyrics.getSyllables().length <= index ) {
					lyrics.setEndTime(ByteUtils.getInt(event, i + 1));
					lyrics.setVocalType(vocalEvent);
					mXtf.setLyricLine(lineIndex, lyrics);
					// When getLyricLine returns null here, any later word event throws
					// PARSING_WRONG_EVENT.
					lyrics = mXtf.getLyricLine(++lineIndex);// next lyric
					index = 0;
				}
				break;
			// Event types not listed above are skipped without being recorded.
			default: 
				break;
			}
		}
		mXtf.setEvents(events);
		Log.i(LOG_TAG, "event count : "+sum);
	}
}
