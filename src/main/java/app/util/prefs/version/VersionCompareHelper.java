package app.util.prefs.version;

import android.content.Context;

import com.ms.engage.utils.PulsePreferencesUtility;

public class VersionCompareHelper {

    /**
     * Compares the version stored under key (defaultVersion when none is stored) with version,
     * number by number: negative when the stored one is older, 0 when equal, positive when newer.
     * "11.5" is newer than "9.10"; missing parts count as 0, so "11" equals "11.0".
     */
    public static int compareStoredVersion(PulsePreferencesUtility preferences, Context context, String key,
                                           String defaultVersion, String version) {
        String stored = preferences.get(context).getString(key, defaultVersion);
        return compare(stored, version);
    }

    public static int compare(String first, String second) {
        String[] a = first == null ? new String[0] : first.trim().split("\\.");
        String[] b = second == null ? new String[0] : second.trim().split("\\.");
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }

    // Leading digits of a part ("5b" reads 5); a part without digits reads 0.
    private static int number(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end)))
            end++;
        if (end == 0)
            return 0;
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
