// Stand-in for shvideolibrary's SystemAppUtils: the MIME type of a file from its extension.
package com.sh.shvideolibrary;

import android.webkit.MimeTypeMap;

import java.io.File;

public class SystemAppUtils {

    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "*/*";
    }
}
