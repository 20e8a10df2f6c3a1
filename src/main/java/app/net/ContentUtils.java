package app.net;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import androidx.documentfile.provider.DocumentFile;

import app.util.AppUtils;

/**
 * File, date, size, message and log helpers used by the list, the player and the dialogs.
 */
public final class ContentUtils {

    private static final String BASE64_PATTERN =
            "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
    private static final String ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final int mode;

    public ContentUtils(int mode) {
        this.mode = mode;
    }

    /** The whole file, or no bytes when it cannot be read. */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static boolean isBase64(String text) {
        return text.matches(BASE64_PATTERN);
    }

    public static boolean isNumeric(String text) {
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Digits, or groups of digits separated by ',' or ';'. */
    public static boolean isNumberList(String text) {
        return text.matches("\\d+([,;]\\d+)*");
    }

    public static int countColons(String text) {
        return text.length() - text.replace(":", "").length();
    }

    /**
     * The name at the end of a path or content URI: after the last encoded slash ("%2F"), else
     * after the last "%3A" (a tree root such as "primary%3AMovies"), else after the last '/'.
     */
    public static String lastPathSegment(String path) {
        String s = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String upper = s.toUpperCase(Locale.ROOT);
        int i = upper.lastIndexOf("%2F");
        if (i >= 0) {
            return s.substring(i + 3);
        }
        i = upper.lastIndexOf("%3A");
        if (i >= 0) {
            return s.substring(i + 3);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /**
     * A size in bytes from text such as "734003200", "700MB", "1.5 GB" or "20kb" (1 KB = 1024
     * bytes); 0 when the text is not a size.
     */
    public static long parseFileSize(String text) {
        String s = text.trim().toUpperCase(Locale.ROOT).replace(" ", "");
        long unit = 1L;
        String[] units = {"TB", "GB", "MB", "KB", "B"};
        long[] factors = {1L << 40, 1L << 30, 1L << 20, 1L << 10, 1L};
        for (int i = 0; i < units.length; i++) {
            if (s.endsWith(units[i])) {
                unit = factors[i];
                s = s.substring(0, s.length() - units[i].length());
                break;
            }
        }
        try {
            return (long) (Double.parseDouble(s) * unit);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Whether a listed file is only partly on the device: its name carries the full size as
     * "_sz_<bytes>_" and the file on the device is shorter. Returns [0] "true"/"false" and [1]
     * the progress text, e.g. "45% (12 MB of 27 MB)".
     */
    public static String[] getDownloadProgress(String name, boolean isFile, long currentFileSize) {
        int start = name.indexOf("_sz_");
        if (!isFile || currentFileSize < 0 || start < 0) {
            return new String[]{Boolean.toString(false), ""};
        }
        String rest = name.substring(start + 4);
        if (rest.indexOf("_") < 0) {
            return new String[]{Boolean.toString(false), ""};
        }
        long total = parseFileSize(rest.substring(0, rest.indexOf("_")));
        if (total <= 0 || currentFileSize >= total) {
            return new String[]{Boolean.toString(false), ""};
        }
        long percent = currentFileSize * 100L / total;
        String text = percent + "% (" + currentFileSize / 1024L / 1024L + " MB of " + total / 1024L / 1024L + " MB)";
        return new String[]{Boolean.toString(true), text};
    }

    /** The date day.month.year plus the given number of days, as "dd.MM.yyyy". */
    public static String addDays(int day, int month, int year, int days) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    private static long dayNumber(String date) {
        String[] parts = date.trim().split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException(date);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[1].trim()) - 1,
                Integer.parseInt(parts[0].trim()));
        return calendar.getTimeInMillis() / 86400000L;
    }

    /**
     * Compares two "dd.mm.yyyy" dates: [0] "true" when they differ, [1] the later one, [2] the
     * number of days from the second to the first (positive when the first is later). A date
     * that does not parse gives {"false", "", "0"}.
     */
    public static String[] compareDates(String first, String second) {
        try {
            long diff = dayNumber(first) - dayNumber(second);
            return new String[]{Boolean.toString(diff != 0), diff >= 0 ? first : second, Long.toString(diff)};
        } catch (RuntimeException e) {
            return new String[]{Boolean.toString(false), "", "0"};
        }
    }

    public static String[] compareExpiryDates(String first, String second) {
        return compareDates(first, second);
    }

    public static String randomAlphanumeric(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    public static String randomString(int length) {
        return randomAlphanumeric(length);
    }

    /** DES/CBC/PKCS5Padding with an 8-character key and an 8-character IV. */
    public static byte[] encryptWithKey(String text, String key, String iv) throws Exception {
        return des(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decryptDes(String key, String iv, byte[] data) throws Exception {
        return new String(des(Cipher.DECRYPT_MODE, key, iv).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String messagesFilePath(Context context) {
        String dir = context.getFilesDir().toString();
        return (dir.endsWith("/") ? dir : dir + "/") + MoviesListActivity.messagesFileName;
    }

    public static Document parseXml(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String childText(Element element, String name) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    private static List<Element> messages(Document doc) {
        List<Element> list = new ArrayList<>();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * The broadcast messages kept in filesDir (messagesFileName, DES with messagesCipherKey: key
     * 0..8, IV 8..16). The stored text is a &lt;BroadcastMessages&gt; element with one child
     * element per message; a message's MessageKey child names it and MessageViewed is "N" until
     * the messages are marked read. Returns [0] the stored XML ("" when none), [1] the file path,
     * [2] the message keys as CSV, [3] the number of messages, [4] "true" when any message is
     * unread, [5] the number of unread messages, [6] the HTML that shows the messages.
     */
    public static String[] loadBroadcastMessages(Context context) {
        String path = messagesFilePath(context);
        String xml = "";
        if (new File(path).isFile()) {
            String key = MoviesListActivity.messagesCipherKey;
            try {
                xml = decryptDes(key.substring(0, 8), key.substring(8, 16), readFileBytes(path));
            } catch (Exception e) {
                xml = "";
            }
        }
        StringBuilder keys = new StringBuilder();
        StringBuilder html = new StringBuilder("<html><body style='font-family:Arial;font-size:small;'>");
        int count = 0;
        int unread = 0;
        if (!xml.trim().equals("")) {
            try {
                for (Element message : messages(parseXml(xml))) {
                    count++;
                    String key = childText(message, "MessageKey");
                    if (key != null && !key.equals("")) {
                        keys.append(keys.length() == 0 ? "" : ",").append(key);
                    }
                    boolean isUnread = "N".equals(childText(message, "MessageViewed"));
                    if (isUnread) {
                        unread++;
                    }
                    html.append(isUnread ? "<div style='font-weight:bold;'>" : "<div>");
                    for (Node n = message.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element && !n.getNodeName().equals("MessageKey")
                                && !n.getNodeName().equals("MessageViewed")) {
                            html.append("<p>").append(n.getTextContent().trim()).append("</p>");
                        }
                    }
                    html.append("</div><hr>");
                }
            } catch (Exception e) {
                count = 0;
                unread = 0;
            }
        }
        if (count == 0) {
            html.append("<p>No messages received yet.</p>");
        }
        html.append("</body></html>");
        return new String[]{xml, path, keys.toString(), Integer.toString(count),
                Boolean.toString(unread > 0), Integer.toString(unread), html.toString()};
    }

    /**
     * Adds the messages of the reply's &lt;BroadcastMessages&gt; block to the stored ones (a
     * message whose MessageKey is already stored is skipped; a new one is marked unread) and
     * writes the result to the messages file. Throws when the reply cannot be read or the file
     * cannot be written.
     */
    public static void saveBroadcastMessages(Context context, String storedXml, String reply) throws Exception {
        int start = reply.indexOf("<BroadcastMessages>");
        int end = reply.indexOf("</BroadcastMessages>");
        Document received = parseXml(reply.substring(start, end + "</BroadcastMessages>".length()));
        Document doc = storedXml.trim().equals("") ? parseXml("<BroadcastMessages></BroadcastMessages>") : parseXml(storedXml);
        List<String> keys = new ArrayList<>();
        for (Element message : messages(doc)) {
            keys.add(childText(message, "MessageKey"));
        }
        for (Element message : messages(received)) {
            String key = childText(message, "MessageKey");
            if (key != null && keys.contains(key)) {
                continue;
            }
            Element copy = (Element) doc.importNode(message, true);
            if (childText(copy, "MessageViewed") == null) {
                Element viewed = doc.createElement("MessageViewed");
                viewed.setTextContent("N");
                copy.appendChild(viewed);
            }
            doc.getDocumentElement().appendChild(copy);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        String key = MoviesListActivity.messagesCipherKey;
        if (!MoviesListActivity.writeBytesToFile(messagesFilePath(context), encryptWithKey(out.toString(), key.substring(0, 8), key.substring(8, 16)))) {
            throw new IOException("Unable to write " + messagesFilePath(context));
        }
    }

    private static String requestReply(String request) {
        String reply;
        try {
            reply = MoviesListActivity.httpGet(MoviesListActivity.baseUrl3 + "qmxana.php?mid=" + request);
        } catch (Exception e) {
            return null;
        }
        reply = reply.trim();
        if (reply.equals("") || AppUtils.removedCount(reply.length(), reply, " ", "") > 5 || !isBase64(reply)) {
            return null;
        }
        String decoded = MoviesListActivity.decodePayload(reply);
        return decoded.substring(0, decoded.lastIndexOf("|"));
    }

    /**
     * Keeps the content consumption log (file fileName in dirPath, as SecureMediaPlayer.encryptText
     * writes it) in step with the server for the given serial number. For the reasons
     * "Activation" and "LogIn" the server's log is fetched and written to the file; for any other
     * reason (e.g. "Authentication", "SyncPrompt", "LogOut") the file's log is uploaded. Returns
     * [0] "true" when it failed and [1] the reason shown to the user (the server's text when it
     * refused); {"false", ""} on success.
     */
    public static String[] syncContentLogs(String serial, String reason, String dirPath, String fileName, Context context) {
        String path = (dirPath.endsWith("/") ? dirPath : dirPath + "/") + fileName;
        String noConnection = "Unable to reach the server. Check this device's internet connection and try again.";
        if (reason.equals("Activation") || reason.equals("LogIn")) {
            String reply = requestReply(AppUtils.encodeRequest(
                    "|Action=GetContentConsumptionLogIfAnyWithFirstActivationOfSrNoIndicator", "|serial_number=" + serial));
            if (reply == null) {
                return new String[]{Boolean.toString(true), noConnection};
            }
            // As for a 9-character serial number: "error" or "invalid" means there is no log to
            // fetch.
            if (reply.toLowerCase().indexOf("error") >= 0 || reply.toLowerCase().indexOf("invalid") >= 0) {
                return new String[]{Boolean.toString(false), ""};
            }
            if (!isBase64(reply)) {
                return new String[]{Boolean.toString(true), reply};
            }
            if (!MoviesListActivity.writeBytesToFile(path, Base64.decode(reply, Base64.DEFAULT))) {
                return new String[]{Boolean.toString(true), "Unable to write to storage path: " + path};
            }
            return new String[]{Boolean.toString(false), ""};
        }
        String log = "";
        if (new File(path).isFile()) {
            try {
                log = SecureMediaPlayer.decryptText(readFileBytes(path)).trim();
            } catch (Exception e) {
                log = "";
            }
        }
        String reply = requestReply(AppUtils.encodeRequest("|Action=UploadContentConsumptionLogs",
                "|SerialNumber=" + serial + "|PlayCountFileContents=" + log));
        if (reply == null) {
            return new String[]{Boolean.toString(true), noConnection};
        }
        if (reply.indexOf("0KL0GG3D") < 0) {
            return new String[]{Boolean.toString(true), reply};
        }
        return new String[]{Boolean.toString(false), ""};
    }

    /**
     * The play position log: "Save" stores offset (milliseconds) as the resume position of
     * mediaUrl and returns it; any other action returns the stored position ("0" when none).
     */
    public static String updatePlayLog(Context context, String action, String mediaUrl, String offset) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("PlayLog", 0);
        if (action.equals("Save")) {
            prefs.edit().putString(mediaUrl, offset).apply();
            return offset;
        }
        return prefs.getString(mediaUrl, "0");
    }

    /**
     * The document behind a content item: a file path or file:// URI (a folder chosen with
     * FileSystemBrowser), or a document URI.
     */
    public static DocumentFile document(Context context, String item) {
        Uri uri = Uri.parse(item);
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            return DocumentFile.fromFile(new File(uri.getPath()));
        }
        return DocumentFile.fromSingleUri(context, uri);
    }
}
