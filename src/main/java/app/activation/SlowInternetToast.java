/*
 * Shows a slow-connection hint as long toasts on host.context. Kind 0 shows a single message. Any
 * other kind shows the stronger message three times in a row, and because queued toasts are
 * displayed one after another, it stays on screen about three times as long.
 */
package app.activation;

import android.widget.Toast;

public final class SlowInternetToast implements Runnable {

    public final int kind;

    public final ActivityHolder host;

    public SlowInternetToast(ActivityHolder host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Toast.makeText(host.context, "2685 Internet slow. Replay -OR-  Long press file to Download." , Toast.LENGTH_LONG).show();
                break;
            default:
                {
                    ActivityHolder holder = host;
                    Toast.makeText(holder.context, "2960 Internet too slow. Replay -OR- Long press file to Download" , Toast.LENGTH_LONG).show();
                    Toast.makeText(holder.context, "2960 Internet too slow. Replay -OR- Long press file to Download" , Toast.LENGTH_LONG).show();
                    Toast.makeText(holder.context, "2960 Internet too slow. Replay -OR- Long press file to Download" , Toast.LENGTH_LONG).show();
                    break;
                }
        }
    }
}
