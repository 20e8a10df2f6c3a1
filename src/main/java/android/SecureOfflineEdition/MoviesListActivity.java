/*
 * Launcher activity whose public methods are driven by StartupTask and by the listener classes
 * that receive it. onCreate copies string-resource settings and the saved folder and mark data
 * into static fields, then starts StartupTask; the scan fills either configFolderPath or
 * subjectFolders. loadConfig splits the subject config into fields and calls showFolder, which
 * builds currentFolderItems as prefixed rows. onItemClicked acts on a row's prefix, checks the
 * item's licence status, then opens the activation, authenticate or login dialog or calls
 * playMedia, which picks the viewer activity. The static fields are the state these methods and
 * the listener classes share, and clearing exitHandled asks onWindowFocusChanged to run the
 * startup again.
 */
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
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.ViewGroup;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.activation.ConfirmClickListener;
import app.activation.FileActionListener;
import app.activation.MainScheduler;
import app.activation.MovieListClickListener;
import app.activation.NavigationItemListener;

import app.activation.DeviceId;
import app.activation.DialogClickHandler;
import app.activation.DialogShowListener;
import app.activation.DownloadBinder;
import app.activation.ListItemClickListener;
import app.activation.ServiceConnectionHandler;
import app.net.ContentUtils;
import app.util.AppUtils;
import app.activation.StartupTask;
import net.FolderEntry;

import java.io.File;
import java.io.IOException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.activation.ActivationDialogListener;
import app.activation.AddSubjectListener;
import app.activation.DialogActionListener;
import app.activation.DialogButtonListener;
import app.activation.SerialAndPasswordClickListener;
import app.activation.DialogDismissListener;
import app.activation.MainDialogClickListener;
import app.activation.MoviesListClickListener;
import app.activation.PasswordFocusListener;
import app.activation.SearchDialogListener;
import app.activation.WaitForConfigClickListener;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The launcher: finds the subject config in the saved content folder and shows the subject's
 * content list, or the welcome screen when there is none.
 */
public class MoviesListActivity extends AppCompatActivity {

    /** Settings read in onCreate from res/values/settings.xml. */
    public static String appTitle = "";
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
    /**
     * Video tag records are separated by this character and split on it by showVideoTags, so it
     * must be regex-escaped there.
     */
    public static final String FIELD_SEPARATOR = "|";
    /**
     * Splits one video tag record into its fields; showVideoTags keeps only records that have
     * exactly four fields.
     */
    public static final String QUERY_SEPARATOR = "?";
    /**
     * Row prefix that showFolder gives to .cache files, so onItemClicked can tell a stream row
     * from an ordinary "|FILE|" row.
     */
    public static final String CACHE_TOKEN = "|FILECLOUD|";
    public static final String CACHE_TOKEN_SUFFIX = ".cache";
    /** A streamed item (its CACHE_TOKEN row's file): SecureMediaPlayer plays it through FAS. */
    public static final String secureFileTag = CACHE_TOKEN_SUFFIX;
    public static final String MODE_TRIAL = "Trial";
    public static final String FALSE_STRING = "false";
    public static final int PAGE_SIZE = 10;
    public static String LOCKED_DEFAULT = FALSE_STRING;
    public static String storageMode = "MSD";
    public static String apiFlag = "N";
    public static String maxTagCount = "50";
    public static float fontSize = 18;

    /**
     * This and the other watched*Count fields are decimal strings that computeProgress writes from
     * its counters.
     */
    public static String watchedAbove80Count = "";
    public static String accountId = "";
    public static String accountId2 = "";
    /**
     * onItemClicked compares this with 11, together with countryCode "US", to require a login
     * before an item plays.
     */
    public static int accountType;
    public static String activationFileName = "Activation.dat";
    public static String activationKey2 = "";
    public static String activationKeyBackup = "";
    public static String activeAccountId = "";
    public static boolean activeKey;
    public static String activeScreen = "";
    public static String actorNames = "";
    public static String appVersion = "1.0";
    public static String subtitleColours = "";
    public static String cachedMarkData = "";
    public static String cachedToken = "";
    public static String cacheFileName = "PlayCount";
    public static String castList = "";
    public static String category = "";
    public static String cleanTitle = "SecureOfflineEdition";
    public static String clientGuid = "";
    public static String clKeyId = "";
    public static String clKeyValue = "";
    public static String configData = "";
    public static String configFolderPath = "";
    public static String configP2Extra = "";
    public static String configQ2Extra = "";
    public static String configV1 = "ContentLog.dat";
    public static String configX1 = "";
    public static String contentFolderName = "";
    public static String watchedUpTo80Count = "";
    public static String contentName = "PlayLog";
    public static String contentSetGuid = "";
    public static String countryCode = "";
    /**
     * The item last chosen for playing; onLoginSuccess and launchContent play it again after a
     * login or an authentication.
     */
    public static String currentMediaUrl = "";
    public static String currentMoviePath = "";
    /**
     * Unlike the fields around it, this one is not read or written by the methods shown here.
     */
    public static boolean dataLoaded;
    public static String deviceLicenseFileName = "DeviceLicense.dat";
    public static float displayDensity;
    public static String eleventhLicenseField = "";
    public static boolean enableCache;
    public static boolean enableSearch;
    public static String errorMessage = "";
    public static boolean exitHandled;
    public static String fallbackMediaPath = "";
    public static boolean fileFound;
    /**
     * Used in two ways: onItemClicked stores the text of a .cache file here, and startDownload
     * stores the download URL here.
     */
    public static String fileName = "";
    public static int fileTypeMode;
    public static boolean messagesFetched;
    public static String genreFilter = "";
    /**
     * showLoginDialog reads the saved password from the file with this stem plus ".pwd" in the
     * app's storage path.
     */
    public static String passwordFileStem = "Login";
    public static boolean hasNetwork;
    public static String watchedUpTo25Count = "";
    public static String progressSubjectText = "";
    public static String progressTimeText = "";
    public static String HTTP_BASE_URL = "";
    public static String HTTPS_BASE_URL = "";
    public static String i1 = "";
    public static boolean isLoadingMore;
    public static boolean isOffline;
    public static boolean isOnline;
    public static boolean isRefreshing;
    public static String languageCode = "";
    /**
     * Despite its name, this holds a path: the loaded subject folder (loadConfig) or the item last
     * opened; verifyEnvironment lists it when no subject folders were found.
     */
    public static String lastError2 = "";
    public static String lastPath = "";
    public static String watchedCount = "";
    public static String lastWatched = "";
    public static String launchSource = "";
    public static String licenseFileName = "License.dat";
    public static String subjectHours = "";
    public static int listOffset;
    public static int listPosition;
    public static boolean loggedIn;
    public static String loginToken = "";
    public static String logTag = "";
    public static String markerFileName = "Activated.dat";
    public static String meetingNumber = "";
    public static String meetingPassword = "";
    public static String messagesFileName = "BroadcastMessages.dat";
    public static String watchedUpTo50Count = "";
    public static boolean monitorEnabled;
    public static String moviesDir = "";
    public static String ninthLicenseField = "";
    public static boolean playbackActive;
    public static boolean playbackCancelled;
    public static double playbackSpeed;
    public static String posterPath = "";
    public static boolean registrationEnabled;
    public static int requestCode;
    /**
     * Start position that playMedia sets for the player: either the chosen tag's position or the
     * position read from the play log.
     */
    public static int savedPosition;
    public static double scaleFactor;
    public static double scaleFactorY;
    /**
     * A value above zero makes playMedia start the next video at this position; playMedia resets
     * it to 0 straight after, so only one play uses it.
     */
    public static int selectedTagId;
    public static String serialNumber = "";
    public static String sessionId = "";
    public static boolean showday;
    public static boolean showFolders;
    public static String SORT_ASCENDING = "";
    /**
     * configFolderPath followed by "/"; computeProgress counts only PlayLog keys that start with
     * it, which limits the counts to the current subject.
     */
    public static String storageDir = "";
    public static String storageDirMovies = "";
    public static boolean streamingEnabled;
    public static String subtitleStyle = "";
    public static boolean subtitlesEnabled;
    public static String tagLabel = "";
    public static String tenthLicenseField = "";
    public static String twelfthLicenseField = "";
    public static String uploadPath = "";
    public static String userEmail = "";
    public static String validityDays = "";
    public static String videoFolderPath = "";
    public static String videoFolderTag = "";
    /**
     * Field 13 of the subject config.
     */
    public static String videoListXml = "";
    public static String XMLapikey = "";
    /**
     * The online list XML (config field 14); when it is blank, showOnlineVideos does nothing and
     * askResume finds no match.
     */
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
    public String loginPassword = "";
    public String deviceId = "";
    public String deviceId2 = "";
    public boolean dialogShown;
    public String subjectName = "";
    public DownloadBinder downloadManager;
    public long elapsedMillis;
    public String email = "";
    public String emailLink = "";
    public String errorDetail = "";
    public String errorTitle = "";
    public String examMonth = "";
    public String examYear = "";
    public String expiryWord = "";
    public String facebookLink = "";
    public String G = "";
    /**
     * Watched share of the licence's minute limit, truncated to a whole percent by
     * computeProgress.
     */
    public int progressPercent;
    public String helpHtml = "";
    public String instagramLink = "";
    public boolean password1Shown;
    public boolean password2Shown;
    public boolean password3Shown;
    public boolean savePassword;
    /**
     * Cleared each time the config-check dialog opens.
     */
    public boolean isLoaded;
    public String keyPrefix = "";
    public String downloadTitle = "";
    public String websiteLink = "";
    public String moreLink = "";
    public ListView listView;
    public String helpTitle = "";
    public String marker = "";
    public String mobile = "";
    public String typedPassword = "";
    public String password = "";
    public String pendingMessage = "";
    /**
     * Set to -1 whenever the Video Tags dialog opens, meaning no tag is chosen yet.
     */
    public int selectedIndex;
    public String statusMessage = "";
    public String subjectFileMiddle = "";
    public String subjectFilePrefix = "";
    public String userName = "";
    public boolean zoomLiveEnabled;

