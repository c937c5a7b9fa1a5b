package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.common.FastQueue;

/**
 *<pre>
 * This method retrieves the document associated with the identifier passed in
 * 
 * <b>Request</b>

HTTP Method: GET 
Endpoint: pivotapi/rest/equipments/{id}/document/{docid} 
 pivotapi/rest/serviceCalls/{id}/document/{docid} 

  * "GET /rest/equipments/1/document/4654634" will return the document with id 4654634 associated with a particular equipment at id 1. 
 * The service will return the file for this request.
 * 
  * "GET /rest/serviceCalls/2/document/4654634" will return the document with id 4654634 associated with a particular serviceCall at id 2. The service will return the file for this request.
*/
    public class GetDocument extends BaseHttpRequestTask<String, Void> {
        /**
         * The id is used as given in the path; isEquipment chooses between the equipments and
         * serviceCalls resources.
         */
        private String id;
        private boolean isEquipment;
        private int documentId;

        public GetDocument(Context context, String id, boolean isEquipment, int documentId) {
            super(context);
            this.id = id;
            this.isEquipment = isEquipment;
            this.documentId = documentId;
        }

        @Override
        protected void appendUrlPath(FastQueue<KeyValuePairs> pathSegments) {
            // The base segments are pushed first so the equipment or service-call segments follow
            // them in order.
            super.appendUrlPath(pathSegments);
            if (isEquipment) {
                pathSegments.push(new KeyValuePairs("equipments", id));
            } else {
                pathSegments.push(new KeyValuePairs("serviceCalls", id));
            }
            // Produces, for example, equipments/1/document/4654634.
            pathSegments.push(new KeyValuePairs("document", String.valueOf(documentId)));
        }

        @Override
        protected String getHttpMethod() {
            return "GET";
        }
        /**
         * The response is a file, so it is handled as a stream rather than parsed as JSON.
         */
        @Override
        protected boolean isStreamResponse(){
            return true;
        }
    }
