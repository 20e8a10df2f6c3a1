package net;

/** A dashboard banner entry and the link it opens. */
public final class FolderEntry {

    public final String url;

    public FolderEntry(String url) {
        this.url = url;
    }
}
