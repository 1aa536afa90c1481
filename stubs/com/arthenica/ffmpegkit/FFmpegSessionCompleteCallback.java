// Stand-in for FFmpegKit (see FFmpegKit): called when a session has ended.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
