package unnamed;

/** Stand-in for the hidden string table: an opaque, stable token per id, never the text. */
public final class Strings {

    /**
     * Equal ids always give equal strings, so a key written and read under one id matches.
     */
    public static String decode(long id) {
        return Long.toString(id);
    }
}
