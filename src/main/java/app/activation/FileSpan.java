package app.activation;

/**
 * Plain holder of a named span. All fields are public and mutable.
 */
public final class FileSpan {
    public long offset;
    public long length;
    public String name;
}
