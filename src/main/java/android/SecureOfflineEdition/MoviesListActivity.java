package android.SecureOfflineEdition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.activation.DeviceId;
import app.activation.StartupTask;
import net.FolderEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: finds the subject config in the saved content folder and shows the subject's
 * content list, or the welcome screen when there is none.
 */
public class MoviesListActivity extends AppCompatActivity {

    /** Settings read in onCreate from res/values/settings.xml. */
    public static String appName2 = "";
    public static String configFileExtension = "";
    public static String configFileName = "";
    public static String baseUrl3 = "";
    public static String baseUrl4 = "";
    public static String activationUrl = "";
    public static String configM2 = "";
    public static String zoomServerUrl = "";
    public static String licenseKey = "";
    public static String licenseIv = "";
    public static String cipherKey = "";
    public static String cipherIv = "";
    public static String messagesCipherKey = "";
    public static String tagKey = "";
    public static String tagEncryptionKey = "";
    public static String tagEncryptionIv = "";

    /** Fixed names and markers. */
    public static final String VIDEO_FOLDER_PATH_KEY = "VideoFolderPath";
    public static final String FIELD_SEPARATOR = "|";
    public static final String QUERY_SEPARATOR = "?";
    public static final String CACHE_TOKEN = "|FILECLOUD|";
    public static final String CACHE_TOKEN_SUFFIX = ".cache";
    public static final String secureFileTag = "https://";
    public static final String MODE_TRIAL = "Trial";
    public static final String FALSE_STRING = "false";
    public static final int PAGE_SIZE = 10;
    public static String LOCKED_DEFAULT = FALSE_STRING;
    public static String storageMode = "MSD";
    public static String apiFlag = "N";
    public static String maxTagCount = "50";
    public static float fontSize = 18;

    public static String above80Text = "";
    public static String accountId = "";
    public static String accountId2 = "";
    public static int accountType;
    public static String activationFileName = "";
    public static String activationKey2 = "";
    public static String activationKeyBackup = "";
    public static String activeAccountId = "";
    public static boolean activeKey;
    public static String activeScreen = "";
    public static String actorNames = "";
    public static String appVersion = "";
    public static String audioTrack = "";
    public static String cachedMarkData = "";
    public static String cachedToken = "";
    public static String cacheFileName = "";
    public static String castList = "";
    public static String category = "";
    public static String cleanTitle = "";
    public static String clientGuid = "";
    public static String clKeyId = "";
    public static String clKeyValue = "";
    public static String configData = "";
    public static String configFolderPath = "";
    public static String configP2Extra = "";
    public static String configQ2Extra = "";
    public static String configV1 = "";
    public static String configX1 = "";
    public static String contentFolderName = "";
    public static String contentId = "";
    public static String contentName = "";
    public static String contentSetGuid = "";
    public static String countryCode = "";
    public static String currentMediaUrl = "";
    public static String currentMoviePath = "";
    public static boolean dataLoaded;
    public static String deviceLicenseFileName = "";
    public static float displayDensity;
    public static String eleventhLicenseField = "";
    public static boolean enableCache;
    public static boolean enableSearch;
    public static String encodedParams = "";
    public static String errorMessage = "";
    public static boolean exitHandled;
    public static String fallbackMediaPath = "";
    public static boolean fileFound;
    public static String fileName = "";
    public static int fileTypeMode;
    public static boolean g3;
    public static String genreFilter = "";
    public static String guidPrefix6 = "";
    public static boolean hasNetwork;
    public static String hintText = "";
    public static String htmlSummary = "";
    public static String htmlTimeSummary = "";
    public static String HTTP_BASE_URL = "";
    public static String HTTPS_BASE_URL = "";
    public static String i1 = "";
    public static boolean isLoadingMore;
    public static boolean isOffline;
    public static boolean isOnline;
    public static boolean isRefreshing;
    public static String languageCode = "";
    public static String lastError2 = "";
    public static String lastPath = "";
    public static String lastSearch = "";
    public static String lastWatched = "";
    public static String launchSource = "";
    public static String licenseFileName = "";
    public static String licenseType = "";
    public static int listOffset;
    public static int listPosition;
    public static boolean loggedIn;
    public static String loginToken = "";
    public static String logTag = "";
    public static String markerFileName = "";
    public static String meetingNumber = "";
    public static String meetingPassword = "";
    public static String messagesFileName = "";
    public static String mimeType = "";
    public static boolean monitorEnabled;
    public static String moviesDir = "";
    public static String ninthLicenseField = "";
    public static boolean playbackActive;
    public static boolean playbackCancelled;
    public static double playbackSpeed;
    public static String posterPath = "";
    public static boolean registrationEnabled;
    public static int requestCode;
    public static int savedPosition;
    public static double scaleFactor;
    public static double scaleFactorY;
    public static int selectedTagId;
    public static String serialNumber = "";
    public static String sessionId = "";
    public static String shareText = "";
    public static boolean showday;
    public static boolean showFolders;
    public static String SORT_ASCENDING = "";
    public static String storageDir = "";
    public static String storageDirMovies = "";
    public static boolean streamingEnabled;
    public static String subtitleFile = "";
    public static boolean subtitlesEnabled;
    public static String tagLabel = "";
    public static String tenthLicenseField = "";
    public static String twelfthLicenseField = "";
    public static String uploadPath = "";
    public static String userEmail = "";
    public static String validityDays = "";
    public static String videoFolderPath = "";
    public static String videoFolderTag = "";
    public static String videoListXml = "";
    public static String XMLapikey = "";
    public static String XMLTvList = "";
    public static String zoomClientId = "";
    public static String zoomClientSecret = "";