    public final MoviesListActivity activity = this;
    /**
     * Each entry is a folder that holds the subject config. scanAndLoadConfig appends to it,
     * onItemClicked clears it when a subject loads, and verifyEnvironment shows one row per entry.
     */
    public final ArrayList<String> subjectFolders = new ArrayList<>();
    /**
     * Only its emptiness is read here: setupNavigation uses it to choose between "log out all" and
     * the help item on the dashboard.
     */
    public final Map<String, String[]> loggedInSubjects = new HashMap<>();
    public final ArrayList<FolderEntry> bannerItems = new ArrayList<>();
    public final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public String subjectKey = "";
    /**
     * Row 0 is an empty header. Every other row is "|FOLD|" plus a path, "|FILE|" plus a file URI,
     * or CACHE_TOKEN plus a file URI, and its index equals the ListView position that the click
     * handlers receive.
     */
    public String[] currentFolderItems = new String[0];
    public int maxEmailLength = 50;

    {
        // Runs for each new instance, before onCreate, so the native methods declared at the end
        // are bound before any of them is called.
        System.loadLibrary("nfa");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server calls run on the UI thread from the dialogs' click handlers.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        displayDensity = getResources().getDisplayMetrics().density;
        appTitle = getString(R.string.app_name);
        // A chained assignment gives all five server URL fields the same resource value; to give
        // one of them a different URL, this chain has to be split.
        baseUrl3 = baseUrl4 = activationUrl = configM2 = zoomServerUrl = getString(R.string.setting_server_url);
        configFileExtension = getString(R.string.setting_subject_code);
        // An empty subject code gives the bare stem. Any other code is lower-cased and added after
        // an underscore, so code "ABC" gives the stem, "_abc" and the same extension.
        configFileName = configFileExtension.equals("") ? "9XrB5Nm.jlk" : "9XrB5Nm_" + configFileExtension.toLowerCase() + ".jlk";
        licenseKey = getString(R.string.setting_license_key);
        licenseIv = getString(R.string.setting_license_iv);
        cipherKey = getString(R.string.setting_cipher_key);
        cipherIv = getString(R.string.setting_cipher_iv);
        messagesCipherKey = getString(R.string.setting_messages_key);
        zoomClientId = getString(R.string.setting_zoom_client_id);
        zoomClientSecret = getString(R.string.setting_zoom_client_secret);
        // Runs before the tag key is read because setupDashboard later depends on the link fields
        // and the action bar view that this sets.
        setupDashboardViews();
        tagKey = tagEncryptionKey = getString(R.string.setting_tag_key);
        // The IV is characters 8 to 15 of the tag key, the same slice readVideoTags uses. A
        // resource shorter than 16 characters makes substring throw here and ends onCreate.
        tagEncryptionIv = tagKey.substring(8, 16);
        SharedPreferences preferences = getSharedPreferences("AppSettings1", MODE_PRIVATE);
        // The saved folder path under the VideoFolderPath key goes into accountId2, trimmed; it is
        // empty until a folder has been saved.
        accountId2 = preferences.getString(VIDEO_FOLDER_PATH_KEY, "").trim();
        // Comma-framed file sizes of the items marked complete; confirmDelete appends to it and
        // writes it back under the same key.
        cachedMarkData = preferences.getString("MarkData", "");
        // Set before the task starts so the first focus change after creation does not start a
        // second StartupTask in onWindowFocusChanged.
        exitHandled = true;
        new StartupTask(this).execute();
    }

