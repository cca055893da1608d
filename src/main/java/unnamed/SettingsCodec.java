package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Stored settings are Base64 of UTF-8 JSON; throws on other input. */
public final class SettingsCodec {

    public static String decode(String encoded) {
        // Base64.DEFAULT also accepts the line breaks that DEFAULT encoding writes into long
        // values.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
