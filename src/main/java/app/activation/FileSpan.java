/*
 * Plain mutable holder for a start–end range and its text.
 */
package app.activation;

public final class FileSpan {
    public long start;
    public long end;
    public String text;
}
