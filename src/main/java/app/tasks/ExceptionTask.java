package app.tasks;

import android.content.Context;
import android.widget.Toast;

import app.activation.VideoStreamWorker;

/**
 * Shows the exception that stopped VideoStreamWorker from opening the video (kind 2 an
 * IllegalArgumentException, kind 3 any other) as a long toast. It must run on a Looper thread.
 */
public final class ExceptionTask implements Runnable {

    public final VideoStreamWorker host;

    public final int kind;

    public final Exception exception;

    public ExceptionTask(VideoStreamWorker host, int kind, Exception exception) {
        this.host = host;
        this.kind = kind;
        this.exception = exception;
    }

    @Override
    public final void run() {
        Context context = host.host.context.getApplicationContext();
        Toast.makeText(context, exception.toString(), Toast.LENGTH_LONG).show();
    }
}
