// Stand-in for FFmpegKit (see FFmpegKit): the state of a session.
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
