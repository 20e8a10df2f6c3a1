package app.activation;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Jump-to-page dialog of PdfViewer: a NumberPicker from 1 to the "num_pages" argument, starting
 * at the "page" argument. OK (DialogClickListener kind 0) sends the picked page to the host
 * PdfViewer's goToPage.
 */
public class DialogHolder extends DialogFragment {

    public NumberPicker numberPicker;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity currentActivity = requireActivity();
        Bundle arguments = requireArguments();
        numberPicker = new NumberPicker(currentActivity);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(arguments.getInt("num_pages", 1));
        numberPicker.setValue(arguments.getInt("page", 1));
        return new AlertDialog.Builder(currentActivity)
                .setView(numberPicker)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(0, this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
