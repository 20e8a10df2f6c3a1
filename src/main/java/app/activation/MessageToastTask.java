/*
 * Shows the stored message as a long toast on the application context reached through
 * host.host.context. Both kind branches run the same code, so kind does not change what is shown.
 * The text appears exactly as it was passed to the constructor.
 */
package app.activation;

import android.content.Context;
import android.widget.Toast;

public final class MessageToastTask implements Runnable {

    public final int kind;

    public final VideoStreamWorker host;

    public final String message;

    public MessageToastTask(VideoStreamWorker host, String message, int kind) {
        this.kind = kind;
        this.host = host;
        this.message = message;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String msg = message;
                Context context = host.host.context.getApplicationContext();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                String message = this.message;
                Context context = host.host.context.getApplicationContext();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
