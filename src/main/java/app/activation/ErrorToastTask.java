/*
 * Shows a long toast with a fixed code chosen by kind, on the application context reached through
 * host.host.context. Kinds 0 to 7 each have their own text, and kind 0 also adds the FA server's
 * sourceUri after the code. Every other kind falls to default, which shows the compression
 * message. The codes are shown exactly as written and are not built from any state.
 */
package app.activation;

import android.SecureOfflineEdition.FA;
import android.content.Context;
import android.widget.Toast;

public final class ErrorToastTask implements Runnable {

    /**
     * Values 0 to 7 select a specific code, and any other value gives the default message.
     */
    public final int kind;

    public final VideoStreamWorker host;

    public ErrorToastTask(VideoStreamWorker host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        VideoStreamWorker holder = host;
        switch (kind) {
            case 0: {
                FA server = holder.host;
                Context context = server.context.getApplicationContext();
                // The source URI follows the code, so this toast also names the source in
                // question.
                Toast.makeText(context, "6765 " + server.sourceUri, Toast.LENGTH_LONG).show();
                break;
            }
            case 1: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "7195", Toast.LENGTH_LONG).show();
                break;
            }
            case 2: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "7120 ", Toast.LENGTH_LONG).show();
                break;
            }
            case 3: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "7510 ", Toast.LENGTH_LONG).show();
                break;
            }
            case 4: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "Error 6745", Toast.LENGTH_LONG).show();
                break;
            }
            case 5: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "Error 6710", Toast.LENGTH_LONG).show();
                break;
            }
            case 6: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "Error 6795", Toast.LENGTH_LONG).show();
                break;
            }
            case 7: {
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "7660 ", Toast.LENGTH_LONG).show();
                break;
            }
            // Reached by every kind outside 0 to 7, including negative values.
            default: {
                String statusBadRequest = FA.STATUS_BAD_REQUEST;
                Context context = holder.host.context.getApplicationContext();
                Toast.makeText(context, "7150 - Incorrect file compression", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
