package app.util;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small string, toast and path helpers shared by the activity's listeners.
 *
 * A few names are kept as one-line aliases of another method because many lines call them:
 * withAction, appendParam, appendTo, joinUrl, appendThree, appendAndGet, countRemoved,
 * countChars, matchesRegex, showMessage, showPrefixedToast, getStoragePath and combine.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Builds the value of a request's mid= query parameter: the action followed by its
     * pipe-separated parameters, URL-encoded so that it can be appended to the URL as it is.
     */
    public static String encodeRequest(String action, String params) {
        try {
            return URLEncoder.encode(action + params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String withAction(String action, String params) {
        return encodeRequest(action, params);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String combine(String a, String b) {
        return concat(a, b);
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /** A new builder holding a then b. */
    public static StringBuilder concatToBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder appendParam(String a, String b) {
        return concatToBuilder(a, b);
    }

    public static StringBuilder startBuilder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder builderOf3(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilder(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String appendPair(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendTo(StringBuilder sb, String a, String b) {
        return appendPair(sb, a, b);
    }

    /** Appends a, b and c to sb and returns the whole text. */
    public static String joinTo(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }

    public static String joinUrl(StringBuilder sb, String a, String b, String c) {
        return joinTo(sb, a, b, c);
    }

    public static String appendThree(StringBuilder sb, String a, String b, String c) {
        return joinTo(sb, a, b, c);
    }

    public static String appendAndGet(StringBuilder sb, String a, String b, String c) {
        return joinTo(sb, a, b, c);
    }

    public static StringBuilder appendAll(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    /**
     * How much shorter text becomes when every target is replaced by replacement; with " " and ""
     * it is the number of spaces. length is text's length.
     */
    public static int removedCount(int length, String text, String target, String replacement) {
        return length - text.replace(target, replacement).length();
    }

    public static int countRemoved(int length, String text, String target, String replacement) {
        return removedCount(length, text, target, replacement);
    }

    public static int countChars(int length, String text, String target, String replacement) {
        return removedCount(length, text, target, replacement);
    }

    public static boolean matchesPattern(String regex, String text) {
        return text.matches(regex);
    }

    public static boolean matchesRegex(String regex, String text) {
        return matchesPattern(regex, text);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Shows prefix followed by text. */
    public static void toastConcat(String prefix, String text, Context context, int duration) {
        Toast.makeText(context, prefix + text, duration).show();
    }

    public static void showMessage(String prefix, String text, Context context, int duration) {
        toastConcat(prefix, text, context, duration);
    }

    public static void showPrefixedToast(String prefix, String text, Context context, int duration) {
        toastConcat(prefix, text, context, duration);
    }

    /** The app's private files directory, where device-mode data, tags and logs are kept. */
    public static String filesDirPath(Context context) {
        return context.getFilesDir().toString();
    }

    public static String getStoragePath(Context context) {
        return filesDirPath(context);
    }
}