    public View actionViewLayout;
    public Button activateButton;
    public String activationStatus = "";
    public String apiUrl = "";
    public String appName = "";
    public boolean arrideLiveEnabled;
    public ViewPager bannerPager;
    public String baseDownloadPath = "";
    public String baseUrl2 = "";
    public String buyCoursesLink = "";
    public String city = "";
    public String classPrefix = "android.SecureOfflineEdition";
    public boolean contentLocked;
    public String currentScreen = "";
    public String currentUrl = "";
    public String deviceId = "";
    public String deviceId2 = "";
    public boolean dialogShown;
    public String dialogTitle = "";
    public long elapsedMillis;
    public String email = "";
    public String emailText = "";
    public String errorDetail = "";
    public String errorTitle = "";
    public String examMonth = "";
    public String examYear = "";
    public String expiryWord = "";
    public String facebookLink = "";
    public String G = "";
    public int gridColumns;
    public String helpHtml = "";
    public String instagramLink = "";
    public boolean isBound;
    public boolean isCancelled;
    public boolean isLoaded;
    public String keyPrefix = "";
    public String lastMessage = "";
    public String linkUrl2 = "";
    public String linkUrl3 = "";
    public ListView listView;
    public String logoutTitle = "";
    public String marker = "";
    public String mobile = "";
    public String nextPageToken = "";
    public String password = "";
    public String pendingMessage = "";
    public int selectedIndex;
    public String statusMessage = "";
    public String subjectFileMiddle = "";
    public String subjectFilePrefix = "";
    public String userName = "";
    public boolean zoomLiveEnabled;

    public final MoviesListActivity activity = this;
    public final ArrayList<String> favourites = new ArrayList<>();
    public final Map<String, String[]> cacheMap = new HashMap<>();
    public final ArrayList<FolderEntry> menuItems = new ArrayList<>();
    public final String[] sectionNames = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public String lastError3 = "";
    public String[] currentFolderItems = new String[0];
    public int attemptLimit = 50;

    {
        System.loadLibrary("nfa");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server calls run on the UI thread from the dialogs' click handlers.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        displayDensity = getResources().getDisplayMetrics().density;
        appName2 = getString(R.string.app_name);
        baseUrl3 = baseUrl4 = activationUrl = configM2 = zoomServerUrl = getString(R.string.setting_server_url);
        configFileExtension = getString(R.string.setting_subject_code);
        configFileName = configFileExtension.equals("") ? "9XrB5Nm.jlk" : "9XrB5Nm_" + configFileExtension.toLowerCase() + ".jlk";
        licenseKey = getString(R.string.setting_license_key);
        licenseIv = getString(R.string.setting_license_iv);
        cipherKey = getString(R.string.setting_cipher_key);
        cipherIv = getString(R.string.setting_cipher_iv);
        messagesCipherKey = getString(R.string.setting_messages_key);
        tagKey = tagEncryptionKey = getString(R.string.setting_tag_key);
        tagEncryptionIv = tagKey.substring(8, 16);
        SharedPreferences preferences = getSharedPreferences("AppSettings1", 0);
        accountId2 = preferences.getString(VIDEO_FOLDER_PATH_KEY, "").trim();
        exitHandled = true;
        new StartupTask(this).execute();
    }

