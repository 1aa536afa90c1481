// Stand-in for FFmpegKit (see FFmpegKit): receives ffmpeg's log lines.
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
