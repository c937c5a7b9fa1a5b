// Stand-in for shvideolibrary's ffmpeg compression callback.
package com.sh.shvideolibrary.compression;

public interface CompressListener {
    void onExecSuccess(String message);

    void onExecFail(String reason);

    void onExecProgress(String message);
}