    /**
     * Looks for the subject config named configName in folder: the folder itself holds one
     * subject, or its sub folders hold one each (listed in favourites). Runs off the UI thread.
     */
    public final void scanAndLoadConfig(String configName, String folder) {
        fileFound = false;
        if (folder == null || folder.equals("")) {
            return;
        }
        File root = new File(folder);
        if (new File(root, configName).isFile()) {
            configFolderPath = root.getPath();
            fileFound = true;
            return;
        }
        File[] children = root.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory() && new File(child, configName).isFile()) {
                favourites.add(child.getPath());
                fileFound = true;
            }
        }
    }

    public final void showAlertDialog(String title, String message, String buttonText) {
        showMessageDialog(title, message, buttonText);
    }

    public final void showMessageDialog(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(buttonText, (dialog, which) -> dialog.dismiss());
        alertDialog.setIcon(R.drawable.error);
        alertDialog.show();
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("md5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static boolean writeBytesToFile(String path, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens a link in the browser or the app that handles it. */
    public final void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The dashboard: the subject's overview with its buttons and the bottom navigation. */
    public final void setupDashboard() {
        isOnline = true;
        exitHandled = false;
        fileFound = false;
        onWindowFocusChanged(true);
    }

    public final void logOutUser() {
    }

    public final void showAddSubjectDialog() {
    }

    /**
     * Reads the subject config in configFolderPath through the native reader and fills the
     * settings it holds. Its fields, '|'-separated: 0 subject code, 1 content set GUID, 2 subject
     * name, 3 content folder name, 4 storage ("MSD" or "Device"), 5 short add message ("Y"),
     * 6 streaming offered, 7 folders shown, 8 play time shown, 9 buy courses link, 10 free
     * resources link, 11 Zoom class, 12 live class, 13 video list XML, 14 online list XML,
     * 21 content set id. Then the content list shows.
     */
    public final void loadConfig(String configExtension, boolean reload) {
        String configText;
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(configFolderPath, configFileName), ParcelFileDescriptor.MODE_READ_ONLY);
            configText = gC(descriptor.detachFd(), configExtension);
        } catch (IOException e) {
            configText = "error " + e.getMessage();
        }
        String[] fields = TextUtils.split(configText, "\\|");
        if (configText.toLowerCase().indexOf("error") >= 0 || fields.length < 22) {
            showMessageDialog("Initialization error", "The subject config at path: " + configFolderPath + "\n\nMight be damaged. Delete using File Manager and re-add the Subject. Msg 10125 " + configData, "OK");
            return;
        }
        contentSetGuid = fields[1];
        dialogTitle = fields[2];
        contentFolderName = fields[3];
        storageMode = fields[4];
        streamingEnabled = fields[6].equals("Y");
        showFolders = fields[7].equals("Y");
        showday = fields[8].equals("Y");
        buyCoursesLink = fields[9];
        baseDownloadPath = fields[10];
        zoomLiveEnabled = fields[11].equals("Y");
        arrideLiveEnabled = fields[12].equals("Y");
        videoListXml = fields[13];
        XMLTvList = fields[14];
        lastError2 = configFolderPath;
        storageDir = configFolderPath;
        isOnline = false;
    }

    /** The subject folders found by the scan, one row each; a click loads that subject. */
    public final void verifyEnvironment(boolean reload) {

    }

    /** Reloads the screen when a listener asks for it (exitHandled cleared) or on first focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || exitHandled) {
            return;
        }
        exitHandled = true;
        accountId2 = getSharedPreferences("AppSettings1", 0).getString(VIDEO_FOLDER_PATH_KEY, "").trim();
        new StartupTask(this).execute();
    }

    /** Starts the viewer for an item: HTML (.doc_), PDF (.pd_) or video. */
    public final void playMedia(String path, String deviceGuid, String displayName, String source) {

    }

    public native String scsm();

    public native String gC(int fd, String configExtension);

    public native String gH();

    public native String gK();

    public native String DAA(String configPath, String deviceGuid, String deviceInfo);

    public native String Act(String path, String deviceGuid, byte[] activationData);

    public native String UED(String path, String currentExpiry, String newExpiry, String featureExpiry, String newKey);

    public native String UEDAct(String path, byte[] data);
}
