/*
 * Handles a click by looking up the typed code in the activity's video list XML. When an
 * activation pair was supplied, it shows a dialog with the found entry's second string, a Close
 * button, and a button that passes the entry to FileActionListener.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.MoviesOnSDCard;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


public final class ActivationClickListener implements View.OnClickListener {

    public final MoviesOnSDCard activity;
    public final TextView codeInput;
    public final StringPair activation;

    public ActivationClickListener(MoviesOnSDCard activity, TextView codeInput, StringPair activation) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.activation = activation;
    }

    @Override
    public final void onClick(View v) {
        MoviesOnSDCard adapter = activity;
        // findVideoInfo receives the raw input text and the shared static videoListXml; the second
        // field of its result becomes the dialog message.
        StringPair videoInfo = adapter.findVideoInfo(codeInput.getText().toString(), MoviesListActivity.videoListXml);
        // The activation pair is only tested for null; its fields are not read here.
        if(activation != null){
            final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
            // Dialog texts are assembled from the single-letter strings held by the activity
            String title = "Add"+ adapter.letterI +"t"+ adapter.letterI + adapter.letterO +"n"+ adapter.letterA +"l R"+ adapter.letterE +"s"+ adapter.letterO +"" + adapter.letterU +"rc"+ adapter.letterE;
            String viewLabel = "Cl"+ adapter.letterI +"ck t"+ adapter.letterO +" V"+ adapter.letterI +"" + adapter.letterE +"w";
            builder.setTitle(title);
            // setCancelable(false) stops back and outside taps from dismissing the dialog, so one
            // of the two buttons must be pressed.
            builder.setMessage("\n" + videoInfo.second + "\n").setCancelable(false).setNeutralButton("Close", new DialogButtonListener(15)).setPositiveButton(viewLabel,new FileActionListener(adapter,1,videoInfo));
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
