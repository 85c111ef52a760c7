package app.common.text.util;

import android.content.Context;

public class StringBuilderUtil {

    /** Appends the string resource, then the suffix. */
    public static void appendString(Context context, int resId, StringBuilder builder, String suffix) {
        builder.append(context.getString(resId));
        builder.append(suffix);
    }
}
