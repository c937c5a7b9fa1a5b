/*
 * Carries the bytes bound to the reply's "PDFData" key, with a setter to replace them.
 */
package com.braverel.pivot.data.parser.response;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetServiceCallPdfResponse extends ResponseData {

	@JsonProperty("PDFData")
	private byte[] mPDFFile;

	public byte[] getPDFFile() {
		return mPDFFile;
	}

	public void setPDFFile(byte[] file) {
		this.mPDFFile = file;
	}

}