    /**
     * Looks for the subject config named configName in folder: the folder itself holds one
     * subject, or its sub folders, and those of its cleanTitle folder where Add Subject puts
     * them, hold one each (listed in subjectFolders). Runs off the UI thread.
     */
    public final void scanAndLoadConfig(String configName, String folder) {
        // Reset first, so an empty folder or a scan that finds nothing leaves the flag false for
        // the caller to read.
        fileFound = false;
        if (folder == null || folder.equals("")) {
            return;
        }
        File root = new File(folder);
        // A config directly in the folder means one subject. It sets configFolderPath and returns
        // before any sub folder is looked at, so subjectFolders stays unchanged in that case.
        if (new File(root, configName).isFile()) {
            configFolderPath = root.getPath();
            fileFound = true;
            return;
        }
        // Two parents are searched, each only one level deep: the folder itself and its cleanTitle
        // sub folder. For example, root/Physics/config and
        // root/SecureOfflineEdition/Chemistry/config are both added.
        for (File dir : new File[] {root, new File(root, cleanTitle)}) {
            File[] children = dir.listFiles();
            // listFiles gives null for a missing or unreadable directory; skipping it lets the
            // other parent still be searched.
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory() && new File(child, configName).isFile()) {
                    subjectFolders.add(child.getPath());
                    fileFound = true;
                }
            }
        }
    }

    public final void showAlertDialog(String title, String message, String buttonText) {
        showMessageDialog(title, message, buttonText);
    }

    /**
     * A one-button error dialog; the button only dismisses it and nothing else runs.
     */
    public final void showMessageDialog(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(buttonText, (dialog, which) -> dialog.dismiss());
        alertDialog.setIcon(R.drawable.error);
        alertDialog.show();
    }

    /**
     * Delegates to MoviesOnSDCard; onItemClicked and onLoginSuccess pass the install id, with its
     * dashes removed, through it to get the device GUID.
     */
    public static String md5Hex(String text) {
        return MoviesOnSDCard.md5Hex(text);
    }

    /**
     * Delegates the write to SecureMediaPlayer and passes its boolean result on.
     */
    public static boolean writeBytesToFile(String path, byte[] data) {
        return SecureMediaPlayer.writeBytesToFile(path, data);
    }

    /** Opens a link in the browser or the app that handles it. */
    public final void openUrl(String url) {
        // ACTION_VIEW picks the handling app from the URI scheme; when no app can handle it,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The dashboard: the banner, the buttons (each layout tag is its MoviesListClickListener
     * kind), the links that are set (each tag is its MovieListClickListener index) and the bottom
     * navigation. The action bar's hint tells of unread messages.
     */
    public final void setupDashboard() {
        // Marks the dashboard as showing; loadConfig clears the flag when a subject's list
        // replaces it.
        isOnline = true;
        setContentView(R.layout.dashboard);
        bannerPager = findViewById(R.id.bannerPager);
        bannerPager.setOnClickListener(new MovieListClickListener(this, 0));
        ViewGroup buttons = findViewById(R.id.dashboardButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Every child of the button container needs a numeric string tag: a missing or
            // non-numeric tag makes parseInt throw and the dashboard fails to build.
            buttons.getChildAt(i).setOnClickListener(new MoviesListClickListener(this, Integer.parseInt((String) buttons.getChildAt(i).getTag())));
        }
        ViewGroup links = findViewById(R.id.dashboardLinks);
        // Link tags are 1-based indexes into this array. Tag "1" is the website and tag "5" is the
        // email link, and a tag outside 1 to 5 throws ArrayIndexOutOfBoundsException.
        String[] urls = {websiteLink, moreLink, facebookLink, instagramLink, emailLink};
        for (int i = 0; i < links.getChildCount(); i++) {
            int index = Integer.parseInt((String) links.getChildAt(i).getTag());
            // A link whose setting string is empty is hidden instead of opening an empty URL.
            links.getChildAt(i).setVisibility(urls[index - 1].equals("") ? View.GONE : View.VISIBLE);
            links.getChildAt(i).setOnClickListener(new MovieListClickListener(this, index));
        }
        // Element 4 of the broadcast message data is parsed as a boolean: only "true", in any
        // case, shows the hint, and any other value hides it.
        boolean unread = Boolean.parseBoolean(ContentUtils.loadBroadcastMessages(this)[4]);
        actionViewLayout.findViewById(R.id.hintView).setVisibility(unread ? View.VISIBLE : View.GONE);
        setupNavigation(false);
    }

    /**
     * Your Progress (MoviesListClickListener 8): the licence's play time as the list header reads
     * it (minutes watched of the subject's minutes) and each item of the subject in the play log
     * (its position of its length, as SecureMediaPlayer leaves them).
     */
    public final void computeProgress() {
        double watched = 0;
        double limit = 0;
        try {
            // The licence is read from the app's private files directory and decrypted to text
            // before the play time is searched for.
            String data = MoviesOnSDCard.decrypt(ContentUtils.readFileBytes(new File(getFilesDir(), licenseFileName).getPath()));
            // Two layouts are accepted. From the "Android:" marker the text is split on ':', so
            // "Android:90:600" gives 90 minutes watched of 600. Otherwise the split is on ';'
            // after "WindowsTotalPlayTime;". With neither marker, substring(-1) throws and the
            // catch keeps both values at zero.
            String[] time = data.indexOf("Android:") >= 0 ? data.substring(data.indexOf("Android:")).trim().split(":")
                    : data.substring(data.indexOf("WindowsTotalPlayTime;")).split(";");
            watched = Double.parseDouble(time[1].trim());
            limit = Double.parseDouble(time[2].trim());
        } catch (Exception e) {
            // No licence, or none with play time: nothing watched yet.
        }
        // A zero limit gives 0 and avoids dividing by zero. The int cast truncates, so 599 of 600
        // minutes shows 99.
        progressPercent = limit > 0 ? (int) (watched * 100 / limit) : 0;
        progressSubjectText = "Subject: " + subjectName;
        progressTimeText = "Time Watched: " + hours(watched) + " hours";
        subjectHours = hours(limit);
        int[] counts = new int[5];
        // PlayLog stores an item's position under its path and the item's length under its path
        // plus "|Length"; both values are read as numbers.
        Map<String, ?> log = getSharedPreferences("PlayLog", MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> item : log.entrySet()) {
            // Only position keys of the current subject are counted; the "|Length" keys are
            // skipped here and looked up by name instead.
            if (item.getKey().startsWith(storageDir) && !item.getKey().endsWith("|Length")) {
                Object length = log.get(item.getKey() + "|Length");
                // With no length saved, the share is 0 and the item counts as watched up to 25%.
                // For example, position 300 of length 1000 gives 0.3, which falls in the up-to-50%
                // bucket.
                double part = length != null ? Double.parseDouble(item.getValue().toString()) / Double.parseDouble(length.toString()) : 0;
                counts[0]++;
                // Bucket 1 holds shares up to 0.25, bucket 2 up to 0.5, bucket 3 up to 0.8 and
                // bucket 4 anything above; counts[0] is the total over all buckets.
                counts[part <= 0.25 ? 1 : part <= 0.5 ? 2 : part <= 0.8 ? 3 : 4]++;
            }
        }
        watchedCount = String.valueOf(counts[0]);
        watchedUpTo25Count = String.valueOf(counts[1]);
        watchedUpTo50Count = String.valueOf(counts[2]);
        watchedUpTo80Count = String.valueOf(counts[3]);
        watchedAbove80Count = String.valueOf(counts[4]);
    }

    /**
     * Converts minutes to hours rounded half-up to two decimals, so 100 minutes gives 1.67.
     * Double.toString drops trailing zeros, so 90 minutes shows "1.5".
     */
    private static String hours(double minutes) {
        return Double.toString(new java.math.BigDecimal(minutes / 60).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue());
    }

    /** The action bar's view (user label, messages hint and badge), the dashboard's links and the help. */
    public final void setupDashboardViews() {
        // Inflated without a parent because the action bar becomes its parent; the theme must
        // provide a support action bar, or getSupportActionBar returns null here.
        actionViewLayout = getLayoutInflater().inflate(R.layout.action_view_layout, null);
        ((TextView) actionViewLayout.findViewById(R.id.hintView)).setText(R.string.hint_new_messages);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionViewLayout);
        // The links are read only once, here; setupDashboard reads these fields, so this method
        // has to run before it, as onCreate ensures.
        websiteLink = getString(R.string.setting_link_website);
        moreLink = getString(R.string.setting_link_more);
        facebookLink = getString(R.string.setting_link_facebook);
        instagramLink = getString(R.string.setting_link_instagram);
        emailLink = getString(R.string.setting_link_email);
        helpTitle = getString(R.string.nav_help);
        helpHtml = getString(R.string.help_html);
    }

    /**
     * The bottom navigation of the dashboard or of a subject (inSubject) with NavigationItemListener:
     * its second item adds a subject or, in a subject, lists the video tags; its last item logs out
     * all subjects that use log in (dashboard) or the logged-in subject, else it shows the help.
     * The user label shows the licence's user name.
     */
    public final void setupNavigation(boolean inSubject) {
        BottomNavigationView navigation = findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        // The same menu item means "video tags" inside a subject and "add subject" on the
        // dashboard; NavigationItemListener tells the two apart.
        menu.findItem(R.id.action_lud).setTitle(inSubject ? R.string.nav_video_tags : R.string.nav_add_subject);
        // A log-out title appears only when there is something to log out. On the dashboard with
        // no logged-in subjects, the item shows the help title instead.
        boolean logOut = inSubject ? loggedIn : !loggedInSubjects.isEmpty();
        menu.findItem(R.id.action_lud_log_out).setTitle(!logOut ? helpTitle : getString(inSubject ? R.string.nav_log_out : R.string.nav_log_out_all));
        navigation.setOnNavigationItemSelectedListener(new NavigationItemListener(this, 0));
        // Joins the two values with a space and trims the result, so when both are empty the label
        // is empty and the scheduler below does not start.
        String user = (genreFilter + " " + cachedToken).trim();
        ((TextView) actionViewLayout.findViewById(R.id.actionIconUserLblId)).setText(user);
        if (!user.equals("")) {
            new MainScheduler(this).run();
        }
    }

    /** The storage permission asked by MoviesListClickListener 1 and 2: once granted, the folder chooser. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 138 is handled, and only the first grant result decides whether the
        // folder chooser opens; a denial leaves the screen as it is.
        if (requestCode == 138 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, FileSystemBrowser.class));
        }
    }

    /**
     * Long press on an item of the list: asks before FileActionListener 0 deletes its file, or
     * marks it complete (",size," in cachedMarkData, where the rows look for their checked icon).
     */
    public final boolean confirmDelete(int position) {
        // Returning false for the header, for folder rows and for stream rows leaves the long
        // press unconsumed. Returning true consumes it, so no item click follows the dialog.
        if (position <= 0 || position >= currentFolderItems.length || !currentFolderItems[position].startsWith("|FILE|")) {
            return false;
        }
        // Removes the six-character "|FILE|" prefix, leaving the item's file URI.
        String item = currentFolderItems[position].substring(6);
        new AlertDialog.Builder(this).setTitle("Delete File?").setMessage(Uri.parse(item).getLastPathSegment())
                .setIcon(R.drawable.icosquare).setPositiveButton("Delete", new FileActionListener(this, 0, item))
                .setNeutralButton("Mark as Complete", (dialog, which) -> {
                    // The size is framed by commas, for example ",1048576,", so a lookup for one
                    // size cannot match inside a longer number. Files of the same size share one
                    // mark.
                    cachedMarkData += "," + ContentUtils.document(this, item).length() + ",";
                    // Saved under the same MarkData key that onCreate reads back, so marks last
                    // across restarts.
                    getSharedPreferences("AppSettings1", MODE_PRIVATE).edit().putString("MarkData", cachedMarkData).apply();
                    // Redraws the visible rows so the checked icon appears without rebuilding the
                    // adapter.
                    listView.invalidateViews();
                }).setNegativeButton("Cancel", null).show();
        return true;
    }

    public final void logOutUser() {
        showLogOutDialog();
    }

    /**
     * Reads the subject config in configFolderPath through the native reader and fills the
     * settings it holds. Its fields, '|'-separated: 0 subject code, 1 content set GUID, 2 subject
     * name, 3 content folder name, 4 storage ("MSD" or "Device"), 5 short add message ("Y"),
     * 6 streaming offered, 7 folders shown, 8 play time shown, 9 buy courses link, 10 free
     * resources link, 11 Zoom class, 12 live class, 13 video list XML, 14 online list XML,
     * 15 Zoom meeting number, 16 its password, 21 content set id. Then the content list shows.
     */
    public final void loadConfig(String configExtension, boolean reload) {
        String configText;
        try {
            // Opening throws FileNotFoundException, an IOException, when the config is missing.
            // detachFd takes the raw descriptor away from this object, which then no longer closes
            // it.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(configFolderPath, configFileName), ParcelFileDescriptor.MODE_READ_ONLY);
            configText = gC(descriptor.detachFd(), configExtension);
        } catch (IOException e) {
            // Any failure to open becomes text containing "error", so the validity check below
            // routes it to the config-check dialog.
            configText = "error " + e.getMessage();
        }
        // Splits on a regex-escaped '|'. Empty text gives no fields, which the length check below
        // rejects.
        String[] fields = TextUtils.split(configText, "\\|");
        // The config check (DialogActionListener 0) fetches this subject's config into storageDir.
        contentSetGuid = fields.length > 1 ? fields[1] : "";
        storageDir = configFolderPath + "/";
        // Field 21 is the last one named, so at least 22 fields are needed. Any "error" in the
        // text, in any case, also rejects the config.
        if (configText.toLowerCase().indexOf("error") >= 0 || fields.length < 22) {
            showConfigCheckDialog("The subject config at path: " + configFolderPath + "\n\nMight be damaged. Delete using File Manager and re-add the Subject. Msg 10125 " + configData);
            return;
        }
        subjectName = fields[2];
        contentFolderName = fields[3];
        storageMode = fields[4];
        // Flags are true only for an exact upper-case "Y"; "y" or an empty field counts as false.
        streamingEnabled = fields[6].equals("Y");
        showFolders = fields[7].equals("Y");
        showday = fields[8].equals("Y");
        buyCoursesLink = fields[9];
        baseDownloadPath = fields[10];
        zoomLiveEnabled = fields[11].equals("Y");
        arrideLiveEnabled = fields[12].equals("Y");
        videoListXml = fields[13];
        XMLTvList = fields[14];
        meetingNumber = fields[15];
        meetingPassword = fields[16];
        lastError2 = configFolderPath;
        // Marks that a subject list, not the dashboard, is showing.
        isOnline = false;
        showFolder(configFolderPath);
    }

    /** Lists a content folder: the header row, then its folders and items. */
    public final void showFolder(String folder) {
        ArrayList<String> rows = new ArrayList<>();
        // Placeholder for the header at position 0, so each child's row index matches its ListView
        // position; the click handlers skip row 0.
        rows.add("");
        File[] children = new File(folder).listFiles();
        if (children != null) {
            // File sorts by path name, so folders and items appear in one name order, with no
            // folders-first grouping.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    rows.add("|FOLD|" + child.getPath());
                } else if (child.getName().matches(".*\\.(mp_|doc_|pd_)$")) {
                    rows.add("|FILE|" + Uri.fromFile(child));
                } else if (child.getName().endsWith(CACHE_TOKEN_SUFFIX)) {
                    // Stream files get the CACHE_TOKEN prefix, which onItemClicked uses to read
                    // the address the file holds before playing.
                    rows.add(CACHE_TOKEN + Uri.fromFile(child));
                }
            }
        }
        currentFolderItems = rows.toArray(new String[0]);
        setContentView(R.layout.dirlist);
        listView = findViewById(R.id.movielist);
        listView.setAdapter(new MoviesOnSDCard(this, currentFolderItems));
        listView.setOnItemClickListener(new ListItemClickListener(this, 1));
        // Long presses go to confirmDelete, which reacts only to "|FILE|" rows.
        listView.setOnItemLongClickListener((parent, view, position, id) -> confirmDelete(position));
        setupNavigation(true);
    }

    /** The subject folders found by the scan, one row each; a click loads that subject. */
    public final void verifyEnvironment(boolean reload) {
        // With no subject folders from the scan, the folder in lastError2 is listed instead of a
        // subject picker.
        if (subjectFolders.isEmpty()) {
            showFolder(lastError2);
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        rows.add("");
        for (String folder : subjectFolders) {
            rows.add("|FOLD|" + folder);
        }
        currentFolderItems = rows.toArray(new String[0]);
        setContentView(R.layout.dirlist);
        listView = findViewById(R.id.movielist);
        listView.setAdapter(new MoviesOnSDCard(this, currentFolderItems));
        listView.setOnItemClickListener(new ListItemClickListener(this, 1));
        // The subject picker keeps the dashboard's navigation because no subject is loaded yet.
        setupNavigation(false);
    }

    /**
     * Row 0 is the header; a folder opens (a subject folder loads its config), a partial download
     * of the online list asks to resume, an item plays (a stream file from the address it holds).
     */
    public final void onItemClicked(int position) {
        if (position <= 0 || position >= currentFolderItems.length) {
            return;
        }
        String row = currentFolderItems[position];
        if (row.startsWith("|FOLD|")) {
            String folder = row.substring(6);
            // A folder that holds the config is a subject: it becomes configFolderPath and loads,
            // and any other folder is opened as a plain list.
            if (new File(folder, configFileName).isFile()) {
                configFolderPath = folder;
                subjectFolders.clear();
                loadConfig(configFileExtension, false);
            } else {
                showFolder(folder);
            }
            return;
        }
        String path = Uri.parse(row.replace("|FILE|", "").replace(CACHE_TOKEN, "")).getPath();
        File file = new File(path);
        // Element 0 is true for a partial download. When askResume finds the item in the online
        // list, the resume dialog replaces playing; otherwise the item plays as it is.
        if (Boolean.parseBoolean(ContentUtils.getDownloadProgress(file.getName(), true, file.length())[0]) && askResume(file.getName())) {
            return;
        }
        if (row.startsWith(CACHE_TOKEN)) {
            // A stream file's bytes are read as UTF-8 text, the address the player uses, into
            // fileName.
            fileName = new String(ContentUtils.readFileBytes(path), StandardCharsets.UTF_8);
        }
        MoviesOnSDCard rows = (MoviesOnSDCard) listView.getAdapter();
        // Constructed before DeviceId.installId is read on the next line; keep this order when
        // changing it.
        new DeviceId(this);
        String deviceGuid = md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));
        currentMediaUrl = path;
        String status = rows.gas(path, deviceGuid, rows);
        // The status string is compared with the adapter's own status values: expired asks to
        // authenticate, and anything other than activated asks to activate.
        if (status.equals(rows.expiredStatus)) {
            showAuthenticateDialog(path);
            return;
        }
        if (!status.equals(rows.activatedStatus)) {
            // Remembers the item so the activation flow knows what was chosen; the empty source
            // means a local item.
            lastError2 = path;
            showActivationDialog("");
            return;
        }
        // An 11-character "US" serial plays only while logged in; the login then plays the item.
        if (accountType == 11 && countryCode.equalsIgnoreCase("US") && !loggedIn) {
            showLoginDialog("Local");
            return;
        }
        // The file name is the display name shown by the viewer.
        playMedia(path, deviceGuid, new File(path).getName(), "Local");
    }

    /** Asks to resume the download of the online list's item of that file name; false if none. */
    public final boolean askResume(String name) {
        try {
            // An empty or unparsable online list ends in the catch and gives false, so the item
            // simply plays.
            NodeList videos = ContentUtils.parseXml(XMLTvList).getElementsByTagName("Video");
            for (int i = 0; i < videos.getLength(); i++) {
                Element video = (Element) videos.item(i);
                // The first Video element whose DownloadFileName equals the file name wins; others
                // are not checked.
                if (MoviesFromOnline.getElementText(video, "DownloadFileName").equals(name)) {
                    new AlertDialog.Builder(this).setMessage("Resume the download of " + name + "?").setNegativeButton("Cancel", null)
                            .setPositiveButton("Resume", new ConfirmClickListener(this, MoviesFromOnline.getElementText(video, "Size"), MoviesFromOnline.getElementText(video, "DownloadURL"),
                                    MoviesFromOnline.getElementText(video, "SubFolder1stLevel"), MoviesFromOnline.getElementText(video, "Name"), name, 1)).show();
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /** Reloads the screen when a listener asks for it (exitHandled cleared) or on first focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain with a reload requested continues; losing focus or an already-handled
        // state returns at once.
        if (!hasFocus || exitHandled) {
            return;
        }
        // Set before the task starts so further focus events cannot start more tasks while this
        // one runs.
        exitHandled = true;
        // The saved folder is read again because it may have changed while another screen had
        // focus.
        accountId2 = getSharedPreferences("AppSettings1", MODE_PRIVATE).getString(VIDEO_FOLDER_PATH_KEY, "").trim();
        new StartupTask(this).execute();
    }

    /** Starts the viewer for an item: HTML (.doc_), PDF (.pd_) or video. */
    public final void playMedia(String path, String deviceGuid, String displayName, String source) {
        currentMediaUrl = path;
        lastPath = path;
        // Live content opens the live class dialogs instead of a viewer activity.
        if (source.equals("Live")) {
            showLiveClass(path, deviceGuid);
            return;
        }
        Class<?> viewer;
        // The markers are looked for anywhere in the path, not only at its end, and .doc_ is
        // tested before .pd_.
        if (path.indexOf(".doc_") >= 0) {
            lastError2 = path;
            viewer = showHTML.class;
        } else if (path.indexOf(".pd_") >= 0) {
            lastError2 = path;
            viewer = dpv.class;
        } else {
            isOffline = true;
            enableCache = true;
            currentMoviePath = path;
            // A tag plays from its position (DialogClickHandler 0), an item from where it was left.
            savedPosition = selectedTagId > 0 ? selectedTagId : Integer.parseInt(ContentUtils.updatePlayLog(this, "Read", path, "0"));
            selectedTagId = 0;
            // Both options are on only when their setting resource is exactly "Y".
            monitorEnabled = getString(R.string.setting_display_monitor).equals("Y");
            subtitlesEnabled = getString(R.string.setting_subtitles).equals("Y");
            viewer = SecureMediaPlayer.class;
        }
        Intent intent = new Intent(this, viewer);
        // The viewer gets the device GUID, display name and source as extras.
        intent.putExtra("deviceGuid", deviceGuid);
        intent.putExtra("displayName", displayName);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    /** The Video Tags list of the subject, with Play and Delete. */
    public static void showVideoTags(MoviesListActivity a) {
        String entries = readVideoTags(a);
        ArrayList<String> names = new ArrayList<>();
        // For example, a record "a?b?Intro?d" has four fields and shows "Intro"; a record with any
        // other field count is left out of the list, while the Play and Delete handlers still get
        // the whole decrypted text.
        for (String record : entries.split("\\" + FIELD_SEPARATOR)) {
            String[] fields = record.split("\\" + QUERY_SEPARATOR);
            if (fields.length == 4) {
                names.add(fields[2]);
            }
        }
        Dialog dialog = new Dialog(a);
        dialog.setTitle("Video Tags");
        dialog.setContentView(R.layout.dialog_video_tags);
        ListView list = dialog.findViewById(R.id.videoList);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(a, R.layout.simple_list_item_1, names));
        // -1 means no row has been chosen yet.
        a.selectedIndex = -1;
        list.setOnItemClickListener(new ListItemClickListener(a, 0));
        // Play and Delete each get the whole decrypted tag text, with kinds 0 and 1 of
        // DialogClickHandler.
        dialog.findViewById(R.id.buttonPlayTag).setOnClickListener(new DialogClickHandler(a, dialog, entries, 0));
        dialog.findViewById(R.id.buttonDeleteTag).setOnClickListener(new DialogClickHandler(a, dialog, entries, 1));
        dialog.show();
    }

    public static void reloadVideoTags(MoviesListActivity a) {
        showVideoTags(a);
    }

    /** The decrypted tag file: the larger of the subject folder's copy and the device's copy. */
    public static String readVideoTags(MoviesListActivity a) {
        String deviceDir = AppUtils.getStoragePath(a);
        // Makes sure the device folder ends in '/' before the tag file name is appended.
        if (!deviceDir.endsWith("/")) {
            deviceDir = deviceDir + "/";
        }
        File folderCopy = new File(storageDir + contentFolderName + "/Tags_" + contentFolderName);
        File deviceCopy = new File(deviceDir + "Tags_" + contentFolderName);
        // A missing file has length 0, so the larger copy wins, and a tie goes to the subject
        // folder's copy. When both are missing, the folder copy is chosen and fails the isFile
        // test.
        File tags = folderCopy.length() >= deviceCopy.length() ? folderCopy : deviceCopy;
        if (!tags.isFile()) {
            return "";
        }
        try {
            // The first eight characters of the tag key are the key and the next eight the IV; a
            // decrypt failure gives an empty list rather than an error.
            return ContentUtils.decryptDes(tagKey.substring(0, 8), tagKey.substring(8, 16), ContentUtils.readFileBytes(tags.getPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /** Downloads an item into the subject's folder through DownloadService. */
    public final void startDownload(String size, String url, String subFolder, String name, String path) {
        // fileName is reused here to hold the download URL for the download service.
        fileName = url;
        downloadTitle = name;
        storageDirMovies = subjectFolderTree();
        // "%2F" is an encoded '/', so the sub folder is added inside the tree URI's encoded
        // document path.
        MoviesFromOnline.downloadPath = storageDirMovies + "%2F" + subFolder;
        MoviesFromOnline.downloadFileName = path;
        // BIND_AUTO_CREATE creates the service if it is not running; ServiceConnectionHandler kind
        // 1 takes over once it connects.
        bindService(new Intent(this, DownloadService.class), new ServiceConnectionHandler(this, 1), BIND_AUTO_CREATE);
    }

    /**
     * The subject folder (configFolderPath, on the device's shared storage) as the device's
     * documents provider names it: the tree URI that the downloads write into.
     */
    public final String subjectFolderTree() {
        String storage = android.os.Environment.getExternalStorageDirectory().getPath() + "/";
        // A folder under shared storage becomes relative, for example
        // "/storage/emulated/0/Courses/Phy" becomes "Courses/Phy". A path outside it is used
        // whole.
        String folder = configFolderPath.startsWith(storage) ? configFolderPath.substring(storage.length()) : configFolderPath;
        // The relative path after "primary:" is the document id of the external storage provider's
        // primary volume; buildTreeDocumentUri percent-encodes it into the tree URI.
        return android.provider.DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + folder).toString();
    }

    /**
     * The Online button (R.id.moviesFromOnline): the loaded subject's online videos (XMLTvList)
     * not yet downloaded; nothing while no subject is loaded.
     */
    public void showOnlineVideos(View view) {
        // Blank or whitespace-only XML means no online list, so nothing opens.
        if (XMLTvList.trim().equals("")) {
            return;
        }
        storageDirMovies = subjectFolderTree();
        // The caller extra carries this class's simple name, "MoviesListActivity".
        startActivity(new Intent(this, MoviesFromOnline.class).putExtra("caller", getClass().getSimpleName()));
    }


    /** GET of url; returns the reply body and throws when the request fails. */
    public static String httpGet(String url) throws Exception {
        return httpGetWithContext(url, null);
    }

    /** Like httpGet, with the cookies of the session kept in context across requests. */
    public static String httpGetWithContext(String url, HttpContext context) throws Exception {
        // The cookie store is attached only once per context, so the calls that share one context,
        // such as Send OTP and then Validate OTP, keep the same server session.
        if (context != null && context.getAttribute(ClientContext.COOKIE_STORE) == null) {
            context.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
        }
        // Each call uses a new client with 15-second socket, connect and connection-pool timeouts;
        // a network failure throws to the caller.
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        params.setParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 15000L);
        HttpResponse response = httpClient.execute(new HttpGet(url), context);
        // The body is returned whatever the HTTP status, decoded as UTF-8.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * The text of a server reply, which is Base64 of UTF-8 text. A reply that is not Base64 gives
     * "|" (an empty message), so the callers' substring(0, lastIndexOf("|")) holds.
     */
    public static String decodePayload(String reply) {
        try {
            return new String(Base64.decode(reply, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "|";
        }
    }

    /** A plain request query as the mid value, encoded as AppUtils encodes the other requests. */
    public static String encodeParam(String plainQuery) {
        return AppUtils.encodeRequest("", plainQuery);
    }

    /**
     * Delegates to SecureMediaPlayer.encryptText and passes its exceptions on.
     */
    public static byte[] encryptDesede(String plain) throws Exception {
        return SecureMediaPlayer.encryptText(plain);
    }

    public static void showOkMessage(String title, String message, MoviesListActivity activity) {
        activity.showMessageDialog(title, message, "OK");
    }

    /** Logs the subject out on the server; a refusal or a failed request is shown and gives false. */
    public static boolean logOutUser(String serial, String contentSetGuid, MoviesListActivity activity) {
        // The action and the serial and content set GUID fields are put together as AppUtils
        // builds the other requests.
        String request = AppUtils.withAction("|Action=LogOut", "|SerialNumber=" + serial + "|ContentSetGUID=" + contentSetGuid);
        String reply;
        try {
            // A failed request is turned into "|", the same as a reply that is not Base64, so both
            // reach the "Unable to connect" branch.
            reply = decodePayload(httpGet(baseUrl3 + "qmxana.php?mid=" + request).trim());
        } catch (Exception e) {
            reply = "|";
        }
        // The text before the last '|' is the message, so "OK|" gives "OK" and "|" gives an empty
        // message.
        String message = reply.substring(0, reply.lastIndexOf("|"));
        if (message.equals("")) {
            activity.showMessageDialog("Unable to connect", "Please make sure that this device's internet connection is working and try again.", "OK");
            return false;
        }
        // "error" or "invalid" anywhere in the message, in any case, counts as a refusal; the
        // server's error marker is replaced by "Error" before the message is shown.
        if (message.toLowerCase().indexOf("error") >= 0 || message.toLowerCase().indexOf("invalid") >= 0) {
            activity.showMessageDialog("Log Out failure", message.replace("$:!Server Error$:!", "Error"), "OK");
            return false;
        }
        return true;
    }

    /** Puts layout in dialog with one button per text under it, and returns the buttons. */
    private Button[] setDialogContent(Dialog dialog, int layout, String... texts) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 makes the inflated layout take all the height the buttons
        // leave; passing root with attachToRoot false keeps the layout's own parameters.
        root.addView(getLayoutInflater().inflate(layout, root, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button[] buttons = new Button[texts.length];
        // Buttons are created in the order of the texts, so callers address them by index, as
        // buttons[0] for the first text.
        for (int i = 0; i < texts.length; i++) {
            buttons[i] = new Button(this);
            buttons[i].setText(texts[i]);
            root.addView(buttons[i]);
        }
        dialog.setContentView(root);
        return buttons;
    }

    /** A message that may hold an update link, which is made clickable. */
    public final void showAuthFailedDialog(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        // Each http or https run up to the next whitespace becomes an anchor, and newlines become
        // <br> because Html.fromHtml drops plain line breaks.
        alertDialog.setMessage(Html.fromHtml(message.replaceAll("(https?://\\S+)", "<a href='$1'>$1</a>").replace("\n", "<br>")));
        alertDialog.setButton(buttonText, new MainDialogClickListener(this, 5));
        alertDialog.setIcon(R.drawable.error);
        // The dialog must be shown first: its message view does not exist until then, and the next
        // statement looks it up to make the links clickable.
        alertDialog.show();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The activation form; source is the source type that playMedia gets after activation. Check
     * Serial Key (ActivationDialogListener 2) opens the fields and Send OTP (1), which opens
     * Validate OTP (0), which enables Activate; Activate sends the typed registration fields.
     */
    public final void showActivationDialog(String source) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Activate Content");
        // Not cancelable, so the dialog closes only through its buttons, for example Activate
        // Later.
        dialog.setCancelable(false);
        Button[] buttons = setDialogContent(dialog, R.layout.dialog_activation, "Check Serial Key", "Send OTP", "Validate OTP", "Activate", "Activate Later");
        registrationEnabled = true;
        fileTypeMode = 0;
        // One context is shared by Send OTP and Validate OTP so both requests carry the same
        // cookies.
        HttpContext context = new BasicHttpContext();
        // Send OTP, Validate OTP and Activate start disabled; each earlier step enables the next,
        // while Check Serial Key and Activate Later stay usable.
        for (int i = 1; i < 4; i++) {
            buttons[i].setEnabled(false);
        }
        buttons[0].setOnClickListener(new ActivationDialogListener(this, dialog, dialog.findViewById(R.id.nameButton), dialog.findViewById(R.id.passwordLabel), buttons[1]));
        buttons[1].setOnClickListener(new ActivationDialogListener(this, dialog, context, buttons[1], buttons[2], 1));
        buttons[2].setOnClickListener(new ActivationDialogListener(this, dialog, context, buttons[2], buttons[3], 0));
        // The leading empty entry leaves month and year unchosen by default; the years offered are
        // the current one and the next two.
        String[] months = {"", "01 - Jan", "02 - Feb", "03 - Mar", "04 - Apr", "05 - May", "06 - Jun",
                "07 - Jul", "08 - Aug", "09 - Sep", "10 - Oct", "11 - Nov", "12 - Dec"};
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = {"", String.valueOf(year), String.valueOf(year + 1), String.valueOf(year + 2)};
        ((Spinner) dialog.findViewById(R.id.spMonth)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months));
        ((Spinner) dialog.findViewById(R.id.spYear)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years));
        buttons[3].setOnClickListener(new DialogClickHandler(this, dialog, source, 3));
        buttons[4].setOnClickListener(new DialogActionListener(this, dialog, 4));
        dialog.show();
    }

    /** Login for subjects with log in / log out; source is the source type passed on to playMedia. */
    public final void showLoginDialog(String source) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Log In");
        Button[] buttons = setDialogContent(dialog, R.layout.dialog_login, "Login", "Forgot Password");
        // A saved password fills the field and ticks the save box; with nothing saved the box
        // starts unticked.
        String savedPassword = SecureMediaPlayer.readFileText(AppUtils.getStoragePath(this), passwordFileStem + ".pwd");
        ((EditText) dialog.findViewById(R.id.password)).setText(savedPassword);
        ((CheckBox) dialog.findViewById(R.id.chkSavePassword)).setChecked(!savedPassword.equals(""));
        buttons[0].setOnClickListener(new DialogClickHandler(this, dialog, source, 2));
        buttons[1].setOnClickListener(v -> showForgotPasswordDialog());
        dialog.show();
    }

    /** Asks for the email (and the serial when no subject is activated) before the OTP dialog. */
    public final void showForgotPasswordDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Forgot Password");
        // An empty login token picks the layout that also asks for the serial, handled by
        // DialogActionListener kind 3 instead of kind 2.
        boolean askSerial = loginToken.equals("");
        Button[] buttons = setDialogContent(dialog, askSerial ? R.layout.dialog_forgot_password_url : R.layout.dialog_forgot_password, "Next");
        buttons[0].setOnClickListener(new DialogActionListener(this, dialog, askSerial ? 3 : 2));
        dialog.show();
    }

    /** Send OTP, validate it, then set the new password. */
    public final void showChangePasswordDialog(String serial, String email) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Change Password");
        Button[] buttons = setDialogContent(dialog, R.layout.dialog_change_password, "Send OTP", "Validate OTP", "Set Password");
        // Send OTP and Validate OTP share this context so the server sees one session.
        HttpContext context = new BasicHttpContext();
        EditText newPassword = dialog.findViewById(R.id.editText29);
        // The new-password field is hidden at first, and Validate OTP and Set Password start
        // disabled, so the steps follow their order.
        newPassword.setVisibility(View.GONE);
        newPassword.setOnFocusChangeListener(new PasswordFocusListener(this, newPassword));
        buttons[1].setEnabled(false);
        buttons[2].setEnabled(false);
        buttons[0].setOnClickListener(new SerialAndPasswordClickListener(this, serial, email, context, buttons[0], buttons[1], buttons[2], 1));
        buttons[1].setOnClickListener(new SerialAndPasswordClickListener(this, dialog, context, buttons[0], buttons[1], newPassword, buttons[2]));
        buttons[2].setOnClickListener(new SerialAndPasswordClickListener(this, dialog, serial, email, buttons[0], buttons[1], buttons[2], 3));
        dialog.show();
    }

    public final void showLogOutDialog() {
        // The positive button gets a null listener here because a listener given to the builder
        // would close the dialog on click.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Log Out")
                .setMessage("Click the Log Out button to log out of this subject.")
                .setIcon(R.drawable.icosquare).setPositiveButton("Log Out", null).setNegativeButton("Cancel", null).show();
        // getButton works only after show; the listener set here replaces the built-in one, so the
        // dialog stays open until DialogActionListener kind 1 closes it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogActionListener(this, alertDialog, 1));
    }

    public final void showAddSubjectDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Add Subject");
        Button[] buttons = setDialogContent(dialog, R.layout.dialog_add_subject, "Check Serial Key", "Close", "Confirm Add Subject", "Cancel");
        TextView subject = new TextView(this);
        ((LinearLayout) buttons[0].getParent()).addView(subject, 1);
        EditText key = dialog.findViewById(R.id.editText31);
        // Any earlier typed key, kept in subjectKey, fills the field again.
        key.setText(subjectKey);
        ((TextView) dialog.findViewById(R.id.textView7)).setText("Enter the Serial Key of the subject and click 'Check Serial Key'.");
        // Confirm Add Subject and Cancel stay disabled until the serial check enables them.
        buttons[2].setEnabled(false);
        buttons[3].setEnabled(false);
        buttons[0].setOnClickListener(new SerialAndPasswordClickListener(this, dialog, buttons[0], buttons[1], buttons[2], buttons[3], subject));
        buttons[1].setOnClickListener(new DialogDismissListener(dialog, 1));
        buttons[2].setOnClickListener(new AddSubjectListener(this, buttons[0], buttons[1], buttons[2], buttons[3], dialog));
        buttons[3].setOnClickListener(new DialogDismissListener(dialog, 2));
        dialog.setOnShowListener(new SearchDialogListener(this, buttons[0], key));
        dialog.show();
    }

    /** After a login: plays currentMediaUrl as the activation does (source is the source type). */
    public final void onLoginSuccess(String source) {
        new DeviceId(this);
        String dGuid = md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));
        // Live content gets an empty display name, and a local item gets the last segment of its
        // path.
        playMedia(currentMediaUrl, dGuid, !source.equals("Live") ? ContentUtils.lastPathSegment(currentMediaUrl) : "", source);
    }

    /** Expired content: Authenticate (DialogShowListener, ClickActionListener 4) renews the licence, then plays path. */
    public final void showAuthenticateDialog(String path) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Authenticate").setIcon(R.drawable.icosquare)
                .setMessage("The licence of this content has expired. Connect to the internet and click Authenticate to renew it.")
                .setPositiveButton("Authenticate", null).setNegativeButton("Cancel", null).create();
        // The Authenticate button's behaviour is attached once the dialog is shown, through
        // DialogShowListener with the content's path.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, path));
        dialog.show();
    }

    /** After an authentication: plays the content at path. */
    public final void launchContent(String path) {
        // Stores the path where onLoginSuccess reads it, then plays it as a local item.
        currentMediaUrl = path;
        onLoginSuccess("Local");
    }

    public final void checkDeveloperMode() {
        // Reads the development-settings flag with a default of 0; only the value 1 shows the
        // message.
        if (Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage("Disable developer mode and restart the app.");
            alertDialog.setButton("OK", new DialogButtonListener(16));
            alertDialog.setIcon(R.drawable.error);
            alertDialog.show();
            // The activity finishes straight after the dialog is shown, so the app does not go on
            // with developer options enabled.
            finish();
        }
    }

    /** playZoom joins the meeting set in the zoom and meeting fields, with the email given at activation. */
    public final void startZoomLive() {
        // The email given at activation is copied into the shared field before the meeting screen
        // starts.
        userEmail = email;
        startActivity(new Intent(this, playZoom.class));
    }

    /** The live class of the subject at path, once the licence check finds it activated. */
    public final void showLiveClass(String path, String deviceGuid) {
        // A one-row adapter is built only to run the licence check for path; it is never attached
        // to a list.
        MoviesOnSDCard licence = new MoviesOnSDCard(this, new String[]{""});
        if (!licence.gas(path, deviceGuid, licence).equals(licence.activatedStatus)) {
            // The "Live" source makes the activation flow send this content to the live class once
            // activation is done.
            showActivationDialog("Live");
            return;
        }
        showLiveStreamDialog();
    }

    /**
     * Check for Live Stream (LiveStreamClickListener 3) asks the server for the sessions and shows
     * a Join button (StreamClickListener) for each; the eyes show or hide the passwords.
     */
    public final void showLiveStreamDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_live_stream, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.nav_live).setView(view).create();
        Button check = view.findViewById(R.id.checkLiveStream);
        Button join2 = view.findViewById(R.id.joinLiveSession2);
        // The first Join button is also kept in activateButton.
        activateButton = view.findViewById(R.id.joinLiveSession1);
        check.setOnClickListener(new app.activation.LiveStreamClickListener(this, join2, check, 3));
        activateButton.setOnClickListener(new app.activation.StreamClickListener(this, dialog, 0));
        join2.setOnClickListener(new app.activation.StreamClickListener(this, dialog, 1));
        // Each eye's index, 0 to 2, is the kind passed to its LiveStreamClickListener.
        int[] eyes = {R.id.eyePassword1, R.id.eyePassword2, R.id.eyePassword3};
        for (int kind = 0; kind < eyes.length; kind++) {
            TextView eye = view.findViewById(eyes[kind]);
            eye.setOnClickListener(new app.activation.LiveStreamClickListener(this, dialog, eye, kind));
        }
        dialog.show();
    }

    /** Fetches the subject config again (DialogActionListener 0); Close checks and reloads it. */
    public final void showConfigCheckDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Check for updated config");
        Button[] buttons = setDialogContent(dialog, R.layout.dialog_config_check, "Check for Update", "Close");
        ((TextView) dialog.findViewById(R.id.checkConfigText)).setText(message);
        isLoaded = false;
        buttons[0].setOnClickListener(new DialogActionListener(this, dialog, 0));
        // Close goes to WaitForConfigClickListener with the same message and false.
        buttons[1].setOnClickListener(new WaitForConfigClickListener(this, dialog, message, false));
        dialog.show();
    }

    /**
     * These methods are bound from the library loaded by the instance initializer; calling one
     * that the library lacks throws UnsatisfiedLinkError.
     */
    public native String scsm();

    public native String gC(int fd, String configExtension);

    public native String gH();

    public native String gK();

    public native String DAA(String configPath, String deviceGuid, String deviceInfo);

    public native String Act(String path, String deviceGuid, byte[] activationData);

    public native String UED(String path, String currentExpiry, String newExpiry, String featureExpiry, String newKey);

    public native String UEDAct(String path, byte[] data);
}
