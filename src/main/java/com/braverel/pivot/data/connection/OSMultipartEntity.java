/*
 * Counts the bytes a multipart HTTP entity writes and reports the running total to an optional
 * listener. writeTo wraps the caller's stream in a CountingOutputStream, and the parent class then
 * serializes every part through it.
 */
package com.braverel.pivot.data.connection;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class OSMultipartEntity extends MultipartEntity {
		
	/**
	 * Receives the total byte count so far, not the size of the latest write.
	 */
	public interface ProgressListener {
		void transferred(long num);
	}
	
	public static class CountingOutputStream extends FilterOutputStream {
		
		private final ProgressListener listener;
		private long transferred;
		
		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

	    /**
	     * Forwards the whole array in one call, because FilterOutputStream's default would split
	     * it into single-byte writes. The count grows only if the write did not throw; writes of
	     * 4096 then 100 bytes report 4096, then 4196.
	     */
	    public void write(byte[] b, int off, int len) throws IOException {
	        out.write(b, off, len);
	        this.transferred += len;
	        if (listener != null) {
	        	this.listener.transferred(this.transferred);
	        }
	    }

	    public void write(int b) throws IOException {
	        out.write(b);
	        this.transferred++;
	        if (listener != null) {
	        	this.listener.transferred(this.transferred);
	        }
	    }
	}
	
	private final ProgressListener listener;
	
	public OSMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public OSMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public OSMultipartEntity(
    		final HttpMultipartMode mode, 
    		final String boundary, final Charset charset, 
    		final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }
	
	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is created on each call, so every writeTo reports from zero; a null
		// listener just turns reporting off.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}
	
}
