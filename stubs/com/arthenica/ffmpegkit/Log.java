// Stand-in for FFmpegKit (see FFmpegKit): one line ffmpeg wrote to stderr.
package com.arthenica.ffmpegkit;

public class Log {
    private final String message;

    public Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
