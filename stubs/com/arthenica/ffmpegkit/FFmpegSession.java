// Stand-in for FFmpegKit (see FFmpegKit): one run of ffmpeg.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegSession {
    private final String[] arguments;
    private final LogCallback logCallback;
    private final StatisticsCallback statisticsCallback;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    FFmpegSession(String[] arguments, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        this.arguments = arguments;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    /** Runs ffmpeg; each line it writes to stderr goes to the log callback, each progress line to statistics. */
    void run() {
        state = SessionState.RUNNING;
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            BufferedReader err = new BufferedReader(
                    new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            // Progress lines end with a carriage return, the others with a new line.
            while ((c = err.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    line(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            line(line.toString());
            returnCode = new ReturnCode(process.waitFor());
            state = SessionState.COMPLETED;
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            failStackTrace = trace.toString();
            state = SessionState.FAILED;
        }
    }

    private void line(String line) {
        if (line.isEmpty()) return;
        if (logCallback != null) logCallback.apply(new Log(line));
        if (statisticsCallback != null && (line.startsWith("size=") || line.startsWith("frame=")))
            statisticsCallback.apply(new Statistics(line));
    }

    public SessionState getState() {
        return state;
    }

    /** ffmpeg's exit code; null while running or when ffmpeg could not be started. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Why ffmpeg could not be started (state FAILED), else null. */
    public String getFailStackTrace() {
        return failStackTrace;
    }
}
