/*
 * Opens a document named by a static field of MoviesListActivity and reads it fully into memory.
 * It then passes the bytes and a key string to the native method fan and loads the same array into
 * a PDFView. The window is flagged FLAG_SECURE so its content is kept out of screenshots and
 * non-secure displays. The key comes from MoviesListActivity's storageMode, enableSearch and path
 * fields, and three labels show other fields of that class.
 */
package android.SecureOfflineEdition;

import app.net.ContentUtils;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.documentfile.provider.DocumentFile;

import com.github.barteksc.pdfviewer.PDFView;

import com.github.barteksc.pdfviewer.source.ByteArraySource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class dpv extends AppCompatActivity {
    /**
     * Native method from the library nfa; it is called once with the whole array, offset 0 and
     * full length.
     */
    public static native void fan( byte[] bytes, long offset, int length, String key);


    public dpv() {
        // Loaded when the activity object is built, so it is in place before onCreate calls fan;
        // later loads of the same name are ignored.
        System.loadLibrary("nfa");
    }

    public PDFView pdfView;

    public DocumentFile pdfSource = null;
    public ParcelFileDescriptor parcelDescriptor = null;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Secure flag is applied before the content view is set.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pdfviewer);

        pdfSource = ContentUtils.document(getApplicationContext(), MoviesListActivity.lastError2);

        // get a file descriptor from it:
        try {
            // Opens the document read-only; if it cannot be found, a toast shows the error and the
            // activity stays with an empty layout.
            parcelDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(pdfSource.getUri(), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            return;
        }


        // The buffer is sized from the document's reported length; readFully must fill it exactly
        // or throws EOFException, which is handled by the IOException branch.
        byte[] bFile = new byte[(int) pdfSource.length()];

        try {

            FileDescriptor fileDescriptor = parcelDescriptor.getFileDescriptor();
            FileInputStream fileInputStream = new
                    FileInputStream(fileDescriptor);
            BufferedInputStream bufferedInputStream = new
                    BufferedInputStream(fileInputStream);

            new DataInputStream(bufferedInputStream).readFully(bFile);

            bufferedInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            return;
        } finally {
            // The descriptor is closed whether the read succeeded or failed.
            try { parcelDescriptor.close(); } catch (IOException e) { }
        }



        TextView trackTextView = findViewById(R.id.selected_item_track);
        TextView titleTextView = findViewById(R.id.selected_item_album);
        TextView artistsTextView = findViewById(R.id.selected_item_artists);
        trackTextView.setText(MoviesListActivity.languageCode);
        titleTextView.setText(MoviesListActivity.loginToken);
        artistsTextView.setText(MoviesListActivity.genreFilter + " " + MoviesListActivity.cachedToken);

        pdfView = findViewById(R.id.pdfViewer);

        // Passed to fan along with the bytes. It stays empty unless storageMode is MSD or Device.
        String key="";
        // Under MSD the key is configFolderPath when enableSearch is set, otherwise lastError2. A
        // null storageMode would throw here.
        if (MoviesListActivity.storageMode.equals("MSD")) {
            if(MoviesListActivity.enableSearch)
            {
                key=MoviesListActivity.configFolderPath;
            }
            else
                key = MoviesListActivity.lastError2;
        }
        // Under Device the key is lastError2 with configFolderPath removed. With enableSearch set,
        // lastWatched replaces it; otherwise lastWatched is prefixed and "/" appended, so
        // "/root/a" with root "/root" and lastWatched "W" gives "W/a/".
        if (MoviesListActivity.storageMode.equals("Device")) {
            key=MoviesListActivity.lastError2.replace(MoviesListActivity.configFolderPath,"");

            if(MoviesListActivity.enableSearch)
                key=MoviesListActivity.lastWatched;
            else
                key=MoviesListActivity.lastWatched+key+"/";
        }

        // Runs on the array before it is handed to the viewer, so the viewer receives the array as
        // fan leaves it.
        fan(bFile,0,bFile.length,key);

        // Load the document from the in-memory bytes
        ByteArraySource documentSource = new ByteArraySource(bFile);
        PDFView.Configurator configurator = pdfView.fromSource(documentSource);
        configurator.enableSwipe(true);
        configurator.enableDoubletap(true);
        configurator.load();

    }
}
