package android.SecureOfflineEdition;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/** Test helper for the dialogs that talk to the backend stand-in. */
final class Forms {

    /** Starts the backend stand-in and forgets the requests of earlier tests. */
    static void backend() throws Exception {
        BackendStandIn.start();
        synchronized (BackendStandIn.requests) {
            BackendStandIn.requests.clear();
        }
    }

    /** The decoded queries the stand-in received. */
    static List<String> requests() {
        synchronized (BackendStandIn.requests) {
            return new ArrayList<>(BackendStandIn.requests);
        }
    }

    /**
     * Behind the backend's refusal: points the config requests (baseUrl4) at a loopback server
     * that answers them with config, in the form the app parses.
     */
    static void configReply(String config) throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        byte[] body = base64.encode((base64.encodeToString(config.getBytes(StandardCharsets.UTF_8)) + "|").getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        MoviesListActivity.baseUrl4 = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The button of dialog that shows text. */
    static Button button(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Title and message of the latest message dialog, as "title: message". */
    static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    /** Clears the activation state a test set, for the tests that run after it. */
    static void forgetActivation() {
        MoviesListActivity.loginToken = "";
        MoviesListActivity.serialNumber = "";
        MoviesListActivity.accountType = 0;
        MoviesListActivity.countryCode = "";
        MoviesListActivity.activationKey2 = "";
        MoviesListActivity.loggedIn = false;
    }

    /** Lets the handlers' 15-second guard against repeated clicks pass. */
    static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
    }
}
