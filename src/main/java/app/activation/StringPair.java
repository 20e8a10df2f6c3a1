/*
 * Immutable pair of strings that stores a null second value as an empty string.
 */
package app.activation;

public final class StringPair {

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second == null ? "" : second;
    }
}
