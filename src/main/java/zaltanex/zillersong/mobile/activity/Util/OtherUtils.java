package zaltanex.zillersong.mobile.activity.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import zaltanex.zillersong.mobile.activity.Fragment.BottomMenuFragment;
import zaltanex.zillersong.mobile.activity.Fragment.BottomSheetCallback;

/**
 * Static helpers shared by the screens: password hashing, screen sizes, the saved recordings'
 * files and names, key display, view rounding and the song menu.
 */
public class OtherUtils {

    /**
     * Key names in semitone order, C = 0. A transposed key is written with sharps.
     */
    private static final String[] KEYS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * The semitone of each letter C, D, E, F, G, A, B.
     */
    private static final int[] NOTES = {0, 2, 4, 5, 7, 9, 11};

    /**
     * Recording file names start with this time stamp: yyyyMMddHHmmss_pro_title_singer.m4a.
     */
    private static final String STAMP = "yyyyMMddHHmmss";

    /**
     * The lower-case hex SHA-256 of the UTF-8 text; passwords are sent to the server only in
     * this form.
     */
    public static String setSHA256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status bar height in pixels, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The names of the files (not folders) in dirPath, sorted; null when dirPath is no folder.
     */
    public static List<String> FileList(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null)
            return null;

        List<String> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile())
                list.add(file.getName());
        }
        Collections.sort(list);
        return list;
    }

    /**
     * A name made by makeRecFileName back to "song" (title), "singer", "date" (yyyy.MM.dd) and
     * "time" (HH:mm); "Type" is the extension. Any other name is shown whole as the song.
     */
    public static HashMap<String, String> parseFileName(String fileName) {
        HashMap<String, String> map = new HashMap<>();
        int dot = fileName.lastIndexOf('.');
        String base = dot < 0 ? fileName : fileName.substring(0, dot);
        map.put("Type", dot < 0 ? "" : fileName.substring(dot + 1));

        String[] parts = base.split("_", -1);
        if (parts.length == 4 && parts[0].matches("\\d{14}")) {
            String s = parts[0];
            map.put("date", s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8));
            map.put("time", s.substring(8, 10) + ":" + s.substring(10, 12));
            map.put("song", parts[2].replace('+', ' '));
            map.put("singer", parts[3].replace('+', ' '));
        } else {
            map.put("song", base);
            map.put("singer", "");
            map.put("date", "");
            map.put("time", "");
        }
        return map;
    }

    /**
     * Milliseconds as "mm:ss".
     */
    public static String makeTimeString(int ms) {
        int sec = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /**
     * The file name a mixed recording is saved under (see parseFileName). The name goes into an
     * FFmpeg command line, so each run of spaces, quotes, "_" and characters a file name can't hold
     * becomes one "+".
     */
    public static String makeRecFileName(String title, String singer, String pro) {
        return new SimpleDateFormat(STAMP, Locale.US).format(new Date()) + "_" + namePart(pro) + "_"
                + namePart(title) + "_" + namePart(singer) + ".m4a";
    }

    private static String namePart(String text) {
        return String.valueOf(text).replaceAll("[\\s_/\\\\:*?\"'<>|]+", "+");
    }

    /**
     * Copies src over dst.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * The original key moved by pitch semitones, e.g. ("Am", 2) gives "Bm". A key that does not
     * start with a note letter is returned as it is.
     */
    public static String decisionPitch(String orgKey, int pitch) {
        if (TextUtils.isEmpty(orgKey))
            return orgKey;

        int letter = "CDEFGAB".indexOf(Character.toUpperCase(orgKey.charAt(0)));
        if (letter < 0)
            return orgKey;

        int note = NOTES[letter];
        int len = 1;
        if (orgKey.length() > 1 && (orgKey.charAt(1) == '#' || orgKey.charAt(1) == 'b')) {
            note += orgKey.charAt(1) == '#' ? 1 : -1;
            len = 2;
        }
        return KEYS[((note + pitch) % 12 + 12) % 12] + orgKey.substring(len);
    }

    /**
     * Compares dotted version names part by part as numbers, e.g. "6.99.0" is lower than "6.106.2".
     */
    public static int compareVersion(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Integer.compare(i < as.length ? Integer.parseInt(as[i]) : 0, i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    /**
     * Clips the view to a rectangle with all corners rounded by radiusDp.
     */
    public static void roundAll(ImageView view, int radiusDp) {
        round(view, radiusDp, false);
    }

    /**
     * Clips the view so that only its top corners are rounded by radiusDp.
     */
    public static void roundTop(ImageView view, int radiusDp) {
        round(view, radiusDp, true);
    }

    private static void round(View view, int radiusDp, boolean topOnly) {
        final float radius = PixelConverter.convertDpToPixel(view.getContext(), radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // For the top only, the outline reaches one radius below the view, so its rounded
                // bottom corners fall outside.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight() + (topOnly ? (int) radius : 0), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * One line that scrolls sideways forever when it is too long.
     */
    public static void setMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    /**
     * Called on each move of a horizontal pager's touch with the point where the touch went
     * down: while the move is more sideways than up or down, the scrolling parents may not take
     * the touch.
     */
    public static void touchDisableUpDown(ViewParent parent, MotionEvent event, PointF down) {
        float dx = Math.abs(event.getX() - down.x);
        float dy = Math.abs(event.getY() - down.y);
        parent.requestDisallowInterceptTouchEvent(dx > dy);
    }

    /**
     * Opens the song's menu sheet, as the song lists do. listSong is not passed on, as in the
     * lists' own copies of this code.
     */
    public static void showSongMenu(FragmentActivity activity, HashMap<String, String> songInfo, ArrayList<String> listSong, BottomSheetCallback callback) {
        Bundle bundle = new Bundle(1);
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment(callback);
        bundle.putSerializable("songinfo", songInfo);
        bottomMenuFragment.setArguments(bundle);
        bottomMenuFragment.show(activity.getSupportFragmentManager(), bottomMenuFragment.getTag());
    }
}
