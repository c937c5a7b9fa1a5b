/*
 * Creates a service call with a POST to serviceCalls. getRequestBody builds a map from the string
 * arguments: tag, call type, description and an optional priority. It also adds two parallel lists
 * made from the URIs given to the constructor: the base64 content of each attachment and its file
 * name. getFilename resolves the names in a way that depends on the API level. The reply is bound
 * to a NewRequestResponse.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.data.parser.response.NewRequestResponse;
import com.braverel.pivot.ui.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class RequestServiceCall extends BaseHttpRequestTask<String, Void> {
	/**
	 * These constants are the JSON keys of the request body map.
	 */
	private final String ONE_SOURCE_TAG = "tag";
	private final String ISSUE_TYPE = "serviceCallType";
	private final String ISSUE_DESC = "serviceCallDescription";
	private final String FILE_CONTENT = "attachedImagesData";
	private final String FILE_NAME = "attachedImageFileNames";
	private final String PRIORITY = "priority";

    /**
     * Set once in the constructor and read on each getRequestBody call. It must not be null, or
     * the loop throws.
     */
    private ArrayList<Uri> uriList;

	public RequestServiceCall(Context c, ArrayList<Uri> imageList) {
		super(c);
        uriList = imageList;
	}

	/**
	 * Returns null when no name can be found.
	 */
	private String getFilename(Uri uri) {
		String result = null;
		if (Build.VERSION.SDK_INT >= 19) {
			String url = ChooseFile.getPath(mContext, uri);
			if (url != null) {
				// On API 19 and above, the name is the text after the last slash of the resolved
				// path, so "/sdcard/DCIM/a.jpg" gives "a.jpg".
				String[] urlSegs = url.trim().split("/");
				result = urlSegs[urlSegs.length - 1];
			}
		} else { // below level 19
			String scheme = uri.getScheme();
			// file URIs use their last path segment. content URIs take the title column of the
			// first row. Any other scheme yields null.
			if (scheme.equals("file")) {
				result = uri.getLastPathSegment();
			}
			else if (scheme.equals("content")) {
				String[] proj = { "title" };
				Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null && cursor.getCount() != 0) {
					int columnIndex = cursor.getColumnIndexOrThrow("title");
					cursor.moveToFirst();
					result = cursor.getString(columnIndex);
				}
				// The cursor is closed whether or not it returned rows.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
        return result;
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected Object getRequestBody(String... strings) {
		Map<String, Object> body = new HashMap<String, Object>();
        List<String> encodedImages = new ArrayList<String>();
        List<String> names = new ArrayList<String>();

        // Each pass appends one entry to both lists, so index i in encodedImages always matches
        // index i in names. An empty URI list sends two empty lists.
        for (int i = 0; i < uriList.size(); i++) {
            String encodedImage;
            // URIs that Utils.isMediaP4Document accepts are read as raw file bytes from
            // uri.getPath(). All others are decoded as pictures through loadPictures and
            // re-encoded from the bitmap.
            if (Utils.isMediaP4Document(uriList.get(i))) {
                Uri uri = uriList.get(i);
                encodedImage = PicturesUtil.getBase64Str(new File(uri.getPath()));
            } else {
                encodedImage = PicturesUtil.encodeBitmap2Base64(PicturesUtil.loadPictures(mContext, uriList.get(i)));
            }
            encodedImages.add(encodedImage);
            // A name that cannot be resolved is added as null, which keeps the two lists aligned.
            names.add(getFilename(uriList.get(i)));
        }

		// strings needs at least three entries. For example, ("T1", "2", "leak") sends no
		// priority, while ("T1", "2", "leak", "high") adds priority "high". With five or more
		// entries, priority is left out.
		body.put(ONE_SOURCE_TAG, strings[0]);
		body.put(ISSUE_TYPE, strings[1]);
		body.put(ISSUE_DESC, strings[2]);
		if (strings.length == 4) {
			body.put(PRIORITY, strings[3]);
		}
		body.put(FILE_CONTENT, encodedImages);
        body.put(FILE_NAME, names);
		return body;
	}

	@Override
	protected String getResourceType() {
		return "serviceCalls";
	}

	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
        NewRequestResponse ret = null;
        if (result != null) {
			// A null reply skips binding and returns null.
			ret = mapper.readValue(result.toString(), NewRequestResponse.class);
        }
		return ret;
	}
}
