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
import app.activation.DialogShowListener2;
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

public class SecureMediaPlayer extends Activity implements MediaPlayer.OnCompletionListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    public static SurfaceView surfaceView;
    public static int retryCount;
    public static int state = 1;
    public static long lastActiveTime;
    public static int tickCount;
    public static String currentTag = "";
    public static boolean isBlocked;
    public static boolean isRunning;

    public SurfaceHolder holder;
    public MediaPlayer activePlayer;
    public GifImageView loadingGif;
    public TextView subtitleView;
    public FA localServer;
    public FAS secureServer;
    public String mediaPath;
    public MediaPlayer mediaPlayer;
    public VideoControllerView controller;
    public boolean started = false;
    public boolean userPaused = false;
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

    public String pendingMessage = "";
    public boolean isPrepared = false;
    public boolean surfaceReady = false;
    public boolean secureFlagSet = false;
    public boolean paused = false;
    public boolean pausedByPlayer = false;
    public boolean isClosing = false;
    public ScreenStateReceiver screenReceiver = null;
    public PowerManager.WakeLock wakeLock = null;
    public long fileSize = 0;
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
    public ArrayList subtitles = new ArrayList<>();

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
        String decoded = MoviesListActivity.decodePayload(trimmed);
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

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            finish();
            return;
        }

        if (Debug.isDebuggerConnected()) {
            finish();
            return;
        }

        if (Settings.Secure.getInt(this.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage("Disable developer mode and restart the app.");
            alertDialog.setButton("OK", new DialogButtonListener(16));
            alertDialog.setIcon(R.drawable.error);
            alertDialog.show();
            finish();
        }

        lastActiveTime = System.currentTimeMillis() / 1000L;
        MoviesListActivity.enableCache = true;
        MoviesListActivity.activeScreen = "SMP";

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stream_media_player);

        ImageButton buttonSettings = (ImageButton) this.findViewById(R.id.imageButtonSettings);
        buttonSettings.setVisibility(View.INVISIBLE);

        if (MoviesListActivity.subtitlesEnabled) {
            subtitleView = (TextView) findViewById(R.id.subtitleView);
            subtitleView.setText("");
            subtitleView.setBackgroundColor(Color.TRANSPARENT);
            subtitleView.setPadding(24, 24, 24, 24);
            subtitleView.setTextSize(MoviesListActivity.fontSize);
            subtitleView.setGravity(Gravity.CENTER);

            if (MoviesListActivity.subtitleFile.equals("Solid")) {
                subtitleView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT); // No shadow
                switch (MoviesListActivity.audioTrack) {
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

            if (MoviesListActivity.subtitleFile.equals("Outline")) {
                subtitleView.setBackgroundColor(Color.TRANSPARENT);
                switch (MoviesListActivity.audioTrack) {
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

        try {
            if (MoviesListActivity.currentMediaUrl.indexOf(MoviesListActivity.secureFileTag) >= 0) {
                secureServer = new FAS();
                String temp = MoviesListActivity.currentMediaUrl.substring(MoviesListActivity.currentMediaUrl.indexOf("_sz_") + 4, MoviesListActivity.currentMediaUrl.length());
                fileSize = ContentUtils.parseFileSize(temp.substring(0, temp.indexOf("_")));
                sslFlag = true;
            } else {
                localServer = new FA(this.getApplicationContext());
                sslFlag = false;
            }
            Thread.yield();
        } catch (IOException e) {
        }

        Handler handler_sub = new Handler();
        Thread SubtThread = new Thread(new ActivityHolder(this, handler_sub, 10));
        SubtThread.start();

        runOnUiThread(new VideoStartTask(this, 2));

        started = true;
        Spinner dropdown = findViewById(R.id.playback_speed);
        //create a list of items for the spinner.
        String[] items = new String[8];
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

        dropdown.setOnItemSelectedListener(new PlaybackSpeedListener(this, dropdown));
        dropdown.bringToFront();

        Button b2 = (Button)findViewById(R.id.resize);
        b2.setVisibility(View.GONE);

        Button b3 = (Button)findViewById(R.id.settings);
        b3.setText("> Tag <");
        b3.setOnClickListener(new ClickActionListener(5, this));

        Button b4 = (Button)findViewById(R.id.reset);
        b4.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(1, this);
        this.getApplicationContext().registerReceiver(screenReceiver, filter);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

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

    public static byte[] encryptText(String texttoencrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // mechanism that converts byte input to a byte encryped output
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
        cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
        byte[] encrypt = cipher.doFinal(texttoencrypt.getBytes("utf-8"));

        return encrypt;
    }

    public final void showMessageDialog(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(buttonText, new DialogClickListener(3, this));
        alertDialog.setIcon(R.drawable.error);
        alertDialog.show();
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer1) {
        isPrepared = true;
        activePlayer = mediaPlayer1;
        controller.mediaPlayer = this;
        controller.updatePlayPauseIcon();
        // video can be loaded
        controller.attachTo((ViewGroup) findViewById(R.id.videoSurfaceContainer));
        mediaPlayer.start();
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer1) {
        mediaPlayer1.stop();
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

    public final void startPlayback() {
        if (isPrepared && surfaceReady && mediaPlayer != null) {
            if (controller == null) {
                Toast.makeText(this, "Msg 5660", Toast.LENGTH_LONG).show();
            } else {
                mediaPlayer.setDisplay(holder);
                controller.mediaPlayer = this;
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
                Handler handler1 = new Handler();
                if (MoviesListActivity.apiFlag.equalsIgnoreCase("Y")) {
                    Thread api = new Thread(new ActivityHolder(this, handler1, 1));
                    api.start();
                }
                Handler handler;
                if (!MoviesListActivity.apiFlag.equalsIgnoreCase("Y")) {
                    runOnUiThread(new VideoStartTask(this, 0));
                }
                handler = new Handler();
                if (MoviesListActivity.monitorEnabled) {
                    handler.post(new ActivityHolder(this, handler, 2));
                    Handler handler5 = new Handler();
                    Thread ct = new Thread(new ActivityHolder(this, handler5, 3));
                    ct.start();
                }
                Handler handler2 = new Handler();
                Thread progtimer = new Thread(new ActivityHolder(this, handler2, 4));
                progtimer.start();
                Thread lt = new Thread(new VideoStartTask(this, 1));
                lt.start();
                Handler handler3 = new Handler(); // Creating handler object.
                Thread t = new Thread(new ActivityHolder(this, handler3, 5));
                t.start();
                Handler handler4 = new Handler(); // Creating handler object.
                Thread bft = new Thread(new ActivityHolder(this, handler4, 6));
                bft.start();
                Handler handler0 = new Handler();
                Thread apt = new Thread(new ActivityHolder(this, handler0, 7));
                apt.start();
                Handler handler7 = new Handler();
                Thread st = new Thread(new ActivityHolder(this, handler7, 8));
                st.start();
            }
        }
    }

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
                    try (FileInputStream fis = new FileInputStream(subFileObj)) {
                        subtitles = parseSubtitles(fis);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "6735 - Bad Subtitles", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "6610 - Bad Subtitles", Toast.LENGTH_LONG).show();
                    }
                }
                
                if (subFileObj.exists()) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new ActivityHolder(this, mainHandler, 9));
                }
            }
        }
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        // records when the window flags hold FLAG_SECURE
        if ((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            secureFlagSet = true;
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus1) { // show control on resume activity

        if (hasFocus1 == false) {
            if (userPaused == false) {
                if (activePlayer != null) {
                    activePlayer.pause();
                    pausedByPlayer = true;
                }
            }
            MoviesListActivity.enableCache = false;

        }
        if (hasFocus1 == true) {
            if (controller != null) {
                if (skipFocusChange == false) {
                    controller.show(3000);
                } else {
                    skipFocusChange = false;
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (controller != null) {
            controller.show(3000);
        }
        return false;
    }

    public final boolean isPlaying() {

        if (!paused && mediaPlayer != null) {
            return (mediaPlayer.isPlaying());
        } else {
            return (false);
        }

    }

    public final void seekToPosition(int position) {
        lastActiveTime = System.currentTimeMillis() / 1000L;
        MoviesListActivity.enableCache = true;
        if (sslFlag == true) {
            loadingGif = (GifImageView) findViewById(R.id.gifImageView);
            loadingGif.setVisibility(View.VISIBLE);
        }
        mediaPlayer.seekTo(position);
    }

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
            if (activePlayer == null) this.mediaPlayer.release();
            this.mediaPlayer = null;
            if (stopPosition > 100) {
                stopPosition = stopPosition - (5000 + ((int) (Math.random() * 25) * 1000));
                String offset = String.valueOf(stopPosition);
                ContentUtils.updatePlayLog(getApplicationContext(), "Save", MoviesListActivity.currentMediaUrl, offset);
            }
        }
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

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder1) {
        surfaceReady = true;
        holder = surfaceHolder1;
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

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder1) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder1, int i, int i1, int i2) {
    }

    public static boolean writeBytesToFile(String fullFileName, byte[] responseBody) {
        boolean wasWriteSuccess = false;

        try {
            FileOutputStream out = new FileOutputStream(new File(fullFileName));
            out.write(responseBody);

            out.flush();
            out.close();

            wasWriteSuccess = true;
        } catch (FileNotFoundException e1) {

            wasWriteSuccess = false;
        } catch (IOException e) {

            wasWriteSuccess = false;
        }

        return (wasWriteSuccess);
    }

    public static void showOnlineReminder(SecureMediaPlayer _activity) {
        // Build and show alert
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setCancelable(false);
        final AlertDialog alertDialog = builder.setTitle("Go  Online  Alert").setMessage("You have not gone online in a while, please go online and click the Refresh button, so that we can check for updates from your Faculty/Institute.").setPositiveButton("Refresh", null).create();

        alertDialog.setOnShowListener(new DialogShowListener2(_activity, alertDialog));

        alertDialog.show();
    }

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

    public static void writeTextFile(String path, String msg, String fileName) {
        FileWriter out;
        try {
            out = new FileWriter(new File(path, fileName));
            out.write(msg);
            out.close();
        } catch (IOException e) {
        }
    }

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
            String _to_old_crypted_https = "h" + "t" + "t" + "p://" + "legacy-host" + ".example";
            String _to_crypted_https = "h" + "t" + "t" + "p://" + "current-host" + ".example";

            // retry once against the replacement host
            if (url != null) {
                if (url.toLowerCase().startsWith(_to_old_crypted_https)) {
                    url = url.replace(_to_old_crypted_https, _to_crypted_https);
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

    public static ArrayList parseSubtitles(FileInputStream fStream) throws IOException {
        ArrayList subtitles = new ArrayList<>();
        InputStreamReader fileInputStream = new InputStreamReader(fStream);
        BufferedReader br = new BufferedReader(fileInputStream);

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

            String timeLine = br.readLine();
            if (timeLine == null || !timeLine.contains("-->")) {
                continue;
            }

            // Get timing
            String[] timings = timeLine.split("-->");
            long startTime = parseTimestamp(timings[0].trim());
            long endTime = parseTimestamp(timings[1].trim());

            // Get subtitle text
            StringBuilder textBuilder = new StringBuilder();
            String textLine;
            while ((textLine = br.readLine()) != null && !textLine.trim().isEmpty()) {
                textBuilder.append(textLine).append("\n");
            }

            FileSpan subtitle = new FileSpan();
            subtitle.offset = startTime;
            subtitle.length = endTime;
            subtitle.name = textBuilder.toString().trim();
            subtitles.add(subtitle);
        }

        return subtitles;
    }

    public static long parseTimestamp(String timestamp) {
        // Format: HH:MM:SS,mmm
        String[] parts = timestamp.split(":|,");
        return Integer.parseInt(parts[0]) * 3600000 +  // hours
                Integer.parseInt(parts[1]) * 60000 +   // minutes
                Integer.parseInt(parts[2]) * 1000 +    // seconds
                Integer.parseInt(parts[3]);             // milliseconds
    }

}
