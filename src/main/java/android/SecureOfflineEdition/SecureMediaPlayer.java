/*
 * Plays one media item full-screen with protection checks, styled subtitles, a speed selector and
 * background workers, and also holds static helpers for triple-DES text encryption, HTTP fetching,
 * file reading and writing, and SRT parsing. onCreate picks one of two server objects (FAS or FA)
 * depending on whether the shared media URL contains secureFileTag. Playback starts once the
 * player is prepared and the surface exists. onBackPressed or onCompletion then shuts that server
 * down. Most settings and session values come from static fields of MoviesListActivity, and this
 * class writes several of them back, such as enableCache, savedPosition and activeScreen. Helper
 * listeners and tasks receive this instance and read or change its public fields directly.
 */
package android.SecureOfflineEdition;

import app.ui.actions.ClickActionListener;

import app.net.ContentUtils;

import receivers.ScreenStateReceiver;

import app.activation.StyledArrayAdapter;
import app.activation.PlayerTouchListener;
import app.activation.ActivityHolder;
import app.activation.SeekCompleteListener;
import app.activation.InfoListener;
import app.activation.BufferingListener;
import app.activation.DialogClickListener;
import app.activation.VideoStartTask;
import app.activation.OnlineReminderShowListener;
import app.activation.PlaybackSpeedListener;
import app.activation.DialogButtonListener;
import app.activation.FileSpan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own completion, preparation and surface callback. Readiness is tracked in two flags:
 * isPrepared from the player side and surfaceReady from the surface side. startPlayback goes ahead
 * only when both are true and mediaPlayer is set.
 */
