/*
 * Reply wrapper holding a FileInputStream given through setStream; nothing in this class opens or
 * closes it.
 */
package com.braverel.pivot.data.parser.response;

import java.io.FileInputStream;

public class GetDocumentResponse extends ResponseData {
    private FileInputStream stream;

    public FileInputStream getStream() {
        return stream;
    }

    public void setStream(FileInputStream stream) {
        this.stream = stream;
    }
}
