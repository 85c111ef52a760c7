/*
 * Tries to inflate every layout resource in R.layout under the application theme from the
 * manifest, and collects each failure instead of stopping at the first one. A layout with no
 * default-configuration version throws NotFoundException, so it is set aside and retried after
 * landscape qualifiers are added. Layouts named in DIALOG_OVERLAY also get the dialog theme
 * overlay that the app theme resolves for them. A single assertion at the end lists every failing
 * name with its innermost cause.
 */
package com.ms.engage.resources;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ms.engage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every layout in R.layout inflates with the application's theme from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {
    /**
     * Library layouts that their library inflates only inside its dialogs, under the theme overlay the app theme names
     * for those dialogs: inflated here the same way.
     */
    private static final Map<String, Integer> DIALOG_OVERLAY = new LinkedHashMap<>();

    static {
        // Keys are matched as name prefixes, so one entry covers every layout whose name starts
        // with it.
        DIALOG_OVERLAY.put("mtrl_alert_dialog", R.attr.materialAlertDialogTheme);
        DIALOG_OVERLAY.put("m3_alert_dialog", R.attr.materialAlertDialogTheme);
        DIALOG_OVERLAY.put("material_timepicker", R.attr.materialTimePickerTheme);
        DIALOG_OVERLAY.put("material_textinput_timepicker", R.attr.materialTimePickerTheme);
        DIALOG_OVERLAY.put("material_clock", R.attr.materialTimePickerTheme);
    }

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        List<String> failures = new ArrayList<>();
        List<Field> otherConfig = new ArrayList<>();
        // One public static int field per layout resource, read reflectively.
        for (Field f : R.layout.class.getFields()) {
            try {
                inflate(f);
            } catch (Resources.NotFoundException e) {
                otherConfig.add(f); // defined only for another configuration
            } catch (Throwable t) {
                fail(failures, f, t);
            }
        }
        // The "+land" qualifier is added to the current ones; only layouts that were missing get
        // the second try, and one still missing is recorded as a failure.
        RuntimeEnvironment.setQualifiers("+land");
        for (Field f : otherConfig) {
            try {
                inflate(f);
            } catch (Throwable t) {
                fail(failures, f, t);
            }
        }
        assertTrue(failures.size() + " layouts fail to inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private static void inflate(Field f) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        Context themed = new ContextThemeWrapper(app, info.theme);
        // Every matching prefix wraps the context again, so matches stack their overlays in the
        // map's insertion order.
        for (Map.Entry<String, Integer> e : DIALOG_OVERLAY.entrySet()) {
            if (f.getName().startsWith(e.getKey())) {
                TypedValue overlay = new TypedValue();
                // With resolveRefs set, resourceId holds the overlay style the attribute points
                // to, which becomes the next wrapper's theme.
                themed.getTheme().resolveAttribute(e.getValue(), overlay, true);
                themed = new ContextThemeWrapper(themed, overlay.resourceId);
            }
        }
        int id = f.getInt(null);
        // a <merge> layout inflates only into a parent it is attached to
        boolean merge = isMerge(app.getResources().getLayout(id));
        // A merge root is attached to the FrameLayout; any other root is inflated against it
        // without attaching, so its layout params still resolve.
        LayoutInflater.from(themed).inflate(id, new FrameLayout(themed), merge);
    }

    /**
     * Skips the XML prolog up to the first start tag; if the document has none, getName gives no
     * "merge" and the result is false.
     */
    private static boolean isMerge(XmlResourceParser parser) throws Exception {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        return "merge".equals(parser.getName());
    }

    /**
     * The full stack trace goes to standard output after a LAYOUT-FAIL marker, while the summary
     * keeps only the innermost cause; the loop stops on a self-referencing cause so it cannot
     * spin.
     */
    private static void fail(List<String> failures, Field f, Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        System.out.println("LAYOUT-FAIL " + f.getName() + ": " + w);
        while (t.getCause() != null && t.getCause() != t) t = t.getCause();
        failures.add(f.getName() + ": " + t);
    }
}
