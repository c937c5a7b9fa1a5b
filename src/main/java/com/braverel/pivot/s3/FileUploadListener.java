/*
 * Callbacks an upload reports through: the start and end of each file, byte progress, and the
 * final lists of succeeded and failed names.
 */
package com.braverel.pivot.s3;

import java.util.List;

public interface FileUploadListener {
    public void onStartUploadFile(String fileName);

    public void onFinishUploadFile(String fileName, boolean isSuccess, Exception ex);

    public void onProgressChanged(String fileName, long current, long total);

    public void onFinish(List<String> succeeded, List<String> failed);
}
