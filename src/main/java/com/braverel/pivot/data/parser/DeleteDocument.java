/*
 * Sends a DELETE for one document attached to either an equipment or a service call; the result is
 * parsed as the default ResponseData and passed to the listener unchanged.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.common.FastQueue;

import org.apache.http.client.methods.HttpDelete;

public class DeleteDocument extends BaseHttpRequestTask<String, Void> {

	private String id;
	private boolean isEquipment;
	private int documentId;

	public DeleteDocument(Context context, String id,boolean isEquipment,int documentId) {
		super(context);
		this.id = id;
		this.isEquipment = isEquipment;
		this.documentId = documentId;
	}

	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> queue) {
		super.appendUrlPath(queue);
		// isEquipment picks the parent collection, so the path ends in
		// equipments/{id}/document/{documentId} or serviceCalls/{id}/document/{documentId}.
		queue.push(isEquipment?KeyValuePairs.create("equipments", id):KeyValuePairs.create("serviceCalls", id));
		queue.push(KeyValuePairs.create("document", String.valueOf(documentId)));
	}

	public int getDocumentId() {
		return documentId;
	}
	
	@Override
	protected String getHttpMethod() {
		return HttpDelete.METHOD_NAME;
	}
}
