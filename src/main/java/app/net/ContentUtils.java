package app.net;

import android.SecureOfflineEdition.MoviesListActivity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File, message and licence-field helpers.
 */
public final class ContentUtils {

    public final int mode;

    public ContentUtils(int mode) {
        this.mode = mode;
    }

    public static byte[] readFileBytes(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** DES/CBC with an 8-character key and IV. */
    public static byte[] encryptWithKey(String text, String key, String iv) throws Exception {
        return des(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decryptDes(String key, String iv, byte[] data) throws Exception {
        return new String(des(Cipher.DECRYPT_MODE, key, iv).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** The saved broadcast messages: [0] the messages XML, [6] the HTML that shows them. */
    public static String[] loadBroadcastMessages(Context context) {
        String[] result = {"", "", "", "", "", "", ""};
        File file = new File(context.getFilesDir(), MoviesListActivity.messagesFileName);
        if (!file.isFile()) {
            return result;
        }
        String key = MoviesListActivity.messagesCipherKey;
        try {
            result[0] = decryptDes(key.substring(0, 8), key.substring(8, 16), readFileBytes(file.getPath()));
        } catch (Exception e) {
            return result;
        }
        result[6] = "<html><body>" + result[0] + "</body></html>";
        return result;
    }
}
