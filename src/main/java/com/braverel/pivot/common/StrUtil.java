package com.braverel.pivot.common;

import java.util.regex.Pattern;

public class StrUtil {

    public static final String EMPTYSTRING = "";

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[+]?[0-9()\\-\\s./]{3,30}$");

    private StrUtil() {}

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True when the string is null or has only blank characters. */
    public static boolean isEmptyWithoutBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String strNotNull(String str) {
        return str == null ? EMPTYSTRING : str;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL_PATTERN.matcher(str).matches();
    }

    public static boolean isPhone(String str) {
        return str != null && PHONE_PATTERN.matcher(str).matches();
    }

    /** A password must hold at least one letter and one digit. */
    public static boolean isValidPassword(String str) {
        if (str == null) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }
        }
        return hasLetter && hasDigit;
    }

    /** Makes a server-relative URL absolute (against the web service host); others are kept. */
    public static String convertUrl(String url) {
        if (isEmptyWithoutBlank(url)) {
            return EMPTYSTRING;
        }
        url = url.trim().replace(" ", "%20");
        if (url.contains("://")) {
            return url;
        }
        String host = Config.WebService.getHost();
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return url.startsWith("/") ? host + url : host + "/" + url;
    }
}