public class SecureMediaPlayer extends Activity implements MediaPlayer.OnCompletionListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    public static SurfaceView surfaceView;
    public static int multiDisplayCount;
    public static int watermarkStep = 1;
    /**
     * Seconds since the Unix epoch, not milliseconds. It is set in onCreate and refreshed on every
     * seekToPosition.
     */
    public static long lastActiveTime;
    public static int serverPort;
    public static String currentTag = "";
    public static boolean isBlocked;
    public static boolean damagedBlockSeen;

    /**
     * Captured in surfaceCreated; startPlayback binds the player to it with setDisplay.
     */
    public SurfaceHolder holder;
    /**
     * Set from onPrepared or startPlayback. onPause, focus loss and onBackPressed act on this
     * reference, and it may name the same object as mediaPlayer.
     */
    public MediaPlayer activePlayer;
    public GifImageView loadingGif;
    public TextView subtitleView;
    public FA localServer;
    public FAS secureServer;
    public String mediaPath;
    public MediaPlayer mediaPlayer;
    public VideoControllerView controller;
    public boolean started = false;
    /**
     * When true, losing window focus leaves playback alone instead of pausing it.
     */
    public boolean userPaused = false;
    /**
     * One-shot flag: the next focus gain skips showing the controller and clears the flag.
     */
    public boolean skipFocusChange = false;
    public String pendingTag = "";
    public long lastSaved = 0;

    public final String charO = "O";
    public final String charN = "N";
    public final String charNine = "9";
    public final String charT = "t";
    public final String labelPrefixA = "1";
    public final String charG = "g";
    public final String labelPrefixB = "2";
    public final String charFive = "5";

    public String streamAddress = "";
    public boolean isPrepared = false;
    public boolean surfaceReady = false;
    public boolean secureFlagSet = false;
    public boolean paused = false;
    /**
     * Set when this class pauses the player in onPause or on focus loss. surfaceCreated reads it
     * so that it does not restart playback through startPlayback, then clears it.
     */
    public boolean pausedByPlayer = false;
    public boolean isClosing = false;
    public ScreenStateReceiver screenReceiver = null;
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Byte count parsed from the "_sz_" segment of the media URL on the secure path; it stays 0
     * otherwise.
     */
    public long fileSize = 0;
    /**
     * True on the secure path chosen in onCreate. seekToPosition shows the loading animation only
     * when it is set.
     */
    public boolean sslFlag = false;
    public long lastTick = 0;
    public final long MIN_POSITIVE_DELAY_MS = 25;
    public final long MAX_POSITIVE_DELAY_MS = 60;
    public int retryAttempts = 0;
    public float playbackSpeed = 1.0f;
    public final int PROGRESS_INTERVAL_MS = 60;
    public int cacheState = 0;
    public double offsetX = 0;
    public double offsetY = 0;
    public double zoomLevel = 0;
    public boolean useCache = false;
    public int selectedIndex = 0;
    public int errorCode = 0;
    public int apiExceptionCount = 0;
    public int bufferCount = 0;
    public int lastBufferPercent = 0;
    public int startBufferPercent = 0;
    /**
     * Cues from parseSubtitles, each a FileSpan with start and end in milliseconds and trimmed
     * text. The list stays empty until loadSubtitles finds a matching file.
     */
    public ArrayList subtitles = new ArrayList<>();

    /**
     * Sends the play-count contents and returns a text reply, or "" when the fetch throws or the
     * reply is blank. The query is pipe-separated key=value pairs passed through encodeRequest
     * into the mid parameter. fetchUrlText already returns "" on network failure, so the catch
     * only covers errors raised around it.
     */
    public static String uploadConsumptionLogs(String playCountContents) {
        String query = "|Action=UploadContentConsumptionLogs"
                + ("|SerialNumber=" + MoviesListActivity.serialNumber + "|PlayCountFileContents=" + playCountContents);
        String url = MoviesListActivity.baseUrl3 + "qmxana.php?mid=" + app.util.AppUtils.encodeRequest("", query);
        String response;
        try {
            response = fetchUrlText(url);
        } catch (Exception e) {
            return "";
        }
        String trimmed = response.trim();
        if (trimmed.equals("")) {
            return trimmed;
        }
        // a plain text reply with several spaces is returned as it is
        if (trimmed.length() - trimmed.replace(" ", "").length() > 5) {
            return trimmed;
        }
        // Replies reach here with five or fewer spaces, the count being the length lost when
        // spaces are removed; for example "ok done", with one space, is decoded.
        String decoded = MoviesListActivity.decodePayload(trimmed);
        // The decoded text must contain a '|', because everything from the last '|' onward is
        // dropped: "status|OK|x" becomes "status|OK". With no '|', lastIndexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException, which this method does not catch.
        String result = decoded.substring(0, decoded.lastIndexOf("|"));
        if (result.toLowerCase().indexOf("error") >= 0) {
            return result;
        }
        if (result.toLowerCase().indexOf("invalid") >= 0) {
            return result;
        }
        result.toLowerCase().indexOf("exhausted");
        return result;
    }

    /**
     * Runs environment checks first. It then sets up the window, subtitle style, server object,
     * workers and controls. Finally it holds a wake lock and registers a screen receiver, both
     * released in onDestroy.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A debuggable build or an attached debugger ends the activity before any setup, since
        // each of these checks returns right after finish().
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            finish();
            return;
        }

        if (Debug.isDebuggerConnected()) {
            finish();
            return;
        }

        // With developer options on, a dialog is shown and finish() is called, but there is no
        // return, so the rest of onCreate still runs until the activity is torn down.
        if (Settings.Secure.getInt(this.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage("Disable developer mode and restart the app.");
            alertDialog.setButton("OK", new DialogButtonListener(16));
            alertDialog.setIcon(R.drawable.error);
            alertDialog.show();
            finish();
        }

        // Marks the start time in seconds and sets shared MoviesListActivity flags; seekToPosition
        // refreshes the same timestamp and cache flag.
        lastActiveTime = System.currentTimeMillis() / 1000L;
        MoviesListActivity.enableCache = true;
        MoviesListActivity.activeScreen = "SMP";

        // Setting FLAG_SECURE also fires onWindowAttributesChanged, which records it in
        // secureFlagSet.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stream_media_player);

        ImageButton buttonSettings = (ImageButton) this.findViewById(R.id.imageButtonSettings);
        // Stays hidden unless subtitles are enabled; in that case it is made visible at the end of
        // the styling block.
        buttonSettings.setVisibility(View.INVISIBLE);

        if (MoviesListActivity.subtitlesEnabled) {
            subtitleView = (TextView) findViewById(R.id.subtitleView);
            subtitleView.setText("");
            subtitleView.setBackgroundColor(Color.TRANSPARENT);
            subtitleView.setPadding(24, 24, 24, 24);
            subtitleView.setTextSize(MoviesListActivity.fontSize);
            subtitleView.setGravity(Gravity.CENTER);

            // Solid style draws coloured text on a half-transparent box (alpha 128 of 255) with no
            // shadow. Unrecognised colour names fall back to white on grey, and the case labels
            // are matched case-sensitively.
            if (MoviesListActivity.subtitleStyle.equals("Solid")) {
                subtitleView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT); // No shadow
                switch (MoviesListActivity.subtitleColours) {
                    case "WhiteOnGrey":
                        subtitleView.setTextColor(Color.WHITE);
                        subtitleView.setBackgroundColor(Color.argb(128, 128, 128, 128));
                        break;
                    case "YellowOnGrey":
                        subtitleView.setTextColor(Color.YELLOW);
                        subtitleView.setBackgroundColor(Color.argb(128, 128, 128, 128));
                        break;
                    case "BlueOnwhite":
                        subtitleView.setTextColor(Color.BLUE);
                        subtitleView.setBackgroundColor(Color.argb(128, 255, 255, 255));
                        break;
                    default:
                        subtitleView.setTextColor(Color.WHITE);
                        subtitleView.setBackgroundColor(Color.argb(128, 128, 128, 128)); // Gray background
                        break;
                }
            }

            // Outline style keeps the background clear and uses a 2-pixel shadow around the text
            // as the outline. A style other than Solid or Outline keeps only the padding, size,
            // centring and transparent background set above.
            if (MoviesListActivity.subtitleStyle.equals("Outline")) {
                subtitleView.setBackgroundColor(Color.TRANSPARENT);
                switch (MoviesListActivity.subtitleColours) {
                    case "WhiteOnGrey":
                        subtitleView.setTextColor(Color.WHITE);
                        subtitleView.setShadowLayer(2f, 0f, 0f, Color.GRAY);
                        break;
                    case "YellowOnGrey":
                        subtitleView.setTextColor(Color.YELLOW);
                        subtitleView.setShadowLayer(2f, 0f, 0f, Color.GRAY);
                        break;
                    case "BlueOnwhite":
                        subtitleView.setTextColor(Color.BLUE);
                        subtitleView.setShadowLayer(2f, 0f, 0f, Color.WHITE);
                        break;
                    default:
                        subtitleView.setTextColor(Color.WHITE);
                        subtitleView.setShadowLayer(2f, 0f, 0f, Color.GRAY);
                        break;
                }
            }
            buttonSettings.setVisibility(View.VISIBLE);
        }

        // An IOException from either constructor is swallowed, leaving that server field null,
        // while later teardown code still uses these fields.
        try {
            // The size is the text between "_sz_" and the next '_'. For example,
            // "..._sz_52428800_a" gives sizePart "52428800_a", and "52428800" is passed to
            // parseFileSize.
            if (MoviesListActivity.currentMediaUrl.indexOf(MoviesListActivity.secureFileTag) >= 0) {
                secureServer = new FAS();
                String sizePart = MoviesListActivity.currentMediaUrl.substring(MoviesListActivity.currentMediaUrl.indexOf("_sz_") + 4, MoviesListActivity.currentMediaUrl.length());
                fileSize = ContentUtils.parseFileSize(sizePart.substring(0, sizePart.indexOf("_")));
                sslFlag = true;
            } else {
                localServer = new FA(this.getApplicationContext());
                sslFlag = false;
            }
            Thread.yield();
        } catch (IOException e) {
        }

        // The Handler is created here on the UI thread, so the worker thread can post back to it.
        // The worker with code 10 starts on every create, whether or not subtitles are enabled.
        Handler subtitleHandler = new Handler();
        Thread subtitleThread = new Thread(new ActivityHolder(this, subtitleHandler, 10));
        subtitleThread.start();

        // onCreate already runs on the UI thread, so runOnUiThread runs this start task at once,
        // before the lines below.
        runOnUiThread(new VideoStartTask(this, 2));

        started = true;
        Spinner dropdown = findViewById(R.id.playback_speed);
        //create a list of items for the spinner.
        String[] items = new String[8];
        // The labels read "1.0" through "2.2": items 0–5 use labelPrefixA and items 6–7 use
        // labelPrefixB, so index order is also increasing-speed order.
        items[0] = labelPrefixA + ".0";
        items[1] = labelPrefixA + ".2";
        items[2] = labelPrefixA + ".4";
        items[3] = labelPrefixA + ".5";
        items[4] = labelPrefixA + ".6";
        items[5] = labelPrefixA + ".8";
        items[6] = labelPrefixB + ".0";
        items[7] = labelPrefixB + ".2";
        //create an adapter to describe how the items are displayed
        StyledArrayAdapter adapter = new StyledArrayAdapter(this, android.R.layout.simple_spinner_item, items, 1);
        //set the spinners adapter to the previously created one.
        dropdown.setAdapter(adapter);

        dropdown.setOnTouchListener(new PlayerTouchListener(this, 1));

        // Selections go to PlaybackSpeedListener, which also receives the spinner itself.
        // bringToFront draws the spinner above its sibling views.
        dropdown.setOnItemSelectedListener(new PlaybackSpeedListener(this, dropdown));
        dropdown.bringToFront();

        // Resize and reset exist in the layout but are hidden. The settings button is relabelled
        // as a tag button whose clicks go to ClickActionListener with code 5.
        Button resizeButton = (Button)findViewById(R.id.resize);
        resizeButton.setVisibility(View.GONE);

        Button tagButton = (Button)findViewById(R.id.settings);
        tagButton.setText("> Tag <");
        tagButton.setOnClickListener(new ClickActionListener(5, this));

        Button resetButton = (Button)findViewById(R.id.reset);
        resetButton.setVisibility(View.GONE);

        // Registered on the application context, so onDestroy must unregister it on that same
        // context. The receiver gets both screen-on and screen-off broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(1, this);
        this.getApplicationContext().registerReceiver(screenReceiver, filter);

        // The wake lock is acquired without a timeout, so it stays held until onDestroy releases
        // it. FLAG_KEEP_SCREEN_ON is added as well and is cleared in onBackPressed.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Pauses only a playing player and marks it with pausedByPlayer, so the next surfaceCreated
     * clears the flag instead of calling startPlayback again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (activePlayer != null) {
            if (activePlayer.isPlaying()) {
                activePlayer.pause();
                pausedByPlayer = true;
            }
        }
    }

    /**
     * The null and isHeld checks cover an onCreate that returned early at the debug checks, where
     * neither the receiver nor the wake lock was set.
     */
    @Override
    public final void onDestroy() {
        if (screenReceiver != null) {
            getApplicationContext().unregisterReceiver(screenReceiver);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Encrypts UTF-8 text with triple DES in CBC mode with PKCS5 padding, using the key and IV
     * from MoviesListActivity; decryptText builds the same key. Output length is the input byte
     * length rounded up to the next multiple of 8, plus a full block when already aligned: 10
     * bytes give 16, and 16 bytes give 24.
     */
    public static byte[] encryptText(String textToEncrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // mechanism that converts byte input to a byte encryped output
        byte[] keyBytes = (MoviesListActivity.cipherKey).getBytes("UTF-8");
        // cipherKey must encode to at least 24 bytes, or this copy throws
        // ArrayIndexOutOfBoundsException; only the first 24 bytes are read.
        byte[] encryptionKey = new byte[24];
        for (int i = 0; i < 24; i++) {
            encryptionKey[i] = keyBytes[i];
        }
        // Bytes 16–23 are overwritten with bytes 0–7, so the key is laid out as K1, K2, K1.
        for (int i = 16, j = 0; j < 8; i++, j++) {
            encryptionKey[i] = encryptionKey[j];
        }
        SecretKeySpec key = new SecretKeySpec(encryptionKey, "DESede");

        // The IV must be exactly 8 bytes for DESede in CBC mode, or init throws
        // InvalidAlgorithmParameterException.
        byte[] iv = (MoviesListActivity.cipherIv).getBytes("UTF-8");
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
        byte[] encrypt = cipher.doFinal(textToEncrypt.getBytes("utf-8"));

        return encrypt;
    }

    /**
     * Shows a single-button error dialog; the button goes to DialogClickListener with code 3 and
     * this activity.
     */
    public final void showMessageDialog(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(buttonText, new DialogClickListener(3, this));
        alertDialog.setIcon(R.drawable.error);
        alertDialog.show();
    }

    /**
     * Marks the player ready and starts it at once, without waiting for surfaceReady. controller
     * must already be set, since it is dereferenced without a check. start is called on the
     * mediaPlayer field while activePlayer takes mp, so both are expected to name the same player.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        activePlayer = mp;
        controller.player = this;
        controller.updatePlayPauseIcon();
        // video can be loaded
        controller.attachTo((ViewGroup) findViewById(R.id.videoSurfaceContainer));
        mediaPlayer.start();
    }

    /**
     * Stops the finished player and shuts down whichever server secureFileTag selected. For the
     * non-secure server, the socket is closed first and then its thread is joined. Exceptions
     * there are printed and the field is still cleared; the player is not released here.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.stop();
        if (MoviesListActivity.currentMediaUrl.indexOf(MoviesListActivity.secureFileTag) >= 0) {
            secureServer.stop();
            secureServer = null;
        } else {
            try {
                localServer.serverSocket.close();
                localServer.serverThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            localServer = null;
        }
        surfaceView = null;
    }

    /**
     * Needs a prepared player, a live surface and a non-null mediaPlayer; with no controller it
     * shows a toast instead. Each call that passes these checks seeks to a positive
     * MoviesListActivity.savedPosition and starts a fresh set of worker threads, so a second call
     * starts duplicates.
     */
    public final void startPlayback() {
        if (isPrepared && surfaceReady && mediaPlayer != null) {
            if (controller == null) {
                Toast.makeText(this, "Msg 5660", Toast.LENGTH_LONG).show();
            } else {
                mediaPlayer.setDisplay(holder);
                controller.player = this;
                controller.updatePlayPauseIcon();
                controller.attachTo((ViewGroup) findViewById(R.id.videoSurfaceContainer));
                controller.show(3000);
                mediaPlayer.start();
                Spinner dropdown = findViewById(R.id.playback_speed);

                dropdown.bringToFront();

                if (MoviesListActivity.savedPosition > 0)
                    mediaPlayer.seekTo(MoviesListActivity.savedPosition);
                activePlayer = mediaPlayer;
                activePlayer.setOnSeekCompleteListener(new SeekCompleteListener());
                activePlayer.setOnInfoListener(new InfoListener(this));
                activePlayer.setOnBufferingUpdateListener(new BufferingListener(this));
                // The worker with code 1 starts only when apiFlag is "Y" in any case. Otherwise
                // the start task with code 0 runs on the UI thread, so exactly one of the two
                // happens.
                Handler watermarkHandler = new Handler();
                if (MoviesListActivity.apiFlag.equalsIgnoreCase("Y")) {
                    Thread watermarkThread = new Thread(new ActivityHolder(this, watermarkHandler, 1));
                    watermarkThread.start();
                }
                Handler handler;
                if (!MoviesListActivity.apiFlag.equalsIgnoreCase("Y")) {
                    runOnUiThread(new VideoStartTask(this, 0));
                }
                handler = new Handler();
                // With monitoring on, code 2 runs as a post on this UI handler and code 3 runs on
                // its own thread.
                if (MoviesListActivity.monitorEnabled) {
                    handler.post(new ActivityHolder(this, handler, 2));
                    Handler displayHandler = new Handler();
                    Thread displayThread = new Thread(new ActivityHolder(this, displayHandler, 3));
                    displayThread.start();
                }
                // Codes 4 to 8 and the start task with code 1 each get a new thread. Their
                // handlers are created on the UI thread so those threads can post back.
                Handler playTimeHandler = new Handler();
                Thread playTimeThread = new Thread(new ActivityHolder(this, playTimeHandler, 4));
                playTimeThread.start();
                Thread titleThread = new Thread(new VideoStartTask(this, 1));
                titleThread.start();
                Handler damagedBlockHandler = new Handler(); // Creating handler object.
                Thread damagedBlockThread = new Thread(new ActivityHolder(this, damagedBlockHandler, 5));
                damagedBlockThread.start();
                Handler fileSizeHandler = new Handler(); // Creating handler object.
                Thread fileSizeThread = new Thread(new ActivityHolder(this, fileSizeHandler, 6));
                fileSizeThread.start();
                Handler playCountHandler = new Handler();
                Thread playCountThread = new Thread(new ActivityHolder(this, playCountHandler, 7));
                playCountThread.start();
                Handler loginHandler = new Handler();
                Thread loginThread = new Thread(new ActivityHolder(this, loginHandler, 8));
                loginThread.start();
            }
        }
    }

    /**
     * Looks in the app files directory for a ".srt" file named after the URL text between "_sz_"
     * and the next '_'; "clip_sz_734003_b.mp4" gives "734003.srt". A missing "_sz_" or closing '_'
     * means no file is looked for.
     */
    public final void loadSubtitles() {
        if (MoviesListActivity.subtitlesEnabled == true) {
            int szStart = MoviesListActivity.currentMediaUrl.indexOf("_sz_");
            String subFile = null;
            if (szStart != -1) {
                int szEnd = MoviesListActivity.currentMediaUrl.indexOf("_", szStart + 4);

                if (szEnd != -1) {
                    subFile = MoviesListActivity.currentMediaUrl.substring(szStart + 4, szEnd) + ".srt";
                }
            }
            
            if (subFile != null) {
                File subFileObj = new File(getFilesDir(), subFile);
                if (subFileObj.exists()) {
                    // try-with-resources closes the stream after parsing. A malformed timing line
                    // raises an unchecked exception from parseSubtitles or parseTimestamp, which
                    // these catches do not cover.
                    try (FileInputStream fis = new FileInputStream(subFileObj)) {
                        subtitles = parseSubtitles(fis);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "6735 - Bad Subtitles", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "6610 - Bad Subtitles", Toast.LENGTH_LONG).show();
                    }
                }
                
                // The task with code 9 is posted whenever the file exists, even if parsing failed
                // and subtitles kept its earlier contents.
                if (subFileObj.exists()) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new ActivityHolder(this, mainHandler, 9));
                }
            }
        }
    }

    /**
     * Only ever sets secureFlagSet to true; clearing FLAG_SECURE later does not reset it here.
     */
    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        // records when the window flags hold FLAG_SECURE
        if ((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            secureFlagSet = true;
        }
    }

    /**
     * Losing focus pauses the player unless the user already paused it, and turns the shared cache
     * flag off. Gaining focus shows the controller for 3000 ms, unless skipFocusChange asks to
     * skip this once.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) { // show control on resume activity

        if (hasFocus == false) {
            if (userPaused == false) {
                if (activePlayer != null) {
                    activePlayer.pause();
                    pausedByPlayer = true;
                }
            }
            MoviesListActivity.enableCache = false;

        }
        if (hasFocus == true) {
            if (controller != null) {
                if (skipFocusChange == false) {
                    controller.show(3000);
                } else {
                    skipFocusChange = false;
                }
            }
        }
    }

    /**
     * Any touch that reaches the activity shows the controller for 3 seconds; returning false
     * leaves the event unconsumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (controller != null) {
            controller.show(3000);
        }
        return false;
    }

    /**
     * The paused flag wins over the player state: while paused is true, this reports false even if
     * the player is running.
     */
    public final boolean isPlaying() {

        if (!paused && mediaPlayer != null) {
            return (mediaPlayer.isPlaying());
        } else {
            return (false);
        }

    }

    /**
     * Counts a seek as activity by refreshing lastActiveTime and re-enabling the cache flag. On
     * the secure path, the loading animation is shown before seeking. mediaPlayer must be
     * non-null.
     */
    public final void seekToPosition(int position) {
        lastActiveTime = System.currentTimeMillis() / 1000L;
        MoviesListActivity.enableCache = true;
        if (sslFlag == true) {
            loadingGif = (GifImageView) findViewById(R.id.gifImageView);
            loadingGif.setVisibility(View.VISIBLE);
        }
        mediaPlayer.seekTo(position);
    }

    /**
     * Tears down in order: the server chosen by secureFileTag, then mediaPlayer with a saved
     * resume offset, then activePlayer, the keep-screen-on flag and the controller, and finally
     * finishes.
     */
    @Override
    public final void onBackPressed() {
        MoviesListActivity.isOffline = false;

        if (MoviesListActivity.currentMediaUrl.indexOf(MoviesListActivity.secureFileTag) >= 0) {
            if (secureServer != null) {
                secureServer.stop();
                secureServer = null;
            }
        } else {
            if (this.localServer != null) {
                try {
                    localServer.serverSocket.close();
                    localServer.serverThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                localServer = null;
            }
        }

        // A position is recorded only if the player was playing and not marked paused; otherwise
        // stopPosition stays 0 and nothing is saved.
        int stopPosition = 0;
        if (this.mediaPlayer != null) {
            if (!paused) {
                if (this.mediaPlayer.isPlaying()) {
                    stopPosition = this.mediaPlayer.getCurrentPosition();
                    // The item's length beside its position in the play log, for Your Progress.
                    ContentUtils.updatePlayLog(getApplicationContext(), "Save", MoviesListActivity.currentMediaUrl + "|Length", String.valueOf(this.mediaPlayer.getDuration()));
                    this.mediaPlayer.stop();
                }
            }
            // Released here only when activePlayer is null, because a non-null activePlayer is
            // stopped and released further down.
            if (activePlayer == null) this.mediaPlayer.release();
            this.mediaPlayer = null;
            // The saved offset moves back by 5 s plus a whole number of seconds from 0 to 24. For
            // example, 600000 ms with Math.random() of 0.4 gives (int) 10.0 = 10, so 600000 −
            // 15000 = 585000.
            if (stopPosition > 100) {
                stopPosition = stopPosition - (5000 + ((int) (Math.random() * 25) * 1000));
                String offset = String.valueOf(stopPosition);
                ContentUtils.updatePlayLog(getApplicationContext(), "Save", MoviesListActivity.currentMediaUrl, offset);
            }
        }
        // Clearing savedPosition stops the next startPlayback from seeking to this session's
        // starting point.
        MoviesListActivity.savedPosition = 0;
        surfaceView = null;

        if (activePlayer != null) {
            activePlayer.stop();
            activePlayer.release();
        }
        activePlayer = null;

        MoviesListActivity.exitHandled = false;
        MoviesListActivity.enableCache = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (controller != null) {
           controller.hide();
        }
        controller = null;
        super.onBackPressed();
        this.finish();
    }

    /**
     * Records the holder and binds it if the player is already prepared. After a pause made by
     * this class, the flag is cleared and playback stays paused. Otherwise startPlayback is tried,
     * and mediaPlayer must be non-null there because getCurrentPosition is called on it first.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        holder = surfaceHolder;
        if (isPrepared) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }
        if (pausedByPlayer) {
            pausedByPlayer = false;
        } else {
            mediaPlayer.getCurrentPosition();

            startPlayback();
        }

    }

    /**
     * No action on surface loss; surfaceReady is not reset here.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Overwrites the file and returns true only when write, flush and close all succeed. Any
     * IOException, including a missing parent directory, gives false.
     */
    public static boolean writeBytesToFile(String fullFileName, byte[] responseBody) {
        boolean wasWriteSuccess = false;

        try {
            FileOutputStream out = new FileOutputStream(new File(fullFileName));
            out.write(responseBody);

            out.flush();
            out.close();

            wasWriteSuccess = true;
        } catch (FileNotFoundException e) {

            wasWriteSuccess = false;
        } catch (IOException e) {

            wasWriteSuccess = false;
        }

        return (wasWriteSuccess);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Refresh is created with no
     * listener, and OnlineReminderShowListener receives the dialog once it is shown.
     */
    public static void showOnlineReminder(SecureMediaPlayer activity) {
        // Build and show alert
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        final AlertDialog alertDialog = builder.setTitle("Go  Online  Alert").setMessage("You have not gone online in a while, please go online and click the Refresh button, so that we can check for updates from your Faculty/Institute.").setPositiveButton("Refresh", null).create();

        alertDialog.setOnShowListener(new OnlineReminderShowListener(activity, alertDialog));

        alertDialog.show();
    }

    /**
     * Reverses encryptText using the same folded key and IV, then decodes the plaintext as UTF-8.
     * A wrong key or altered input usually shows up as BadPaddingException, and input whose length
     * is not a multiple of 8 gives IllegalBlockSizeException.
     */
    public static String decryptText(byte[] bytesToDecrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = (MoviesListActivity.cipherKey).getBytes("UTF-8");
        byte[] encryptionKey = new byte[24];

        for (int i = 0; i < 24; i++) {
            encryptionKey[i] = keyBytes[i];
        }
        for (int i = 16, j = 0; j < 8; i++, j++) {
            encryptionKey[i] = encryptionKey[j];
        }
        SecretKeySpec key = new SecretKeySpec(encryptionKey, "DESede");

        byte[] iv = (MoviesListActivity.cipherIv).getBytes("UTF-8");
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
        byte[] decrypt = cipher.doFinal(bytesToDecrypt);
        String decryptedStr = new String(decrypt, "UTF-8");

        return decryptedStr;
    }

    /**
     * Lines are joined with no separator, so "a\nb\n" reads back as "ab". A missing or unreadable
     * file yields "" or whatever was read before the error.
     */
    public static String readFileText(String path, String filename) {

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(path, filename)));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (IOException e) {
        }
        return text.toString();
    }

    /**
     * Replaces the file with msg in the platform default charset. IOExceptions are ignored, so
     * callers cannot tell whether it was written.
     */
    public static void writeTextFile(String path, String msg, String fileName) {
        FileWriter out;
        try {
            out = new FileWriter(new File(path, fileName));
            out.write(msg);
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Performs a blocking GET and returns the body with every line ended by the system line
     * separator, or "" on failure. The StrictMode policy is relaxed for the calling thread first,
     * so the call is not rejected even on the main thread.
     */
    public static String fetchUrlText(String url) {

        String result = "";
        BufferedReader reader = null;

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI(url));

            HttpResponse response = httpClient.execute(httpGet);

            // Read response to string
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer buffer = new StringBuffer("");
            String text = "";
            while ((text = reader.readLine()) != null) {
                buffer.append(text + System.getProperty("line.separator"));
            }
            reader.close();
            result = buffer.toString();

        } catch (Exception ex) {
            String oldHostUrl = "h" + "t" + "t" + "p://" + "legacy-host" + ".example";
            String newHostUrl = "h" + "t" + "t" + "p://" + "current-host" + ".example";

            // retry once against the replacement host
            if (url != null) {
                // The retry happens only for URLs whose lowercased form starts with the old
                // prefix. It uses 15-second socket, connect and pool timeouts, and any failure
                // leaves result as "".
                if (url.toLowerCase().startsWith(oldHostUrl)) {
                    url = url.replace(oldHostUrl, newHostUrl);
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet();
                        httpGet.setURI(new URI(url));

                        HttpParams params = httpClient.getParams();
                        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
                        params.setParameter(ClientPNames.CONN_MANAGER_TIMEOUT, new Long(15000));
                        params.setParameter("http.protocol.head-body-timeout", 15000);

                        HttpResponse response = httpClient.execute(httpGet);

                        // Read response to string
                        reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                        StringBuffer buffer = new StringBuffer("");
                        String text = "";
                        while ((text = reader.readLine()) != null) {
                            buffer.append(text + System.getProperty("line.separator"));
                        }
                        reader.close();
                        result = buffer.toString();

                    } catch (Exception ex2) {
                    }
                }
            }

        } finally {
            // Closing an already closed BufferedReader has no effect; an IOException on close
            // discards any text read.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Reads SRT-style blocks in file order: a line holding only an integer, then a timing line
     * containing "-->", then text lines up to a blank line or end of input. The text lines are
     * joined with newlines and trimmed.
     */
    public static ArrayList parseSubtitles(FileInputStream stream) throws IOException {
        ArrayList subtitles = new ArrayList<>();
        InputStreamReader streamReader = new InputStreamReader(stream);
        BufferedReader br = new BufferedReader(streamReader);

        String line;
        while ((line = br.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }

            // Check for subtitle number (in case of some format)
            try {
                Integer.parseInt(line.trim());
            } catch (NumberFormatException e) {
                // Not a number, continue reading
                continue;
            }

            // The line after a cue number is consumed even when it is not a timing line, so it is
            // skipped rather than reread as a possible cue number.
            String timeLine = br.readLine();
            if (timeLine == null || !timeLine.contains("-->")) {
                continue;
            }

            // Get timing
            String[] timings = timeLine.split("-->");
            long startTime = parseTimestamp(timings[0].trim());
            // A timing line with nothing after "-->" leaves split with one element, so timings[1]
            // throws ArrayIndexOutOfBoundsException.
            long endTime = parseTimestamp(timings[1].trim());

            // Get subtitle text
            StringBuilder textBuilder = new StringBuilder();
            String textLine;
            while ((textLine = br.readLine()) != null && !textLine.trim().isEmpty()) {
                textBuilder.append(textLine).append("\n");
            }

            FileSpan subtitle = new FileSpan();
            subtitle.start = startTime;
            subtitle.end = endTime;
            subtitle.text = textBuilder.toString().trim();
            subtitles.add(subtitle);
        }

        return subtitles;
    }

    /**
     * Splits on ':' or ',' and sums the four fields in milliseconds: "01:02:03,450" gives 3600000
     * + 120000 + 3000 + 450 = 3723450. The sum is computed in int before widening to long. Fewer
     * than four fields or a non-numeric field throws.
     */
    public static long parseTimestamp(String timestamp) {
        // Format: HH:MM:SS,mmm
        String[] parts = timestamp.split(":|,");
        return Integer.parseInt(parts[0]) * 3600000 +  // hours
                Integer.parseInt(parts[1]) * 60000 +   // minutes
                Integer.parseInt(parts[2]) * 1000 +    // seconds
                Integer.parseInt(parts[3]);             // milliseconds
    }

}
