// Stand-in for FFmpegKit (see FFmpegKit): receives ffmpeg's progress.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
