// Stand-in for FFmpegKit: runs the system's ffmpeg program (Debian's /usr/bin/ffmpeg) with the command's
// arguments and reports its exit code, state, log lines and progress statistics.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

public final class FFmpegKit {
    private FFmpegKit() {
    }

    /** Runs the command and returns when ffmpeg has ended. */
    public static FFmpegSession execute(String command) {
        FFmpegSession session = new FFmpegSession(arguments(command), null, null);
        session.run();
        return session;
    }

    /** Runs the command on a background thread; the callbacks are called on that thread. */
    public static FFmpegSession executeAsync(String command, final FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        final FFmpegSession session = new FFmpegSession(arguments(command), logCallback, statisticsCallback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                session.run();
                completeCallback.apply(session);
            }
        }, "ffmpeg").start();
        return session;
    }

    /** Splits a command line at spaces; text in double or single quotes stays one argument, without the quotes. */
    static String[] arguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else arg.append(c);
            } else if (c == ' ') {
                if (arg != null) args.add(arg.toString());
                arg = null;
            } else {
                if (arg == null) arg = new StringBuilder();
                if (c == '"' || c == '\'') quote = c;
                else arg.append(c);
            }
        }
        if (arg != null) args.add(arg.toString());
        return args.toArray(new String[0]);
    }
}
