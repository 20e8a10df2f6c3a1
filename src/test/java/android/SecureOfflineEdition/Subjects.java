package android.SecureOfflineEdition;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Test helper: a content folder holding a subject config and a few items of each kind. */
final class Subjects {

    /** The config's 22 '|'-separated fields, as MoviesListActivity.loadConfig reads them. */
    static final String CONFIG = "|GUID-1|Physics|physics|MSD|Y|Y|Y|Y|||N|N|<Videos></Videos>|<Videos></Videos>|123456789|pw1|||||CS-1";

    static File make(File root) throws Exception {
        Screens.device();
        File subject = new File(root, "Physics");
        new File(subject, "Chapter 2").mkdirs();
        Files.write(new File(subject, "9XrB5Nm.jlk").toPath(), CONFIG.getBytes("UTF-8"));
        Files.write(new File(subject, "Lesson 1_sz_2097152_.mp_").toPath(), new byte[2097152]);
        Files.write(new File(subject, "Notes.doc_").toPath(), "<html><body>Notes</body></html>".getBytes("UTF-8"));
        Files.write(new File(subject, "Book.pd_").toPath(), "%PDF-1.4".getBytes("UTF-8"));
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings1", Context.MODE_PRIVATE)
                .edit().putString("VideoFolderPath", subject.getPath()).commit();
        return subject;
    }

    /** Turns one field of the subject's config on ("Y"), e.g. 11 Zoom class, 12 live class. */
    static void enable(File subject, int field) throws Exception {
        String[] fields = CONFIG.split("\\|", -1);
        fields[field] = "Y";
        Files.write(new File(subject, "9XrB5Nm.jlk").toPath(), String.join("|", fields).getBytes("UTF-8"));
    }

    /** What a successful activation sets: the licence holder's details. */
    static void licenceHolder() {
        MoviesListActivity.genreFilter = "Asha";
        MoviesListActivity.cachedToken = "Rao";
        MoviesListActivity.loginToken = "SR1234567";
        MoviesListActivity.languageCode = "9800000001";
    }
}
