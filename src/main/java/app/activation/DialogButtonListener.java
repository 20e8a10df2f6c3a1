/*
 * Handles a dialog button click in a way fixed by a mode number given at construction. Modes 0, 13
 * and 15 cancel the dialog, mode 4 dismisses it, and every other value returns without touching
 * it.
 */
package app.activation;

import android.content.DialogInterface;

public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {

    public final int mode;

    public DialogButtonListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is never consulted, so two listeners with the same mode behave alike
        // whichever button fires them.
        switch (mode) {
            case 0:
                dialog.cancel();
                return;
            case 1:
            case 2:
            case 3:
                return;
            case 4:
                dialog.dismiss();
                return;
            // Mode 13 cancels and then falls into the empty group below, so its net effect matches
            // mode 0.
            case 13:
                dialog.cancel();
                // falls through
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return;
            // Mode 15 likewise cancels and falls through to the no-op case 14, ending the same way
            // as mode 0.
            case 15:
                dialog.cancel();
                // falls through
            case 14:
                return;
            default:
                return;
        }
    }

    private void noOpA(DialogInterface dialogInterface, int i) {
    }

    private void noOpB(DialogInterface dialogInterface, int i) {
    }

    private void noOpC(DialogInterface dialogInterface, int i) {
    }

    private void noOpD(DialogInterface dialogInterface, int i) {
    }

    private void noOpE(DialogInterface dialogInterface, int i) {
    }

    private void noOpF(DialogInterface dialogInterface, int i) {
    }

    private void noOpG(DialogInterface dialogInterface, int i) {
    }

    private void noOpH(DialogInterface dialogInterface, int i) {
    }

    private void noOpI(DialogInterface dialogInterface, int i) {
    }

    private void noOpJ(DialogInterface dialogInterface, int i) {
    }

    private void noOpK(DialogInterface dialogInterface, int i) {
    }

    private void noOpL(DialogInterface dialogInterface, int i) {
    }

    private void noOpM(DialogInterface dialogInterface, int i) {
    }

    private void noOpN(DialogInterface dialogInterface, int i) {
    }
}
