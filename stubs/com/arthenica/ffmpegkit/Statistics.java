// Stand-in for FFmpegKit (see FFmpegKit): ffmpeg's progress, read from
// one of its progress lines ("size=     172kB time=00:00:02.00 bitrate= 705.9kbits/s speed= 594x").
package com.arthenica.ffmpegkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statistics {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\s*(\\S+)");

    /** Output time in milliseconds, output size in bytes, bitrate in kbit/s and speed as a multiple of real time. */
    private double time;
    private long size;
    private double bitrate;
    private double speed;

    public Statistics(String progressLine) {
        Matcher m = FIELD.matcher(progressLine);
        while (m.find()) {
            String value = m.group(2);
            switch (m.group(1)) {
                case "time":
                    boolean minus = value.startsWith("-");
                    String[] hms = value.replace("-", "").split(":");
                    if (hms.length == 3)
                        time = (minus ? -1 : 1) * ((Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1])) * 60
                                + Double.parseDouble(hms[2])) * 1000;
                    break;
                case "size":
                    size = (long) number(value) * (value.endsWith("kB") ? 1024 : 1);
                    break;
                case "bitrate":
                    bitrate = number(value);
                    break;
                case "speed":
                    speed = number(value);
                    break;
            }
        }
    }

    /** The number a value starts with (0 for "N/A"). */
    private static double number(String value) {
        Matcher m = Pattern.compile("^[0-9.]+").matcher(value);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    @Override
    public String toString() {
        return "Statistics{time=" + time + ", size=" + size + ", bitrate=" + bitrate + ", speed=" + speed + "}";
    }
}
