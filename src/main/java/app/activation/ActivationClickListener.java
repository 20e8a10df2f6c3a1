package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.MoviesOnSDCard;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;


/**
 * Click handler that looks up the typed code and shows a dialog for the matching file.
 */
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
        MoviesOnSDCard ho = activity;
        int initialValue = MoviesOnSDCard.INITIAL_VALUE;
        // The lookup result supplies the file name shown; the constructor's activation only
        // decides whether any dialog appears.
        StringPair aR = ho.findVideoInfo(codeInput.getText().toString(), MoviesListActivity.videoListXml);
        if(activation != null){
            final AlertDialog.Builder builder = new AlertDialog.Builder(ho.getContext());
            // Dialog texts are assembled from the single-letter strings held by the activity
            String title = "Add"+ ho.letterI +"t"+ ho.letterI + ho.letterO +"n"+ ho.letterA +"l R"+ ho.letterE +"s"+ ho.letterO +"" + ho.letterU +"rc"+ ho.letterE;
            String mess = "Cl"+ ho.letterI +"ck t"+ ho.letterO +" V"+ ho.letterI +"" + ho.letterE +"w";
            builder.setTitle(title);
            // Not cancelable, so back and outside taps do nothing; only Close or the view button
            // dismisses it.
            builder.setMessage("\n" + (String) aR.second + "\n").setCancelable(false).setNeutralButton("Close", new DialogButtonListener(15)).setPositiveButton(mess,new FileActionListener(ho,1,aR));
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
