package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.net.ContentUtils;
import app.widget.SpinnerPopup;

/**
 * The target's type depends on mode: MoviesFromOnline's video list for 0,
 * MaterialAutoCompleteTextView for 1, and SpinnerPopup for 2.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;

    public ItemClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (mode) {
            case 0:
                MoviesFromOnline moviesFromOnline = (MoviesFromOnline) this.target;
                ListView listView = moviesFromOnline.videoList;
                // Clicks are ignored while the result is empty.
                if (!MoviesFromOnline.isEmptyResult) {
                    // The XML is parsed again from apiKey on every click. A negative position is
                    // clamped to 0, which selects the first Video element.
                    Element element = (Element) moviesFromOnline.parseXml(MoviesListActivity.apiKey).getElementsByTagName("Video").item(i <= 0 ? 0 : i);
                    String textContent = element.getElementsByTagName("Name").item(0).getTextContent();
                    String elementText = MoviesFromOnline.getElementText(element, "Size");
                    // A Size that is not only digits goes through parseFileSize and becomes a
                    // decimal string. A digits-only value, including an empty one, is kept as it
                    // is.
                    String elementText2 = !TextUtils.isDigitsOnly(elementText) ? Long.toString(ContentUtils.parseFileSize(elementText)) : elementText;
                    Node item = element.getElementsByTagName(moviesFromOnline.subFolderKey).item(0);
                    // Without the subfolder node, a toast with code SGX1190 is shown and nothing
                    // is downloaded.
                    if (item == null) {
                        StringBuilder sb = new StringBuilder();
                        StringBuilder append = sb.append("SGX1190 C").append(moviesFromOnline.partZ).append("nn").append(moviesFromOnline.partC).append("t d").append(moviesFromOnline.partC);
                        append.append("wnl").append(moviesFromOnline.partC).append(moviesFromOnline.partZ);
                        append.append("d l").append(moviesFromOnline.partB).append("nk w").append(moviesFromOnline.partB);
                        append.append("th").append(moviesFromOnline.partC).append(moviesFromOnline.partA);
                        append.append("t p").append(moviesFromOnline.partZ).append("r").append(moviesFromOnline.partY);
                        append.append("nt f").append(moviesFromOnline.partC).append("ld").append(moviesFromOnline.partY);
                        Toast.makeText(moviesFromOnline, append.append("r.").toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    String textContent2 = item.getTextContent();
                    try {
                        // The subfolder value is URL-decoded as UTF-8, which also turns '+' into a
                        // space. If decoding throws, the raw text is kept.
                        textContent2 = URLDecoder.decode(textContent2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    String textContent3 = element.getElementsByTagName(moviesFromOnline.downloadUrlKey).item(0).getTextContent();
                    String textContent4 = element.getElementsByTagName(moviesFromOnline.pathKey).item(0).getTextContent();
                    // A path must contain "_sz_" before any download or stream starts; otherwise
                    // only a toast is shown.
                    if (textContent4.indexOf("_sz_") < 0) {
                        StringBuilder sb2 = new StringBuilder();
                        StringBuilder append2 = sb2.append("F").append(moviesFromOnline.partB).append("l").append(moviesFromOnline.partY).append(" pr").append(moviesFromOnline.partC);
                        append2.append("c").append(moviesFromOnline.partY).append("ss").append(moviesFromOnline.partY).append("d w");
                        append2.append(moviesFromOnline.partB).append("th v").append(moviesFromOnline.partY).append("ry ");
                        append2.append(moviesFromOnline.partC).append("ld v").append(moviesFromOnline.partY).append("rs");
                        append2.append(moviesFromOnline.partB).append(moviesFromOnline.partC).append("n ");
                        append2.append(moviesFromOnline.partC).append("f c").append(moviesFromOnline.partC).append("nt");
                        append2.append(moviesFromOnline.partY).append("nt pr").append(moviesFromOnline.partY).append("p");
                        append2.append(moviesFromOnline.partZ).append("r").append(moviesFromOnline.partY).append("r c");
                        append2.append(moviesFromOnline.partZ).append("nn").append(moviesFromOnline.partC).append("t b");
                        append2.append(moviesFromOnline.partY).append(" d").append(moviesFromOnline.partC).append("wnl");
                        append2.append(moviesFromOnline.partC).append(moviesFromOnline.partZ).append("d").append(moviesFromOnline.partY).append("d d");
                        append2.append(moviesFromOnline.partB).append("r").append(moviesFromOnline.partY).append("ctly ");
                        append2.append(moviesFromOnline.partB).append("n ").append(moviesFromOnline.partZ).append("pp.");
                        Toast.makeText(moviesFromOnline, append2.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ".mp_" paths can offer a choice, and only when offerStreamChoice is
                    // set. The dialog cannot be cancelled, so the user must pick Close, Stream or
                    // Download.
                    if (textContent4.contains(".mp_")) {
                        if (!MoviesListActivity.offerStreamChoice) {
                            // The argument order is size, download URL, subfolder, name, path. The
                            // dialog listeners receive the same order.
                            moviesFromOnline.startDownload(elementText2, textContent3, textContent2, textContent, textContent4);
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(moviesFromOnline);
                        builder.setMessage("Select whether you want to Download or Stream this file.").setCancelable(false).setNeutralButton("Close", new DialogButtonListener(0)).setPositiveButton("Stream", new StreamFileClickListener(moviesFromOnline, elementText2, textContent3, textContent2, textContent, textContent4)).setNegativeButton("Download", new ConfirmClickListener(moviesFromOnline, elementText2, textContent3, textContent2, textContent, textContent4, 0));
                        builder.create().show();
                        return;
                    }
                    moviesFromOnline.startDownload(elementText2, textContent3, textContent2, textContent, textContent4);
                    return;
                }
                return;
            case 1:
                MaterialAutoCompleteTextView materialAutoCompleteTextView = (MaterialAutoCompleteTextView) this.target;
                // A negative position means there is no clicked row, so the popup's selected item
                // is used while it is showing, and null otherwise.
                Object selectedItem = i < 0 ? materialAutoCompleteTextView.e.z.isShowing() ? materialAutoCompleteTextView.e.c.getSelectedItem() : null : materialAutoCompleteTextView.getAdapter().getItem(i);
                MaterialAutoCompleteTextView.a(materialAutoCompleteTextView, selectedItem);
                AdapterView.OnItemClickListener onItemClickListener = materialAutoCompleteTextView.getOnItemClickListener();
                if (onItemClickListener != null) {
                    ListPopupWindow listPopupWindow = materialAutoCompleteTextView.e;
                    // The view, position and id are taken from the popup list when they are
                    // missing. When the popup is hidden, they become null, -1 and Long.MIN_VALUE.
                    if (view == null || i < 0) {
                        view = listPopupWindow.z.isShowing() ? listPopupWindow.c.getSelectedView() : null;
                        i = listPopupWindow.z.isShowing() ? listPopupWindow.c.getSelectedItemPosition() : -1;
                        j = listPopupWindow.z.isShowing() ? listPopupWindow.c.getSelectedItemId() : Long.MIN_VALUE;
                    }
                    onItemClickListener.onItemClick(listPopupWindow.c, view, i, j);
                }
                // The popup is dismissed only after the outer listener has run.
                materialAutoCompleteTextView.e.dismiss();
                return;
            case 2:
                SpinnerPopup spinnerPopup = (SpinnerPopup) this.target;
                // The selection is set first, so the spinner's click listener sees the new
                // position. performItemClick runs only when such a listener exists.
                spinnerPopup.spinner.setSelection(i);
                if (spinnerPopup.spinner.getOnItemClickListener() != null) {
                    spinnerPopup.spinner.performItemClick(view, i, spinnerPopup.adapter.getItemId(i));
                }
                spinnerPopup.dismiss();
                return;
            default:
                throw null;
        }
    }
}
