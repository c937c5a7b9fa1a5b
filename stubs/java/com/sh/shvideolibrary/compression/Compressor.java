// Stand-in for shvideolibrary's ffmpeg video compressor: no ffmpeg here, so the input file
// ("-i <in>") is handed back unchanged, copied to the output path (the command's last argument).
// The listener is called on the main thread.
package com.sh.shvideolibrary.compression;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Compressor {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void execCommand(final String command, final CompressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the library, which runs the command through an ffmpeg binary, this stub
                // reads only the file after -i and the last argument, copies the file unchanged,
                // and never calls onExecProgress.
                String[] args = command.trim().split("\\s+");
                String input = null;
                for (int i = 0; i < args.length - 1; i++) {
                    if ("-i".equals(args[i])) {
                        input = args[i + 1];
                    }
                }
                final String output = args[args.length - 1];
                String error = null;
                if (input == null) {
                    error = "no input file";
                } else {
                    try {
                        copy(new File(input), new File(output));
                    } catch (IOException e) {
                        error = e.toString();
                    }
                }
                final String reason = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) {
                            listener.onExecSuccess(output);
                        } else {
                            listener.onExecFail(reason);
                        }
                    }
                });
            }
        }).start();
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
