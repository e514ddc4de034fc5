package com.quaviro.privacy.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeUtil {

    /**
     * The MIME type for a file name's extension, or a wildcard when it has none or it is unknown.
     */
    public static String getMimeType(String name) {
        String type = null;
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type == null ? "*/*" : type;
    }
}
