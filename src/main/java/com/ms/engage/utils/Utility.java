/*
 * Keeps the signed-in user's session, host and switches in the Engage statics, and the session
 * getters fall back to PULSE_PREF and cache what they read so they work after a process restart.
 * Sign-in runs login, which sends RequestUtility's login request; handleLoginResponse turns the
 * answer into the session statics and stored preferences, then calls setURLs to rebuild the API
 * base and task URLs. handleConfigurationSettings then turns modules on through setApp, keeps each
 * domain switch, and rebuilds the side menu with setMenuApps into GridData, Cache.appList and
 * apps_table. Every table access in this class goes through writeDb or takes Cache.lock itself and
 * closes its handle afterwards. The sign-out paths all run clearUserData, which drops queued
 * requests, caches, tables and the session before the sign-in screen opens.
 */
package com.ms.engage.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import app.util.prefs.version.VersionCompareHelper;
import com.amazonaws.auth.BasicAWSCredentials;
import com.google.gson.Gson;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.GridData;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.HttpResponseHandler;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import ms.imfusion.model.BaseGridModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.AppsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.MAAttachmentTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.storage.MARecentGifTable;
import com.ms.engage.storage.MAThirdPartyColleaguesTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.SecureSettingsTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.Crypto;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ComposeAdapter;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Static helpers the whole app calls: the signed-in identity and session read from PULSE_PREF and
 * the Engage statics, server-version checks, text encoding for the JSON and push protocols, the
 * compose dialog, attachment helpers, chat database writes through the storage tables, and the
 * sign-in and sign-out paths through RequestUtility.
 */
public class Utility {

    private static final String TAG = "Utility";

    /** Shared Gson used by the Room recent-items store. */
    public static Gson gson = new Gson();

    /** One pager snap helper shared by the feed carousels; it is detached before reuse. */
    public static SnapHelper snapHelper = new PagerSnapHelper();

    /** ISO country code to display name, filled from the platform's country list. */
    public static LinkedHashMap<String, String> countryMap = buildCountryMap();

    /** Feed whose details screen is open, so a pushed change to it can refresh that screen. */
    public static String feedDetailsId = "";

    // ------------------------------------------------------------------------------------------
    // Session and identity
    // ------------------------------------------------------------------------------------------

    /**
     * The session cookie sent with every request, or null before a session exists.
     */
    public static String getCookie() {
        // A blank or whitespace-only id counts as no session, so callers can test for null rather
        // than sending an empty cookie.
        if (Engage.sessionId == null || Engage.sessionId.trim().length() == 0)
            return null;
        // e.g. session id "abc123" gives "_felix_session_id=abc123".
        return "_felix_session_id=" + Engage.sessionId;
    }

    /**
     * The session cookie for requests made outside the transaction queue (widgets, jobs), where
     * the process may have started without the statics; they are read back from PULSE_PREF.
     */
    public static String getSessionCookie(Context context) {
        // PULSE_PREF is read only when the static is empty, and the value read is written back
        // into Engage.sessionId so later getCookie calls in the same process see it without a
        // context.
        if ((Engage.sessionId == null || Engage.sessionId.trim().length() == 0) && context != null) {
            Engage.sessionId = PulsePreferencesUtility.INSTANCE.get(context).getString("session_id", "");
        }
        // getCookie still returns null when the stored id is also empty; this method turns that
        // into "" so callers can append it to a header without a null check.
        String cookie = getCookie();
        return cookie == null ? "" : cookie;
    }

    /**
     * Delegates unchanged to getSessionCookie, so both names give the same cookie text.
     */
    public static String getServerCookie(Context context) {
        return getSessionCookie(context);
    }

    /**
     * Lazily creates the handler held in Cache.responseHandler on first use and returns that same
     * object on every later call.
     */
    public static HttpResponseHandler getresponseHandler() {
        if (Cache.responseHandler == null)
            Cache.responseHandler = new HttpResponseHandler();
        return Cache.responseHandler;
    }

    /**
     * The static wins; PULSE_PREF is read only when it is empty, and a non-empty stored id is
     * cached back into Engage.felixId. With no context and no static the result is "".
     */
    public static String getFelixID(Context context) {
        if (Engage.felixId != null && Engage.felixId.length() > 0)
            return Engage.felixId;
        if (context == null)
            return "";
        String id = PulsePreferencesUtility.INSTANCE.get(context).getString("felix_id", "");
        if (id.length() > 0)
            Engage.felixId = id;
        return id;
    }

    /**
     * "domain.server" of the signed-in company, from the statics or else from PULSE_PREF.
     */
    public static String getDomainUrl(Context context) {
        // Both parts are read from PULSE_PREF together when either static is blank, so a static
        // domain is never joined to a stored server or the other way round.
        String domain = Engage.domain;
        String url = Engage.url;
        if ((domain == null || domain.trim().length() == 0 || url == null || url.trim().length() == 0) && context != null) {
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(context);
            domain = prefs.getString("domain", "");
            url = prefs.getString("server_url", "");
        }
        // With no domain the bare server host is returned; e.g. domain "acme" and url
        // "example.com" give "acme.example.com".
        if (domain == null || domain.trim().length() == 0)
            return url;
        return domain + "." + url;
    }

    /**
     * Same value as getDomainUrl; the host without any scheme.
     */
    public static String getServerUrl(Context context) {
        return getDomainUrl(context);
    }

    /**
     * The user's e-mail address, or "No Email Address" when none is known (callers compare with
     * that text).
     */
    public static String getUserEmailID(Context context) {
        // Sources are tried in order: the profile e-mail, then the login id, then the "my email"
        // preference; the first non-blank one wins.
        String email = null;
        if (Engage.myUser != null && Engage.myUser.emailId != null && Engage.myUser.emailId.trim().length() > 0)
            email = Engage.myUser.emailId;
        if (email == null && Engage.loginId != null && Engage.loginId.trim().length() > 0)
            email = Engage.loginId;
        // The preference read gives "" when nothing was stored, which the check below turns into
        // the placeholder text.
        if (email == null && context != null)
            email = PulsePreferencesUtility.INSTANCE.get(context).getString("my email", "");
        if (email == null || email.trim().length() == 0)
            return "No Email Address";
        return email;
    }

    /**
     * "Admin", "Guest" or "User", the role the feedback mail reports.
     */
    public static String getUserRole(Context context) {
        // Admin is tested first, so a user flagged as both admin and guest reports "Admin".
        if (Engage.isAdmin)
            return "Admin";
        if (Engage.isGuestUser)
            return "Guest";
        // The stored user type "G" covers a restart before Engage.isGuestUser has been set again.
        if (context != null && PulsePreferencesUtility.INSTANCE.get(context).getString("my_user_type", "").equals("G"))
            return "Guest";
        return "User";
    }

    /**
     * Where the installed build came from: the store, or a company (OTA) build.
     */
    public static String getCurrentChannel(Context context) {
        // Anything not installed by the store's installer, including a sideloaded build, reports
        // "OTA".
        return isStoreVersion(context) ? "Play Store" : "OTA";
    }

    public static boolean isDomainAdmin(Context context) {
        // "S" is the stored type handleLoginResponse writes for an admin, so this also holds after
        // a restart before Engage.isAdmin is restored.
        return Engage.isAdmin || (context != null && PulsePreferencesUtility.INSTANCE.get(context).getString("my_user_type", "").equals("S"));
    }

    public static boolean isIntranetAdmin(Context context) {
        // Reads only the static; the result does not depend on the context.
        return Engage.isIntranetAdmin;
    }

    /**
     * A custom status set in this process wins over the one in the profile; with neither the
     * result is "".
     */
    public static String getMyCustomStatus(Context context) {
        if (Engage.myCustomStatus != null)
            return Engage.myCustomStatus;
        if (Engage.myUser != null && Engage.myUser.customStatus != null)
            return Engage.myUser.customStatus;
        return "";
    }

    /**
     * Text up to the first space after trimming; a name with no space comes back whole. e.g. " Ann
     * Lee " gives "Ann", "Ann" gives "Ann", null gives "".
     */
    public static String getUserFirstName(String name) {
        if (name == null)
            return "";
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space > 0 ? trimmed.substring(0, space) : trimmed;
    }

    /**
     * Builds at most two upper-case initials from whitespace-separated words, e.g. "ann marie lee"
     * gives "AM" and "bob" gives "B"; a blank name gives "".
     */
    public static String getDefaultSingleConversationName(String name) {
        if (name == null || name.trim().length() == 0)
            return "";
        StringBuilder initials = new StringBuilder();
        String[] parts = name.trim().split("\\s+");
        for (String part : parts) {
            if (part.length() > 0 && initials.length() < 2)
                initials.append(Character.toUpperCase(part.charAt(0)));
        }
        return initials.toString();
    }

    /**
     * The localized direct-message label, the same text getAppsRelatedShareActions and
     * getScreenComposeAction use for that action.
     */
    public static String getDirectMessageName(Context context) {
        return context.getString(R.string.send_direct_messages);
    }

    // ------------------------------------------------------------------------------------------
    // Device and application
    // ------------------------------------------------------------------------------------------

    public static String getDeviceId(Context context) {
        // The platform's ANDROID_ID; "" with no context or when the platform returns null.
        if (context == null)
            return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Static first, then PULSE_PREF; unlike getFelixID the stored value is copied into the static
     * even when it is "".
     */
    public static String getDeviceToken(Context context) {
        if (Engage.deviceToken != null && Engage.deviceToken.trim().length() > 0)
            return Engage.deviceToken;
        if (context == null)
            return "";
        String token = PulsePreferencesUtility.INSTANCE.get(context).getString("device_token", "");
        Engage.deviceToken = token;
        return token;
    }

    /**
     * A null token is stored as "", so getDeviceToken never returns null. commit writes at once,
     * so the token is on disk before this returns.
     */
    public static void storeDeviceToken(Context context, String deviceToken) {
        Engage.deviceToken = deviceToken == null ? "" : deviceToken;
        PulsePreferencesUtility.INSTANCE.get(context).edit().putString("device_token", Engage.deviceToken).commit();
    }

    /**
     * The package name of the running application while its instance is still referenced, else the
     * static Engage.app_id.
     */
    public static String getAppID() {
        if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null)
            return EngageApp.baseAppIntsance.get().getPackageName();
        return Engage.app_id;
    }

    /**
     * "" on any failure, including a null context, since the NullPointerException is caught with
     * the rest.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Log.d(TAG, "getAppVersion() : " + e);
            return "";
        }
    }

    /**
     * The integer version code; 0 on any failure, including a null context.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            Log.d(TAG, "getAppVersionCode() : " + e);
            return 0;
        }
    }

    /**
     * The label resource's text when the manifest names one (labelRes is not 0), else the literal
     * label text.
     */
    public static String getApplicationName(Context context) {
        if (context == null)
            return "";
        ApplicationInfo info = context.getApplicationInfo();
        int labelRes = info.labelRes;
        return labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(labelRes);
    }

    /**
     * True only when the store's installer package installed this build; getInstallerPackageName
     * can throw for an unknown package, and that counts as false.
     */
    public static boolean isStoreVersion(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null && installer.equals("com.android.vending");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Read from the installed application's flags; a null context counts as not debuggable, which
     * makes getTag return the short name.
     */
    public static boolean isAppDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Depends only on the OS level: true from API 26 (Android O) on; the context is not read.
     */
    public static boolean isAndroidO(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Delegates to NetWorkInfoUtility, which every network check in this class goes through.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetWorkInfoUtility.isNetWorkAvailableNow(context);
    }

    /**
     * Reads the global airplane-mode setting; any non-zero value means on, a missing one counts as
     * off.
     */
    public static boolean isAirplaneMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * FEATURE_CAMERA_ANY is true for a front, back or external camera.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * True while the app was sent to the background (the "isMinimized" flag the screens keep).
     */
    public static boolean isAppInBG(Context context) {
        return isMinimaized(context);
    }

    public static boolean isMinimaized(Context context) {
        // Reads the "isMinimized" flag from PULSE_PREF, false when it was never written; the
        // context must not be null.
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("isMinimized", false);
    }

    /**
     * The full class name as log tag in debuggable builds, the short name otherwise.
     */
    public static String getTag(Context context, String className, String shortName) {
        if (isAppDebuggable(context))
            return className;
        return shortName;
    }

    /**
     * The generator the stored encrypted files' key is drawn from. Its callers seed it with the user
     * id afterwards and its bytes follow that seed alone (SHA-1 chained from it), so the same key
     * comes back; SHA1PRNG would not where it is Conscrypt's (it mixes in fresh randomness).
     */
    public static SecureRandom getSecureRandomObject() {
        // Each call builds a fresh generator whose state starts the same way, so two generators
        // seeded with the same bytes give the same output.
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // An anonymous subclass is needed because the SecureRandom constructor taking an SPI
            // and a provider is protected.
            return new SecureRandom(new SecureRandomSpi() {
                // The state is one 20-byte block, the SHA-1 output size, and it is all the output
                // depends on.
                private byte[] state = new byte[20];

                @Override
                protected void engineSetSeed(byte[] seed) {
                    // update then digest(seed) hashes the old state followed by the seed, so
                    // seeding again mixes into the current state rather than replacing it; a
                    // generator seeded once depends only on that seed.
                    sha1.update(state);
                    state = sha1.digest(seed);
                }

                @Override
                protected void engineNextBytes(byte[] bytes) {
                    // Each round replaces the state by its own SHA-1 and copies up to 20 of its
                    // bytes; e.g. a 32-byte request runs twice, copying 20 and then 12 bytes.
                    for (int i = 0; i < bytes.length; i += state.length) {
                        state = sha1.digest(state);
                        System.arraycopy(state, 0, bytes, i, Math.min(state.length, bytes.length - i));
                    }
                }

                @Override
                protected byte[] engineGenerateSeed(int numBytes) {
                    // Seed generation does not use the state: it asks a platform SecureRandom, so
                    // generateSeed results differ from run to run.
                    return new SecureRandom().generateSeed(numBytes);
                }
            }, null) {};
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "getSecureRandomObject() : " + e);
            // Only when SHA-1 is unavailable does a platform generator come back, and its output
            // does not repeat for a seed.
            return new SecureRandom();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Server version checks (version strings compared part by part as numbers)
    // ------------------------------------------------------------------------------------------

    private static String getServerVersion(Context context) {
        // With no context or no stored version "0.0" is compared, which is below every threshold
        // used in this class, so every version check is false.
        if (context == null)
            return "0.0";
        return PulsePreferencesUtility.INSTANCE.get(context).getString("mangoapps_current_version", "0.0");
    }

    private static boolean isServerVersionAtLeast(Context context, String version) {
        // compare >= 0 means the stored version equals or is newer than the given one; since parts
        // compare as numbers, "14.10" passes against "14.4" even though it sorts lower as text.
        return VersionCompareHelper.compare(getServerVersion(context), version) >= 0;
    }

    /**
     * "13.00" has the parts 13 and 0 when compared as numbers, so this gives the same answer as
     * isServerVersionLatest's "13.0".
     */
    public static boolean isServerVersion13_00(Context context) {
        return isServerVersionAtLeast(context, "13.00");
    }

    public static boolean isServerVersion13_1(Context context) {
        return isServerVersionAtLeast(context, "13.1");
    }

    public static boolean isServerVersion13_2(Context context) {
        return isServerVersionAtLeast(context, "13.2");
    }

    public static boolean isServerVersion14_2(Context context) {
        return isServerVersionAtLeast(context, "14.2");
    }

    public static boolean isServerVersion14_3(Context context) {
        return isServerVersionAtLeast(context, "14.3");
    }

    public static boolean isServerVersion14_4(Context context) {
        return isServerVersionAtLeast(context, "14.4");
    }

    public static boolean isServerVersion15_1(Context context) {
        return isServerVersionAtLeast(context, "15.1");
    }

    public static boolean isServerVersion15_2(Context context) {
        return isServerVersionAtLeast(context, "15.2");
    }

    public static boolean isServerVersion15_5(Context context) {
        return isServerVersionAtLeast(context, "15.5");
    }

    /**
     * Servers from 13.0 on have the watch toggle, the skills picker and the award titles.
     */
    public static boolean isServerVersionLatest(Context context) {
        return isServerVersionAtLeast(context, "13.0");
    }

    /**
     * Servers from 12.6 on have the v2 wiki and post screens.
     */
    public static boolean isCurrentSever(Context context) {
        return isServerVersionAtLeast(context, "12.6");
    }

    /**
     * 1 for servers from 12.0 on (drop-down list headers, native idea and campaign screens), else
     * 0; kept in ConfigurationCache.isLatestServer until the configuration is cleared.
     */
    public static int isLatestServer(Context context) {
        // -1 means not computed yet; handleConfigurationSettings sets it back to -1 whenever it
        // stores a new server version, so the next call here compares again.
        if (ConfigurationCache.isLatestServer == -1 && context != null)
            ConfigurationCache.isLatestServer = isServerVersionAtLeast(context, "12.0") ? 1 : 0;
        // With no context and nothing cached, 0 is returned without caching, so a later call with
        // a context still computes the real answer.
        return ConfigurationCache.isLatestServer == -1 ? 0 : ConfigurationCache.isLatestServer;
    }

    // ------------------------------------------------------------------------------------------
    // Toasts, keyboard and sizes
    // ------------------------------------------------------------------------------------------

    public static void showHeaderToast(Context context, String message, int duration) {
        // A missing context or message shows nothing rather than an empty toast.
        if (context == null || message == null)
            return;
        MAToast.makeText(context, message, duration);
    }

    public static void showMandatoryFieldToast(Context context, String message) {
        showHeaderToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Falls back to the decor view when nothing has focus, since hideSoftInputFromWindow needs a
     * window token from the current window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null)
            focus = activity.getWindow().getDecorView();
        if (imm != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** dp to pixels: the callers pass sizes in dp and get back pixels to lay out with. */
    public static int convertPixelsToDP(int dp, Context context) {
        return convertSizeInDP(context, dp);
    }

    /**
     * Same dp-to-pixel conversion as convertPixelsToDP, with the arguments in the other order.
     */
    public static int convertPixelToDP(Context context, int dp) {
        return convertSizeInDP(context, dp);
    }

    public static int convertSizeInDP(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast truncates; e.g. 5 dp at
        // density 2.625 gives 13.125, returned as 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** 1 for square photos, 2 for round ones, as the domain's branding chose. */
    public static int getPhotoShape(Context context) {
        if (context == null)
            return 2;
        // 2 is also what comes back before the branding was stored.
        return PulsePreferencesUtility.INSTANCE.get(context).getInt("photo_shape", 2);
    }

    public static Typeface getBrandingFont(Context context) {
        Typeface typeface = null;
        // The domain's icon style: 1 light, 2 solid, anything else regular.
        int font = ConfigurationCache.fontAwesomeIconStyle == 1 ? R.font.fa_light_300
                : ConfigurationCache.fontAwesomeIconStyle == 2 ? R.font.fa_solid_900 : R.font.fa_regular_400;
        // getFont can throw for a font it cannot load; the default typeface then keeps callers
        // from getting null.
        try {
            typeface = ResourcesCompat.getFont(context, font);
        } catch (Exception e) {
            Log.d(TAG, "getBrandingFont() : " + e);
        }
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    /**
     * Does nothing without a context or view; otherwise the background takes the theme colour
     * resolved from the resources.
     */
    public static void setComposeBtnColor(Context context, View view) {
        if (context == null || view == null)
            return;
        MAThemeUtil.INSTANCE.setViewBackgroundColor(view, ContextCompat.getColor(context, R.color.theme_color));
    }

    /**
     * Both header colour methods return colour resource ids, not colour values; the context is not
     * read.
     */
    public static int getHeaderBarFilterColor(Context context) {
        return R.color.theme_color;
    }

    public static int getHeaderBarDefaultFilterColor(Context context) {
        return R.color.white;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setOCHeaderBar(MAToolBar toolBar, String title, Activity activity) {
        if (toolBar != null)
            toolBar.setActivityName(title, activity, true);
    }

    /**
     * Accepts an Integer tag or a tag whose text parses as an int, e.g. "7" gives 7; anything
     * else, including no view or no tag, gives -1.
     */
    public static int getViewTag(View view) {
        if (view == null)
            return -1;
        Object tag = view.getTag();
        if (tag instanceof Integer)
            return (Integer) tag;
        if (tag != null) {
            try {
                return Integer.parseInt(tag.toString());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Appends to the filters already on the field rather than replacing them, so a length limit
     * set before stays in force.
     */
    public static void setEmojiFilter(EditText editText) {
        if (editText == null)
            return;
        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                // Surrogate halves (the two chars of any character outside the basic plane, where
                // most emoji live) and OTHER_SYMBOL chars are dropped; e.g. typing "a" followed by
                // a smiley keeps only "a".
                int type = Character.getType(source.charAt(i));
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL)
                    kept.append(source.charAt(i));
            }
            // Returning null tells InputFilter to accept the source unchanged; only when something
            // was dropped is the shorter text returned instead.
            return kept.length() == end - start ? null : kept.toString();
        };
        editText.setFilters(addNewFilter(editText.getFilters(), emojiFilter));
    }

    /**
     * A limit of zero or less is ignored rather than blocking all input.
     */
    public static void setInputLengthFilter(EditText editText, int maxLength) {
        if (editText == null || maxLength <= 0)
            return;
        editText.setFilters(addNewFilter(editText.getFilters(), new InputFilter.LengthFilter(maxLength)));
    }

    /**
     * Copies into an array one longer and puts the new filter last; the array passed in is left as
     * it was, and null counts as empty.
     */
    public static InputFilter[] addNewFilter(InputFilter[] filters, InputFilter filter) {
        if (filters == null)
            filters = new InputFilter[0];
        InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = filter;
        return all;
    }

    /**
     * False only when there is no context, text or clipboard service; "text" is the clip's label,
     * not its content.
     */
    public static boolean copytext(String text, Context context) {
        if (context == null || text == null)
            return false;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return false;
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * CharSequence overload: toString drops any spans, so only the plain text is copied.
     */
    public static boolean copytext(CharSequence text, Context context) {
        return copytext(text == null ? null : text.toString(), context);
    }

    // ------------------------------------------------------------------------------------------
    // Text encoding for the JSON bodies, the push XML and the HTML the server sends
    // ------------------------------------------------------------------------------------------

    /**
     * Escapes text for a value placed inside a hand-built JSON string.
     */
    public static String encodeTags(String text) {
        // Null gives "" so callers can concatenate the result into a JSON string without a check.
        if (text == null)
            return "";
        // Sixteen spare chars leave room for a few escapes before the builder must grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // A lone backslash is doubled so the JSON reader does not take it as the start of
                // an escape.
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Same escaping as encodeTags; encodeChars below also delegates to it.
     */
    public static String encodeChangeset(String text) {
        return encodeTags(text);
    }

    public static String encodeChars(String text) {
        return encodeTags(text);
    }

    /**
     * Escapes text for an attribute or body of the push XML.
     */
    public static String encodeTagsForPush(String text) {
        if (text == null)
            return "";
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again; e.g. "a<b" gives "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Turns the HTML entities the server escapes text with back into characters; null stays null.
     */
    public static String decodeTags(String text) {
        if (text == null)
            return null;
        // Text with no '&' cannot hold an entity and is returned at once, skipping seven scans of
        // the string.
        if (text.indexOf('&') < 0)
            return text;
        // "&amp;" is decoded last so "&amp;lt;" becomes the literal text "&lt;" rather than "<";
        // "&nbsp;" becomes a plain space.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    public static String decodeData(String text) {
        return decodeTags(text);
    }

    /**
     * Shows angle brackets as text in HTML: "&", "<" and ">" become entities.
     */
    public static String encodeArrowTags(String text) {
        if (text == null)
            return "";
        // Same &-first order as encodeTagsForPush, limited to the three characters HTML needs to
        // show tags as text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String decodeArrowTags(String text) {
        if (text == null)
            return null;
        // Undoes only "&lt;" and "&gt;"; an "&amp;" stays as it stands.
        return text.replace("&lt;", "<").replace("&gt;", ">");
    }

    /**
     * Turns "\\uXXXX" escapes left in server text into the characters they name.
     */
    public static String decodeUnicode(String text) {
        if (text == null || !text.contains("\\u"))
            return text;
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                String hex = text.substring(i + 2, i + 6);
                if (hex.matches("[0-9a-fA-F]{4}")) {
                    // Each escape gives one UTF-16 unit; a character written as two escapes (a
                    // surrogate pair) is rebuilt from its two halves.
                    sb.append((char) Integer.parseInt(hex, 16));
                    i += 6;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static String removeHrefFromComment(String text) {
        if (text == null)
            return "";
        // Removes opening <a ...> tags and closing </a> in any case and keeps the link text; e.g.
        // "<A href='x'>doc</a>" gives "doc". \b keeps tags such as <abbr> from matching.
        return text.replaceAll("(?i)<a\\b[^>]*>", "").replaceAll("(?i)</a>", "");
    }

    /**
     * Splits "a:b:c" into its parts (the push host and port, tag triples, id lists).
     */
    public static Vector<String> decodeString(String data) {
        return decodeString(data, ":");
    }

    public static Vector<String> decodeString(String data, String separator) {
        Vector<String> parts = new Vector<>();
        if (data == null || data.length() == 0)
            return parts;
        // StringTokenizer treats every char of separator as a delimiter and skips empty tokens, so
        // "a::b" gives [a, b]; null or "" gives an empty vector.
        StringTokenizer tokenizer = new StringTokenizer(data, separator);
        while (tokenizer.hasMoreTokens())
            parts.add(tokenizer.nextToken());
        return parts;
    }

    /** Joins ids with ":" for the request encoders, which split them with decodeString. */
    public static String encodeData(List<String> values) {
        return encodeString(values, ":");
    }

    public static String encodeString(List<?> values, String separator) {
        if (values == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0)
                sb.append(separator);
            // Each value goes through StringBuilder.append(Object), so ids 3 and 4 with ":" give
            // "3:4".
            sb.append(value);
        }
        return sb.toString();
    }

    /** The values of an option-index map, in index order. */
    public static String encodeString(Map<Integer, Integer> values, String separator) {
        if (values == null)
            return "";
        // The TreeMap sorts by key, so {2=9, 0=5, 1=7} with ":" gives "5:7:9"; the keys themselves
        // are not in the result.
        return encodeString(new ArrayList<>(new TreeMap<>(values).values()), separator);
    }

    public static String getBase64DecodedString(String text) {
        if (text == null)
            return "";
        // Base64 text decoded as UTF-8; text that is not valid Base64 makes decode throw and comes
        // back unchanged.
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "getBase64DecodedString() : " + e);
            return text;
        }
    }

    public static long hexToLong(String hex) {
        try {
            // Parses hex without a "0x" prefix, e.g. "ff" gives 255 and " 1A " gives 26; null,
            // blank, a prefix or a value too big for a long all give 0.
            return Long.parseLong(hex.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String DoubleToString(double value) {
        // At most two decimals without trailing zeros: 2.50 gives "2.5", 3.0 gives "3"; the
        // default locale picks the decimal mark.
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * Upper-cases the first char of each whitespace-separated word and lower-cases the rest,
     * keeping the whitespace itself; e.g. "hELLO wORLD" gives "Hello World".
     */
    public static String toCamelCase(String text) {
        if (text == null || text.isEmpty())
            return text;
        StringBuilder sb = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                sb.append(c);
            } else if (startOfWord) {
                sb.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    public static String startsWithUpperCase(String text) {
        if (text == null || text.isEmpty())
            return text;
        // Only the first char changes: "ann lee" gives "Ann lee"; null and "" come back as given.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** 1500 becomes "1.5K", 2000000 becomes "2M". */
    public static String formatTotalCount(int count) {
        if (count < 1000)
            return String.valueOf(count);
        // "0.#" keeps one decimal and rounds half-even, so 1250 gives "1.2K" and 1500 gives
        // "1.5K".
        if (count < 1000000)
            return new DecimalFormat("0.#").format(count / 1000.0) + "K";
        return new DecimalFormat("0.#").format(count / 1000000.0) + "M";
    }

    public static boolean isValidEmail(CharSequence email) {
        // Trims before matching the platform's e-mail pattern; null or empty text is false.
        return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    public static Pattern getPhoneNumberPattern() {
        // An optional "+", a digit, at least five digits or separators (dash, space, parentheses,
        // dot), then a digit: "555-1234" matches, "12345" is too short. A new Pattern is compiled
        // on every call.
        return Pattern.compile("[+]?[0-9][0-9\\-\\s().]{5,}[0-9]");
    }

    /** True when the text mentions the signed-in user by mention name. */
    public static boolean checkForMention(String message) {
        if (message == null || Engage.myMentionName == null || Engage.myMentionName.trim().length() == 0)
            return false;
        String name = Engage.myMentionName.startsWith("@") ? Engage.myMentionName : "@" + Engage.myMentionName;
        // Case-insensitive substring test of the mention name, with "@" put in front when missing,
        // anywhere in the text.
        return message.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT));
    }

    public static boolean checkForMentionInFeed(Feed feed) {
        if (feed == null)
            return false;
        // The feed's own message is tested before its comments, and the first match ends the
        // search.
        if (checkForMention(feed.feedMessage))
            return true;
        if (feed.comments != null) {
            for (int i = 0; i < feed.comments.size(); i++) {
                Comment comment = feed.comments.get(i);
                if (comment != null && checkForMention(comment.message))
                    return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // URLs
    // ------------------------------------------------------------------------------------------

    /**
     * The query parameters of a URL as they stand (not decoded); later keys win.
     */
    public static HashMap<String, String> getURLQueryMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        if (url == null)
            return map;
        int q = url.indexOf('?');
        if (q < 0)
            return map;
        String query = url.substring(q + 1);
        // Anything after '#' is the fragment, not part of the query.
        int hash = query.indexOf('#');
        if (hash >= 0)
            query = query.substring(0, hash);
        // Pairs without '=' map to "" and empty pairs from "&&" are skipped; e.g. "?a=1&b&a=2"
        // gives {a=2, b=""}.
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            // Only the first '=' splits, so "x=a=b" keeps "a=b" as the value.
            int eq = pair.indexOf('=');
            if (eq < 0)
                map.put(pair, "");
            else
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    /** The query parameters of a URL, decoded. */
    public static HashMap<String, String> getParameterFromURL(String url) {
        HashMap<String, String> raw = getURLQueryMap(url);
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            String value = entry.getValue();
            try {
                // Keys stay as they came; only values are percent-decoded, and a value that fails
                // to decode, such as one with a stray '%', is kept raw.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep the raw value
            }
            map.put(entry.getKey(), value);
        }
        return map;
    }

    /**
     * A host as typed: scheme, path and surrounding spaces are dropped and it is lower-cased.
     */
    public static String sanitaizDomain(String domain) {
        if (domain == null)
            return "";
        String host = domain.trim();
        try {
            // Decoding comes first so an encoded scheme such as "https%3A%2F%2F" is also removed
            // below.
            host = URLDecoder.decode(host, "UTF-8");
        } catch (Exception e) {
            // keep as typed
        }
        host = host.replaceFirst("(?i)^https?://", "");
        int slash = host.indexOf('/');
        if (slash >= 0)
            host = host.substring(0, slash);
        return host.toLowerCase(Locale.ROOT);
    }

    /**
     * Null or blank is invalid; otherwise the sanitised host, less a trailing ":port" of up to
     * five digits, must match the platform's domain-name pattern, e.g. "acme.example.com:8443"
     * passes.
     */
    public static boolean isValidServerUrl(String url) {
        if (url == null || url.trim().length() == 0)
            return false;
        // a host name, with the port of a server that listens on another one
        return Patterns.DOMAIN_NAME.matcher(sanitaizDomain(url).replaceFirst(":\\d{1,5}$", "")).matches();
    }

    public static String getEmailDomain(Context context) {
        String email = getUserEmailID(context);
        int at = email.indexOf('@');
        if (at < 0)
            return "";
        String domain = email.substring(at + 1);
        int dot = domain.indexOf('.');
        return dot > 0 ? domain.substring(0, dot) : domain;
    }

    /**
     * Everything after the first '@', e.g. "acme.example.com"; "" without one.
     */
    public static String getEmailDomainiD(Context context) {
        String email = getUserEmailID(context);
        int at = email.indexOf('@');
        return at < 0 ? "" : email.substring(at + 1);
    }

    /**
     * The sign-up host for find-your-domain: the server picked in the About screen's list
     * (url_filters_list, stored as its row index), else the default host.
     */
    public static String getSignUpUrl(int serverChoice) {
        Context context = EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
        // Without a live application context the current server static is the only host known.
        if (context == null)
            return Engage.url == null ? "" : Engage.url;
        String[] hosts = context.getResources().getStringArray(R.array.url_filters_list);
        // An index outside the list, including -1 for no choice, falls back to the default host
        // string.
        if (serverChoice >= 0 && serverChoice < hosts.length)
            return sanitaizDomain(hosts[serverChoice]);
        return context.getString(R.string.str_default_domain_url);
    }

    /**
     * Relative server paths ("/ce/...") get the company host in front; full URLs pass unchanged.
     */
    public static String checkURLForValidSession(String url) {
        if (url == null || url.length() == 0)
            return url;
        if (url.startsWith("/"))
            return "https://" + getDomainUrl(EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null) + url;
        return url;
    }

    /**
     * Rebuilds the API base from the stored company host, and the task URLs on that base.
     */
    public static void setURLs() {
        if (Engage.domain == null || Engage.domain.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0) {
            // Only the last main screen supplies the context here; with no live activity the
            // statics stay as they are.
            Context context = BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null;
            if (context != null) {
                SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(context);
                Engage.domain = prefs.getString("domain", "");
                Engage.url = prefs.getString("server_url", "");
            }
        }
        // the complete server address, known once domain and server are: requests wait for it
        if (Engage.domain != null && !Engage.domain.trim().isEmpty() && Engage.url != null && !Engage.url.trim().isEmpty())
            Engage.completeUrl = "https://" + Engage.domain + "." + Engage.url;
        // The old base is captured before it is overwritten so rebase can move the task URLs built
        // on it to the new one.
        String oldBase = Constants.JSON_GET_URL;
        String newBase = "https://" + Engage.domain + "." + Engage.url + "/api/";
        Constants.JSON_GET_URL = newBase;
        Constants.JSON_GET_TASK_URL = rebase(Constants.JSON_GET_TASK_URL, oldBase, newBase);
        Constants.JSON_ADD_TASK_URL = rebase(Constants.JSON_ADD_TASK_URL, oldBase, newBase);
        Constants.JSON_DELETE_TASK_URL = rebase(Constants.JSON_DELETE_TASK_URL, oldBase, newBase);
        Constants.JSON_ACTION_TASK_URL = rebase(Constants.JSON_ACTION_TASK_URL, oldBase, newBase);
        Constants.JSON_GET_TASK_FEED_URL = rebase(Constants.JSON_GET_TASK_FEED_URL, oldBase, newBase);
    }

    private static String rebase(String url, String oldBase, String newBase) {
        if (url == null)
            return null;
        if (oldBase != null && oldBase.length() > 0 && url.startsWith(oldBase))
            return newBase + url.substring(oldBase.length());
        int api = url.indexOf("/api/");
        if (url.startsWith("http") && api >= 0)
            return newBase + url.substring(api + "/api/".length());
        return url;
    }

    /**
     * Plain substring tests, so a URL naming any of these hosts anywhere in it matches.
     */
    public static boolean isFacebookURL(String url) {
        return url != null && (url.contains("facebook.com") || url.contains("fb.me") || url.contains("fb.com"));
    }

    public static void getFacebookIntent(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // getPackageInfo throws when the Facebook app is missing, so reaching the next line
            // means it is installed and the page opens in its web view.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
        } catch (Exception e) {
            // no Facebook app: the browser opens the page
        }
        // NEW_TASK lets a non-activity context such as a service start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isTrackerLink(String url) {
        return url != null && (url.contains("/trackers/") || url.contains("/tracker_data/") || url.contains("/tracker_views/"));
    }

    /**
     * True for links into the company's own server (its web pages open inside the app).
     */
    public static boolean isManngoAppsURL(String url, boolean checkDomain) {
        if (url == null)
            return false;
        // The app's own link scheme is always internal, before any host is looked at.
        if (url.startsWith("mangoapps://"))
            return true;
        Context context = EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        if (checkDomain)
            return host.equalsIgnoreCase(getDomainUrl(context));
        // Otherwise the server host itself or any subdomain of it passes: for server example.com
        // both "example.com" and "other.example.com" count.
        if (Engage.url == null || Engage.url.length() == 0)
            return false;
        String server = Engage.url.toLowerCase(Locale.ROOT);
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals(server) || lowerHost.endsWith("." + server);
    }

    /**
     * Missing URLs count as default, so callers can test only this before drawing a tile.
     */
    public static boolean isDefaultPostUrl(String url) {
        return url == null || url.isEmpty() || url.contains("/images/default") || url.contains("default_post")
                || url.contains("iframe_placeholder");
    }

    /**
     * True for a missing photo or the server's generated default avatar.
     */
    public static boolean isDefaultPhoto(String url) {
        if (url == null || url.trim().length() == 0)
            return true;
        // The query is cut first so a suffix like "?v=2" cannot hide the file name; e.g.
        // ".../photos/default_user.png?x=1" counts as default.
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0)
            path = path.substring(0, q);
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        return name.startsWith("default") || path.toLowerCase(Locale.ROOT).contains("/default_photo")
                || path.toLowerCase(Locale.ROOT).contains("/images/default");
    }

    /**
     * The full-size form of a photo URL: the "_thumb" variant and the small-size query go away.
     */
    public static String convertToHDImage(String url) {
        if (url == null)
            return null;
        // Three independent substring swaps, e.g. ".../a_thumb.jpg?size=small" becomes
        // ".../a.jpg?size=large"; a URL with none of them comes back unchanged.
        return url.replace("_thumb.", ".").replace("/thumb/", "/").replace("size=small", "size=large");
    }

    // ------------------------------------------------------------------------------------------
    // Compose actions and the compose dialog
    // ------------------------------------------------------------------------------------------

    /** How many actions the compose button offers before the rest go behind "More". */
    private static final int SHORT_COMPOSE_LIST_SIZE = 4;

    /**
     * All actions, with no screen's own action moved to the front.
     */
    public static String[] getAppsRelatedShareActions(Context context) {
        return getAppsRelatedShareActions(context, "", true);
    }

    /**
     * The compose actions the enabled modules allow, as the display strings the compose dialog
     * shows and its click handlers compare. The screen's own action comes first. With allActions
     * false only the first few are returned, followed by "More" when others remain.
     */
    public static String[] getAppsRelatedShareActions(Context context, String screenName, boolean allActions) {
        return getAppsRelatedShareActions(context, screenName, allActions, null);
    }

    /**
     * As above, for a team's screen (the team, or one of its module screens): the team's own
     * entries, which its screens' click handlers act on, follow the others, each while the
     * team's module for it is on.
     */
    public static String[] getAppsRelatedShareActions(Context context, String screenName, boolean allActions, Project team) {
        ArrayList<String> actions = new ArrayList<>();
        if (context == null)
            return new String[0];
        // Guests lose posts, awards, greetings and wikis in the checks below.
        boolean guest = Engage.isGuestUser;
        // Updates need three switches at once: the inbox module, status updates and the compose
        // box.
        if (AppManager.isMangoInbox && ConfigurationCache.isStatusUpdateEnabled && ConfigurationCache.enableComposeBox)
            actions.add(context.getString(R.string.share_an_update));
        if (AppManager.isPostEnable && !guest)
            actions.add(context.getString(R.string.str_write_a_post));
        if (AppManager.isMangoQuestions)
            actions.add(context.getString(R.string.str_ask_a_question));
        if (AppManager.isMangoPoll)
            actions.add(context.getString(R.string.str_create_a_poll));
        if (AppManager.isMangoIdeas)
            actions.add(context.getString(R.string.post_an_idea));
        if (AppManager.isMangoMessages)
            actions.add(context.getString(R.string.send_direct_messages));
        if (AppManager.isMangoChat)
            actions.add(context.getString(R.string.start_chat));
        // The entry uses the domain's singular task label, so its text matches
        // getScreenComposeAction and handleComposeAction only while TaskCache.taskNameSingular
        // stays the same between the calls.
        if (AppManager.isMangoTasks)
            actions.add(context.getString(R.string.str_create_a) + " " + com.ms.engage.Cache.TaskCache.taskNameSingular);
        if (AppManager.isMangoAwards && !guest)
            actions.add(context.getString(R.string.str_give_an_award));
        if (AppManager.isMangoGreeting && !guest)
            actions.add(context.getString(R.string.str_greeting));
        if (AppManager.isMangoCalendar)
            actions.add(context.getString(R.string.str_plan_an_event));
        if (AppManager.isMangoWikis && !guest)
            actions.add(context.getString(R.string.create_a_wiki));
        if (AppManager.isMangoMediaGallery)
            actions.add(context.getString(R.string.add_to_media_lib));
        // Team entries come after the general ones; note and to-do are added for every team, the
        // others only while both the app module and the team's own module are on.
        if (team != null) {
            if (AppManager.isMangoCalendar && team.isCalendarEnabled && isTeamModuleOn(context, team, Constants.PROJECT_ACTIONS_CALENDAR))
                actions.add(context.getString(R.string.str_set_reminder));
            if (AppManager.isMangoDocs && team.isFileEnabled && isTeamModuleOn(context, team, Constants.PROJECT_ACTIONS_GET_FILES))
                actions.add(context.getString(R.string.str_post_photo_video));
            actions.add(context.getString(R.string.create_a_note));
            actions.add(context.getString(R.string.add_a_todo));
        }

        // remove returns false when the screen's action is not in the list, so it is not put back;
        // e.g. on "Ideas" with ideas off the order stays as built.
        String own = getScreenComposeAction(context, screenName);
        if (own != null && actions.remove(own))
            actions.add(0, own);

        // The short list keeps SHORT_COMPOSE_LIST_SIZE - 1 actions plus "More", so it never
        // exceeds the limit: 7 actions give the first 3 and "More", while exactly 4 are returned
        // as they are.
        if (!allActions && actions.size() > SHORT_COMPOSE_LIST_SIZE) {
            ArrayList<String> shortList = new ArrayList<>(actions.subList(0, SHORT_COMPOSE_LIST_SIZE - 1));
            shortList.add(context.getString(R.string.str_more));
            actions = shortList;
        }
        return actions.toArray(new String[0]);
    }

    /** Whether the team shows the module: its module list names it (an empty list, before the team's details came, names all). */
    private static boolean isTeamModuleOn(Context context, Project team, int module) {
        return team.modulePrefs.isEmpty() || team.modulePrefs.contains(getStringByLocal(context, module));
    }

    /**
     * Screens not named here give null and leave the order alone.
     */
    private static String getScreenComposeAction(Context context, String screenName) {
        if (screenName == null)
            return null;
        switch (screenName) {
            case "MangoTalk":
                return context.getString(R.string.start_chat);
            case "Ideas":
                return context.getString(R.string.post_an_idea);
            case "Wikis":
                return context.getString(R.string.create_a_wiki);
            case "Greetings":
                return context.getString(R.string.str_greeting);
            case "Recognition":
                return context.getString(R.string.str_give_an_award);
            case "Questions":
                return context.getString(R.string.str_ask_a_question);
            case "MangoTasks":
                return context.getString(R.string.str_create_a) + " " + com.ms.engage.Cache.TaskCache.taskNameSingular;
            case "Calendar":
            case "Schedules":
                return context.getString(R.string.str_plan_an_event);
            case "Media Gallery":
                return context.getString(R.string.add_to_media_lib);
            case "Colleagues":
                return context.getString(R.string.send_direct_messages);
            case "Messages":
            case "Company":
            case "DashBoard":
                return context.getString(R.string.share_an_update);
            default:
                return null;
        }
    }

    /**
     * The share targets of the compose screen, in the order it indexes them: [0] a team, [1] the
     * user's followers, and with withEveryone [2] everyone.
     */
    public static String[] createOptions(Context context, boolean withEveryone) {
        ArrayList<String> options = new ArrayList<>();
        options.add(context.getString(R.string.share_with_format, context.getString(R.string.team_txt)));
        options.add(context.getString(R.string.to_all_my_followers));
        if (withEveryone)
            options.add(context.getString(R.string.share_with_format, context.getString(R.string.everyone)));
        return options.toArray(new String[0]);
    }

    /**
     * What a document shared in from another app can become.
     */
    public static String[] getSendDocActions(Context context) {
        // At most two entries, each present only while its module is on; an empty array when
        // neither is.
        ArrayList<String> actions = new ArrayList<>();
        if (AppManager.isMangoInbox)
            actions.add(context.getString(R.string.share_an_update));
        if (AppManager.isMangoMessages)
            actions.add(context.getString(R.string.send_direct_messages));
        return actions.toArray(new String[0]);
    }

    /**
     * A dialog listing the compose actions. A tap closes it; "More" asks the screen for the full
     * list; screens that route compose taps themselves get the tap in onClick, and the others
     * open the screen the action names.
     */
    public static AlertDialog openComposeDialog(final Context context, ArrayList<String> actions) {
        // The dialog is built after the listener, so the listener reaches it through this
        // one-element array.
        final AlertDialog[] holder = new AlertDialog[1];
        View.OnClickListener listener = v -> {
            if (holder[0] != null && holder[0].isShowing())
                holder[0].dismiss();
            // A tap can land on the row or on a child; when the clicked view has no String tag,
            // the tag is read from its compose_title child instead.
            View tagged = v;
            if (v.getTag() == null || !(v.getTag() instanceof String)) {
                View title = v.findViewById(R.id.compose_title);
                if (title != null)
                    tagged = title;
            }
            Object tag = tagged.getTag();
            if (!(tag instanceof String))
                return;
            String action = (String) tag;
            // startsWith lets a "More" label with text after it still ask for the full list; a
            // screen that does not implement OnComposeActionTouch falls through to the checks
            // below.
            if (action.startsWith(context.getString(R.string.str_more)) && context instanceof OnComposeActionTouch) {
                ((OnComposeActionTouch) context).onMoreClick();
            } else if (handlesComposeTaps(context)) {
                ((View.OnClickListener) context).onClick(tagged);
            } else {
                handleComposeAction(context, action);
            }
        };
        // A ListView without dividers fed by ComposeAdapter, which hands the listener to each row.
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(new ComposeAdapter(context, actions, listener));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(listView);
        builder.setCancelable(true);
        holder[0] = builder.create();
        return holder[0];
    }

    /**
     * Only these three kinds of screen, and only when they also implement View.OnClickListener,
     * take the tap themselves.
     */
    private static boolean handlesComposeTaps(Context context) {
        return context instanceof View.OnClickListener
                && (context instanceof com.ms.engage.ui.ProjectDetailsView
                || context instanceof com.ms.engage.ui.ProjectBaseActivity
                || context instanceof com.ms.engage.ui.feed.NotificationFeedList);
    }

    /**
     * Opens the screen for one compose action.
     */
    private static void handleComposeAction(Context context, String action) {
        Intent intent;
        // Actions are matched by their display text, so they must equal the strings
        // getAppsRelatedShareActions builds.
        if (action.equals(context.getString(R.string.start_chat))) {
            intent = new Intent(context, com.ms.engage.ui.MAConversationScreen.class);
        } else if (action.startsWith(context.getString(R.string.str_create_a) + " " + com.ms.engage.Cache.TaskCache.taskNameSingular)) {
            intent = new Intent(context, com.ms.engage.ui.AdvancedTaskDetails.class);
            intent.putExtra("feed_to_task", false);
        } else if (action.equals(context.getString(R.string.str_plan_an_event))) {
            // Once the event settings have loaded with no category, creating an event is refused
            // with a toast.
            if (checkEventCategoryIsNull()) {
                showHeaderToast(context, context.getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
                return;
            }
            intent = new Intent(context, com.ms.engage.reactactivity.RoosterReactActivity.class);
            intent.putExtra("eventID", "");
            intent.putExtra("screenType", "createevent");
        } else if (action.equals(context.getString(R.string.add_to_media_lib)) && context instanceof BaseActivity) {
            // The media dialog needs a BaseActivity; from other contexts the media action goes on
            // to ShareScreen.
            UiUtility.showAddMediaDialog((BaseActivity) context, null);
            return;
        } else {
            // Every remaining action, including posts, questions, polls and updates, opens
            // ShareScreen; only the FILTER_STRING extra tells them apart.
            intent = new Intent(context, com.ms.engage.ui.ShareScreen.class);
            intent.putExtra("FILTER_STRING", action);
        }
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        // A context that is not an activity needs NEW_TASK to start one.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof com.ms.engage.ui.MAChatListView && action.equals(context.getString(R.string.start_chat)))
            ((Activity) context).startActivityForResult(intent, com.ms.engage.ui.MAChatListBaseFragment.MESSAGES_SCREEN_REQUEST_CODE); // the list redraws on its result
        else
            context.startActivity(intent);
    }

    /**
     * Whether the domain lets teams create events: the event settings name a team category, or
     * were not loaded yet (the server then decides).
     */
    public static boolean checkTeamEventCategoryIsEnabled() {
        if (Cache.customEventSettings == null || Cache.customEventSettings.isEmpty())
            return !Cache.iscustomEventSettingsListFetched;
        for (int i = 0; i < Cache.customEventSettings.size(); i++) {
            com.ms.engage.model.CustomEventSettingItem item = Cache.customEventSettings.get(i);
            // A setting counts when either its category or its privacy text contains "team" in any
            // case.
            if (item != null && ((item.event_category != null && item.event_category.toLowerCase(Locale.ROOT).contains("team"))
                    || (item.privacy != null && item.privacy.toLowerCase(Locale.ROOT).contains("team"))))
                return true;
        }
        return false;
    }

    /** True when the event settings were loaded and hold no category at all. */
    public static boolean checkEventCategoryIsNull() {
        return Cache.iscustomEventSettingsListFetched && (Cache.customEventSettings == null || Cache.customEventSettings.isEmpty());
    }

    // ------------------------------------------------------------------------------------------
    // Modules, menu entries and the landing screen
    // ------------------------------------------------------------------------------------------

    /**
     * Turns on the module an app entry of the configuration names ("MangoTalk", "MangoDocs", ...).
     */
    public static void setApp(String appName) {
        if (appName == null)
            return;
        String name = appName.trim();
        // The fixed prefix is cut and the rest lower-cased with spaces removed, so "Talk" and
        // "media gallery" find their cases.
        if (name.startsWith("Mango"))
            name = name.substring("Mango".length());
        switch (name.toLowerCase(Locale.ROOT).replace(" ", "")) {
            case "talk":
            case "chat":
            case "chats":
                // setApp only ever turns a module on; clearCache calls AppManager.reset, which is
                // where the flags go back.
                AppManager.isMangoChat = true;
                break;
            case "docs":
            case "files":
                AppManager.isMangoDocs = true;
                break;
            case "tasks":
                AppManager.isMangoTasks = true;
                break;
            case "projects":
                AppManager.isMangoProjects = true;
                break;
            case "groups":
                AppManager.isMangoGroups = true;
                break;
            case "departments":
                AppManager.isMangoDepartments = true;
                break;
            case "ideas":
                AppManager.isMangoIdeas = true;
                break;
            case "messages":
                AppManager.isMangoMessages = true;
                break;
            case "posts":
                AppManager.isPostEnable = true;
                break;
            case "calendar":
                AppManager.isMangoCalendar = true;
                break;
            case "mediagallery":
                AppManager.isMangoMediaGallery = true;
                break;
            case "trackers":
                AppManager.isMangoTrackers = true;
                break;
            case "learns":
            case "learn":
                AppManager.isMangoLearns = true;
                break;
            case "wikis":
                AppManager.isMangoWikis = true;
                break;
            case "questions":
                AppManager.isMangoQuestions = true;
                break;
            case "poll":
            case "polls":
                AppManager.isMangoPoll = true;
                break;
            case "people":
                AppManager.isMangoPeople = true;
                break;
            case "library":
                AppManager.isMangoLibrary = true;
                break;
            case "hashtag":
            case "hashtags":
                AppManager.isMangoHashTag = true;
                break;
            case "greeting":
            case "greetings":
                AppManager.isMangoGreeting = true;
                break;
            case "dashboard":
                AppManager.isMangoDashboard = true;
                break;
            case "company":
                AppManager.isMangoCompany = true;
                break;
            case "companynews":
                AppManager.isMangoCompanyNews = true;
                break;
            case "companyinfo":
                AppManager.isMangoCompanyInfo = true;
                break;
            case "awards":
            case "recognition":
                AppManager.isMangoAwards = true;
                break;
            case "vault":
                AppManager.isMangoVault = true;
                break;
            case "inbox":
            case "feeds":
                AppManager.isMangoInbox = true;
                break;
            case "workschedule":
            case "schedules":
                AppManager.isWorkSchedule = true;
                break;
            case "gamification":
                AppManager.isGamification = true;
                break;
            default:
                // An unknown name is only logged and changes nothing.
                Log.d(TAG, "setApp() : no module for " + appName);
        }
    }

    /** Position of the menu entry with this name, or -1. */
    public static int getAppIndexByAppName(String appName) {
        // Compares with both the internal name and the shown label, ignoring case; appName must
        // not be null while the list holds entries.
        for (int i = 0; i < Cache.appList.size(); i++) {
            BaseGridModel model = Cache.appList.get(i);
            if (model != null && (appName.equalsIgnoreCase(model.name) || appName.equalsIgnoreCase(model.displayName)))
                return i;
        }
        return -1;
    }

    public static BaseGridModel getBaseGridModelByName(String name) {
        if (name == null)
            return null;
        // Searches every app GridData knows, not only the rows of the current menu.
        for (BaseGridModel model : GridData.getAllApps()) {
            if (model != null && (name.equalsIgnoreCase(model.name) || name.equalsIgnoreCase(model.displayName)))
                return model;
        }
        return null;
    }

    /**
     * Writes the menu entries of one screen to apps_table, the form AppsTable.loadToCache reads
     * back.
     */
    public static void storeAppsInDB(Vector<BaseGridModel> screenItems, Context context) {
        if (screenItems == null || context == null)
            return;
        // Cache.lock serialises this with writeDb and loadAppsFromDB, which open the database
        // under the same lock.
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = new DBManager(context).getWritableDatabase();
                for (int i = 0; i < screenItems.size(); i++) {
                    BaseGridModel model = screenItems.get(i);
                    if (model == null)
                        continue;
                    String bundleId = "";
                    StringBuilder keys = new StringBuilder();
                    StringBuilder values = new StringBuilder();
                    boolean brandFont = false;
                    if (model.intentData != null) {
                        // A shortcut row stores only its conversation id as bundle id; its other
                        // extras are not saved.
                        if (model.isShortcut == 1) {
                            bundleId = model.intentData.getString("conv_id", "");
                        } else {
                            for (String key : model.intentData.keySet()) {
                                Object value = model.intentData.get(key);
                                // brandFont goes to its own column, not into the key and value
                                // lists.
                                if (key.equals("brandFont")) {
                                    brandFont = Boolean.TRUE.equals(value);
                                    continue;
                                }
                                // Keys and values become two parallel comma-joined lists, an empty
                                // value written as ":" in its place; e.g. {a="x", b=""} gives keys
                                // "a,b" and values "x,:".
                                if (keys.length() > 0) {
                                    keys.append(",");
                                    values.append(",");
                                }
                                keys.append(key);
                                String text = value == null ? "" : value.toString();
                                values.append(text.isEmpty() ? ":" : text);
                            }
                        }
                    }
                    AppsTable.addRecord(db, model.name, model.iconResourceId, model.updateIconResourceId,
                            model.actionClass != null ? model.actionClass.getName() : "", model.screenNumber,
                            model.type, model.level, model.displayName, model.index, model.isShortcut, bundleId,
                            model.menuIcon, keys.toString(), values.toString(), model.modelID, model.modelParentID,
                            model.hasChild, brandFont);
                }
            } catch (Exception e) {
                Log.d(TAG, "storeAppsInDB() : " + e);
            } finally {
                // close is in finally so a failed insert does not leave the handle open.
                if (db != null && db.isOpen())
                    db.close();
            }
        }
    }

    /**
     * Reads apps_table back into the caches through AppsTable.loadToCache, under the same lock as
     * the writers.
     */
    public static void loadAppsFromDB(Context context) {
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = new DBManager(context).getReadableDatabase();
                AppsTable.loadToCache(db);
            } catch (Exception e) {
                Log.d(TAG, "loadAppsFromDB() : " + e);
            } finally {
                if (db != null && db.isOpen())
                    db.close();
            }
        }
    }

    /**
     * Remembers the menu entry the user is on, so "D" (last screen) reopens it.
     */
    public static void setActiveScreenPosition(Context context, int position) {
        if (context == null)
            return;
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(context).edit();
        editor.putInt("active_screen_position", position);
        // The class name is saved only for a valid position that has a screen class; otherwise the
        // earlier last_selected_class stays, while the position itself is always written.
        if (position >= 0 && position < Cache.appList.size() && Cache.appList.get(position) != null
                && Cache.appList.get(position).actionClass != null)
            editor.putString("last_selected_class", Cache.appList.get(position).actionClass.getName());
        editor.commit();
    }

    /** The screen last chosen in the menu; the feed when none was chosen or it is unknown. */
    public static Class getLastSelectedClass() {
        Context context = EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
        if (context != null) {
            String name = PulsePreferencesUtility.INSTANCE.get(context).getString("last_selected_class", "");
            if (!name.isEmpty()) {
                try {
                    // Class.forName needs the full name setActiveScreenPosition saved; a name that
                    // no longer loads falls back to the feed.
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "getLastSelectedClass() : " + e);
                }
            }
        }
        return com.ms.engage.ui.feed.BaseFeedListActivity.class;
    }

    /**
     * The first screen after sign-in, from the domain's landing page setting: "I" company info,
     * "O" the dashboard page, otherwise the last chosen screen.
     */
    public static Intent getLandingPageIntent(Context context) {
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(context);
        // "D" is the default when the domain never stored a landing page.
        String landing = prefs.getString("domain_landing_page", "D");
        Intent intent;
        if (landing.equalsIgnoreCase("I")) {
            intent = new Intent(context, com.ms.engage.ui.CompanyInfoActivity.class);
            intent.putExtra("from_side_navigation", true);
        } else if (landing.equalsIgnoreCase("O")) {
            intent = new Intent(context, com.ms.engage.ui.DashboardWebView.class);
            intent.putExtra("from_side_navigation", true);
            String url = "https://" + getDomainUrl(context) + "/mobile/pages/dashboard";
            // A HOME_URL shortcut, when known, replaces the built dashboard address.
            if (Cache.shourtcutUrlMap.containsKey("HOME_URL"))
                url = Cache.shourtcutUrlMap.get("HOME_URL");
            intent.putExtra("url", url);
            intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
        } else {
            // The feed-style extras go to the last chosen screen, whichever class it is.
            intent = new Intent(context, getLastSelectedClass());
            intent.putExtra("FromLogin", true);
            intent.putExtra("fromFilter", true);
            intent.putExtra("showAppListDialog", false);
        }
        return intent;
    }

    public static boolean checkIfLandingPageIsSupported(String landingPage) {
        // Only I, O and D pass, so handleConfigurationSettings never stores another code.
        return landingPage != null && (landingPage.equalsIgnoreCase("I") || landingPage.equalsIgnoreCase("O")
                || landingPage.equalsIgnoreCase("D"));
    }

    /** Opens the screen of a menu entry. */
    public static void callActivity(BaseGridModel model, BaseActivity activity) {
        if (model == null || activity == null || model.actionClass == null)
            return;
        // The row's stored extras are copied first and from_side_navigation is put after, so it
        // wins over a stored extra of that name.
        Intent intent = new Intent(activity, model.actionClass);
        if (model.intentData != null)
            intent.putExtras(model.intentData);
        intent.putExtra("from_side_navigation", true);
        activity.isActivityPerformed = true;
        activity.startActivity(intent);
    }

    /** "PRJ", "GRP", "DEP" as the team list requests name them. */
    public static String getTeamType(String whichTeam) {
        if (whichTeam == null)
            return "";
        // Codes match in any case and unknown ones come back unchanged, so a plural already given
        // passes through; e.g. "grp" gives "groups".
        switch (whichTeam.toUpperCase(Locale.ROOT)) {
            case "PRJ":
                return "projects";
            case "GRP":
                return "groups";
            case "DEP":
                return "depts";
            case "OPP":
                return "opportunities";
            default:
                return whichTeam;
        }
    }

    /** Ad hoc groups are chat groups with no team behind them (team type 4). */
    public static boolean isAdhocGroup(MConversation conversation) {
        return conversation instanceof Project && ((Project) conversation).teamType == 4;
    }

    /** Team members may upload media unless the team limits uploads to its admins. */
    public static boolean canUploadTeamMedia(Project project) {
        if (project == null)
            return false;
        // Domain admins and team admins can always upload.
        if (Engage.isAdmin || project.isTeamAdmin)
            return true;
        // Other members need the team to be theirs, an uploadAccess other than 1, and the team not
        // archived.
        return project.isMyGroup && project.uploadAccess != 1 && !project.isArchived;
    }

    // ------------------------------------------------------------------------------------------
    // Attachments
    // ------------------------------------------------------------------------------------------

    /**
     * The pending attachment for a picked file: its id is the pick time, so it can be matched to
     * the upload; the feed and title say where it goes.
     */
    public static Attachment getAttachment(CustomGalleryItem item, String id, String title, String feedId) {
        // The name falls back to the last path segment when the item has none.
        String name = item.fileName;
        if ((name == null || name.isEmpty()) && item.sdcardPath != null)
            name = new File(item.sdcardPath).getName();
        // The size text must be a plain int; a missing or non-numeric size becomes 0.
        int size = 0;
        try {
            if (item.fileSize != null)
                size = Integer.parseInt(item.fileSize.trim());
        } catch (NumberFormatException e) {
            size = 0;
        }
        // The local file path goes where createAttachment puts the server URL, the third value is
        // "", and the time stamp is now.
        Attachment attachment = new Attachment(id, feedId == null ? "" : feedId, "", name, size,
                item.sdcardPath, System.currentTimeMillis());
        attachment.contentType = item.mimeType == null ? "" : item.mimeType;
        attachment.customGalleryItemId = item.id;
        attachment.extraData = title == null ? "" : title;
        attachment.status = Attachment.WAITING;
        return attachment;
    }

    /**
     * Same result for feeds, comments and tasks; only the source of the list differs.
     */
    public static Object[] getAttachmentIds(Feed feed) {
        return getAttachmentIds(feed.attachments);
    }

    public static Object[] getAttachmentIds(Comment comment) {
        return getAttachmentIds(comment.attachments);
    }

    public static Object[] getAttachmentIds(AdvancedTask task) {
        return getAttachmentIds(task.attachments);
    }

    /**
     * [0] the ids of the uploaded attachments as a JSON list, ["12","13"] ("[]" with no attachments,
     * null when every upload failed), [1] the ids of the failed ones.
     */
    private static Object[] getAttachmentIds(List<Attachment> attachments) {
        StringBuilder uploaded = new StringBuilder();
        ArrayList<String> failed = new ArrayList<>();
        int uploadedCount = 0;
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (attachment == null)
                    continue;
                // Failed and cancelled uploads both count as failed; every other status, including
                // still waiting, counts as uploaded.
                if (attachment.status == Attachment.UPLOAD_FAILURE || attachment.status == Attachment.UPLOAD_CANCEL) {
                    failed.add(attachment.id);
                } else {
                    if (uploaded.length() > 0)
                        uploaded.append(",");
                    uploaded.append("\"").append(attachment.id).append("\"");
                    uploadedCount++;
                }
            }
        }
        String ids = (uploadedCount == 0 && !failed.isEmpty()) ? null : "[" + uploaded + "]";
        return new Object[]{ids, failed};
    }

    /**
     * For uploaded document files: [0] the uploaded ids joined with commas (null when every
     * upload failed), [1] the failed ids, [2] the failed file names.
     */
    public static Object[] getFileAttachmentsIds(ArrayList<MFile> files) {
        StringBuilder uploaded = new StringBuilder();
        ArrayList<String> failedIds = new ArrayList<>();
        ArrayList<String> failedNames = new ArrayList<>();
        int uploadedCount = 0;
        if (files != null) {
            for (MFile file : files) {
                if (file == null)
                    continue;
                // Status 3 is the one this method counts as failed; every other status counts as
                // uploaded.
                if (file.fileUploadStatus == 3) {
                    failedIds.add(file.id);
                    failedNames.add(file.name);
                } else {
                    if (uploaded.length() > 0)
                        uploaded.append(",");
                    uploaded.append(file.id);
                    uploadedCount++;
                }
            }
        }
        // Unlike getAttachmentIds the ids are neither quoted nor bracketed: ids 7 and 9 give
        // "7,9", and an empty list gives "".
        String ids = (uploadedCount == 0 && !failedIds.isEmpty()) ? null : uploaded.toString();
        return new Object[]{ids, failedIds, failedNames};
    }

    /** Drops repeated attachments (same id) from a feed or comment, keeping the first. */
    public static void filterAttachments(Feed feed) {
        if (feed != null)
            removeDuplicateAttachments(feed.attachments);
    }

    public static void filterAttachments(Comment comment) {
        if (comment != null)
            removeDuplicateAttachments(comment.attachments);
    }

    /**
     * Null entries are removed too; Iterator.remove lets the list change while it is walked.
     */
    private static void removeDuplicateAttachments(List<Attachment> attachments) {
        if (attachments == null)
            return;
        ArrayList<String> seen = new ArrayList<>();
        Iterator<Attachment> iterator = attachments.iterator();
        while (iterator.hasNext()) {
            Attachment attachment = iterator.next();
            if (attachment == null || seen.contains(attachment.id))
                iterator.remove();
            else
                seen.add(attachment.id);
        }
    }

    /**
     * Lists a feed's or comment's attachments in the layout, one tappable name each; a tap opens
     * the download view.
     */
    public static void filterAttachments(ViewGroup layout, MModel source, Context context, Handler handler,
                                         String feedId, View listView) {
        // Only Feed and Comment sources carry attachments here; any other model clears and hides
        // the layout.
        List<Attachment> attachments = null;
        if (source instanceof Feed)
            attachments = ((Feed) source).attachments;
        else if (source instanceof Comment)
            attachments = ((Comment) source).attachments;
        addAttachmentViews(layout, source, attachments, context, handler, feedId);
    }

    public static void filterReaderAttachments(ViewGroup layout, ArrayList<Attachment> attachments, Context context,
                                               Handler handler, String feedId, View listView) {
        // Reader attachments have no owning feed or comment, so their download view gets no owner
        // details and commentID -1.
        addAttachmentViews(layout, null, attachments, context, handler, feedId);
    }

    private static void addAttachmentViews(ViewGroup layout, final Object source, List<Attachment> attachments,
                                           final Context context, final Handler handler, final String feedId) {
        if (layout == null)
            return;
        // Old rows are removed first so binding a reused layout again does not duplicate names.
        layout.removeAllViews();
        if (attachments == null || attachments.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        for (final Attachment attachment : attachments) {
            if (attachment == null)
                continue;
            TextView nameView = new TextView(context);
            nameView.setText(attachment.name);
            nameView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            int padding = convertSizeInDP(context, 4);
            nameView.setPadding(padding, padding, padding, padding);
            // The lambda captures the attachment of this pass, so each name opens its own file.
            nameView.setOnClickListener(v -> createDownloadView(source, attachment, context, handler, feedId));
            layout.addView(nameView);
        }
    }

    /**
     * Opens the download view of one attachment; the comment (if the attachment belongs to one)
     * tells it where to find the attachment list.
     */
    public static void createDownloadView(Object source, Attachment attachment, Context context, Handler handler, String feedId) {
        if (attachment == null || context == null)
            return;
        Intent intent = new Intent(context, com.ms.engage.ui.AttachmentDownloadView.class);
        intent.putExtra("filename", attachment.name);
        intent.putExtra("attachmentId", attachment.id);
        intent.putExtra("downloadUrl", attachment.url);
        intent.putExtra("fileSize", String.valueOf(attachment.size));
        intent.putExtra("feedID", feedId);
        // commentID stays -1 when the source is no comment or its id is not a number.
        long commentId = -1;
        if (source instanceof Comment) {
            Comment comment = (Comment) source;
            try {
                commentId = Long.parseLong(comment.id);
            } catch (NumberFormatException e) {
                commentId = -1;
            }
            intent.putExtra("fromUserId", comment.fromUserId);
            intent.putExtra("ownerName", comment.senderName);
            intent.putExtra("updatedAt", comment.updatedAt);
            // A parent of "-1" or a non-numeric parent adds no parentCommentID extra.
            if (comment.parentID != null && !comment.parentID.equals("-1")) {
                try {
                    intent.putExtra("parentCommentID", Long.parseLong(comment.parentID));
                } catch (NumberFormatException e) {
                    // a parent id that is no number is left out
                }
            }
        } else if (source instanceof Feed) {
            Feed feed = (Feed) source;
            intent.putExtra("fromUserId", feed.fromUserId);
            intent.putExtra("ownerName", feed.name);
            intent.putExtra("updatedAt", feed.createdAt);
        }
        intent.putExtra("commentID", commentId);
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Keeps what the device already knows of attachments that come again from the server (their
     * download state and local views), replacing the rest with the server's copy.
     */
    public static void optimizeAttachments(ArrayList<Attachment> current, ArrayList<Attachment> incoming) {
        // Matching uses Attachment.equals through indexOf; a matched existing object takes the
        // incoming data through merge and is kept, in the incoming order. Current items the server
        // no longer sends are dropped.
        if (current == null || incoming == null)
            return;
        ArrayList<Attachment> merged = new ArrayList<>();
        for (Attachment attachment : incoming) {
            int index = current.indexOf(attachment);
            if (index >= 0) {
                Attachment existing = current.get(index);
                existing.merge(attachment);
                merged.add(existing);
            } else {
                merged.add(attachment);
            }
        }
        // The same list object is refilled, so every holder of current sees the result.
        current.clear();
        current.addAll(merged);
    }

    /** An attachment from a server map of a post or task ("id", "name", "url", ...). */
    public static Attachment createAttachment(Map<?, ?> map, String ownerId) {
        // Each field tries the main key, then an alternative (name then filename, url then
        // download_url); valueOf turns missing values into "".
        String id = valueOf(map.get("id"));
        String name = valueOf(map.get("name"));
        if (name.isEmpty())
            name = valueOf(map.get("filename"));
        String url = valueOf(map.get("url"));
        if (url.isEmpty())
            url = valueOf(map.get("download_url"));
        int size = 0;
        try {
            // The size may arrive as a number such as 1024.0, so it is parsed as a double and
            // truncated; a missing size is "", which throws and leaves 0.
            size = (int) Double.parseDouble(valueOf(map.get("size")));
        } catch (NumberFormatException e) {
            size = 0;
        }
        Attachment attachment = new Attachment(id, ownerId, "-1", name, size, url, System.currentTimeMillis());
        attachment.contentType = valueOf(map.get("content_type"));
        String preview = valueOf(map.get("preview_url"));
        if (!preview.isEmpty())
            attachment.previewURL = preview;
        String link = valueOf(map.get("mlink"));
        if (!link.isEmpty())
            attachment.mLink = link;
        String docId = valueOf(map.get("doc_id"));
        if (!docId.isEmpty())
            attachment.docId = docId;
        return attachment;
    }

    /**
     * Adds the attachments a post or task refers to (files of the library) to its list, each
     * once.
     */
    public static void processReferencedAttachments(List<? extends Map> references,
                                                    ArrayList<Attachment> attachments, String ownerId, boolean replace) {
        if (references == null || attachments == null)
            return;
        // With replace the list is emptied first; otherwise references are added after what is
        // there.
        if (replace)
            attachments.clear();
        for (Map<?, ?> reference : references) {
            if (reference == null)
                continue;
            Attachment attachment = createAttachment(reference, ownerId);
            attachment.repositoryType = valueOf(reference.get("repository_type"));
            // contains uses Attachment.equals, so a reference already in the list, or repeated in
            // references, is added once.
            if (!attachments.contains(attachment))
                attachments.add(attachment);
        }
    }

    /** An attachment from the query of an attachment link in a web page. */
    public static Attachment createAttachmentFromURLMap(HashMap<String, String> map, String feedId) {
        // Each value prefers the short key, e.g. "id" over "attachment_id"; missing ids, names and
        // URLs become "", and a size that is not an int becomes 0.
        String id = map.get("id") != null ? map.get("id") : map.get("attachment_id");
        String name = map.get("name") != null ? map.get("name") : map.get("file_name");
        String url = map.get("url") != null ? map.get("url") : map.get("download_url");
        int size = 0;
        try {
            if (map.get("size") != null)
                size = Integer.parseInt(map.get("size"));
        } catch (NumberFormatException e) {
            size = 0;
        }
        Attachment attachment = new Attachment(id == null ? "" : id, feedId, "-1", name == null ? "" : name, size,
                url == null ? "" : url, System.currentTimeMillis());
        if (map.get("content_type") != null)
            attachment.contentType = map.get("content_type");
        return attachment;
    }

    /**
     * The file an upload answer describes ({"status":..., "id":..., "name":..., "url":...}).
     */
    public static MModel formAttachment(String response) {
        if (response == null)
            return null;
        // name falls back to filename when getJSONValue gives "" for it.
        String name = FileUtility.getJSONValue(response, "name");
        if (name.isEmpty())
            name = FileUtility.getJSONValue(response, "filename");
        MFile file = new MFile(FileUtility.getJSONValue(response, "id"), name);
        file.documentUrl = FileUtility.getJSONValue(response, "url");
        file.contentType = FileUtility.getJSONValue(response, "content_type");
        return file;
    }

    public static boolean canStream(MFile file) {
        if (file == null)
            return false;
        // A streaming URL from the server is enough; otherwise audio or video content types, or a
        // file name FileUtility takes for audio, qualify.
        if (file.mobileStreamingUrl != null && file.mobileStreamingUrl.length() > 0)
            return true;
        return (file.contentType != null && (file.contentType.startsWith("video") || file.contentType.startsWith("audio")))
                || FileUtility.isAudio(file.name);
    }

    public static boolean canStreamVideo(Attachment attachment) {
        if (attachment == null)
            return false;
        // Video only: an audio attachment without a streaming URL is false here.
        if (attachment.mobileStreamingUrl != null && attachment.mobileStreamingUrl.length() > 0)
            return true;
        return attachment.contentType != null && attachment.contentType.startsWith("video");
    }

    /** The placeholder drawn until an image attachment loads. */
    public static int getPlaceHoldeImageResourceID() {
        return R.drawable.gray_round_couner;
    }

    /**
     * Lists a profile field's attachments in its recycler view as tappable names.
     */
    public static void setUsersAttachments(androidx.recyclerview.widget.RecyclerView recyclerView, final ArrayList<Attachment> attachments,
                                           final Context context, com.ms.engage.Cache.KeyValue field) {
        if (recyclerView == null)
            return;
        // Each row shows the attachment's name and opens its download view with no owner and feed
        // id "-1"; a new adapter is set on every call.
        if (attachments == null || attachments.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        recyclerView.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                int padding = convertSizeInDP(parent.getContext(), 4);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.theme_color));
                // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                final Attachment attachment = attachments.get(position);
                ((TextView) holder.itemView).setText(attachment.name);
                holder.itemView.setOnClickListener(v -> createDownloadView(null, attachment, context, null, "-1"));
            }

            @Override
            public int getItemCount() {
                return attachments.size();
            }
        });
    }

    /**
     * Upload progress in the compose screen's attachment strip: each row is tagged with its
     * picked file's id and holds a progress view (attachment_progress) and a failed-status icon
     * (att_status).
     */
    public static void setAttachmentUploadProgressUI(Attachment attachment, LinearLayout container, Context context) {
        if (attachment == null)
            return;
        // Rows are found by the picked file's id, not the attachment id.
        View row = findUploadRow(attachment.customGalleryItemId, container);
        if (row == null)
            return;
        View progress = row.findViewById(R.id.attachment_progress);
        if (progress instanceof LinearLayout) {
            // The progress view is tagged with the attachment's viewId before TransactionQManager
            // takes it for this upload.
            progress.setTag(attachment.viewId);
            TransactionQManager.getInstance().setProgressView(attachment, attachment.task, (LinearLayout) progress);
            progress.setVisibility(View.VISIBLE);
        }
        // A new upload hides any failed icon from an earlier attempt.
        View status = row.findViewById(R.id.att_status);
        if (status != null)
            status.setVisibility(View.GONE);
    }

    /**
     * Shows an upload's state on its row: 1 (done) hides the progress, 2 and 3 (failed,
     * cancelled) show the retry icon, anything else keeps the progress on.
     */
    public static void handleAttachmentUploadProgressUI(String galleryItemId, int uploadStatus, LinearLayout container, Context context) {
        View row = findUploadRow(galleryItemId, container);
        if (row == null)
            return;
        View progress = row.findViewById(R.id.attachment_progress);
        View status = row.findViewById(R.id.att_status);
        // e.g. UPLOAD_SUCCESS hides both views, UPLOAD_FAILURE shows only the icon, WAITING shows
        // only the progress.
        boolean failed = uploadStatus == Attachment.UPLOAD_FAILURE || uploadStatus == Attachment.UPLOAD_CANCEL;
        if (progress != null)
            progress.setVisibility(uploadStatus == Attachment.UPLOAD_SUCCESS || failed ? View.GONE : View.VISIBLE);
        if (status != null)
            status.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    /** A failed file's row goes back to showing progress; the screen queues the upload again. */
    public static void retryUploadFailedAttachment(CustomGalleryItem item, LinearLayout container) {
        if (item == null)
            return;
        // Only the row's look goes back to WAITING; nothing is queued here.
        handleAttachmentUploadProgressUI(item.id, Attachment.WAITING, container, null);
    }

    private static View findUploadRow(String galleryItemId, ViewGroup container) {
        if (galleryItemId == null || container == null)
            return null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Row tags must be String ids; a tag of another type never matches.
            if (galleryItemId.equals(child.getTag()))
                return child;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Feed rules
    // ------------------------------------------------------------------------------------------

    public static boolean isTestQuiz(Feed feed) {
        // Category "QZ" is not enough; the quiz must also be enabled.
        return feed != null && feed.category != null && feed.category.equalsIgnoreCase("QZ") && feed.isQuizEnabled;
    }

    public static boolean isTileImageAvailable(Feed feed) {
        // A default placeholder tile counts as no tile.
        return feed != null && feed.tileUrl != null && !feed.tileUrl.isEmpty() && !isDefaultPostUrl(feed.tileUrl);
    }

    /** Categories whose comments open in their own list: questions, polls and ideas. */
    public static boolean canShowCommentListView(String category) {
        return category != null && (category.equalsIgnoreCase("Q") || category.equalsIgnoreCase("O")
                || category.equalsIgnoreCase("I"));
    }

    /** Own feeds, and every feed for a domain admin, may be deleted. */
    public static boolean canDeleteFeed(Feed feed) {
        if (feed == null)
            return false;
        // The owner test compares with Engage.felixId, so it is false while the user id is
        // unknown.
        return Engage.isAdmin || (feed.fromUserId != null && feed.fromUserId.equals(Engage.felixId));
    }

    /** Others' feeds may be flagged, when the domain moderates content. */
    public static boolean canAddAsFlagFeed(Feed feed, Context context) {
        if (feed == null)
            return false;
        // Flagging is off only when the setting is NO_MODERATION in any case; an unset setting
        // (null) allows it.
        return !"NO_MODERATION".equalsIgnoreCase(ConfigurationCache.contentModerationValue)
                && feed.fromUserId != null && !feed.fromUserId.equals(Engage.felixId);
    }

    public static boolean canAddAsFlagContent(Context context, Feed feed) {
        // Unlike canAddAsFlagFeed, a null feed or one without a sender may be flagged here.
        return !"NO_MODERATION".equalsIgnoreCase(ConfigurationCache.contentModerationValue)
                && (feed == null || feed.fromUserId == null || !feed.fromUserId.equals(Engage.felixId));
    }

    public static boolean canHideFeed(Feed feed) {
        // canHideFeed is a Boolean that is null until the configuration sets it; null counts as
        // off.
        return feed != null && ConfigurationCache.canHideFeed != null && ConfigurationCache.canHideFeed
                && (feed.fromUserId == null || !feed.fromUserId.equals(Engage.felixId));
    }

    /** A feed can become a task when tasks are on and it is no system activity. */
    public static boolean shouldAddAsTask(Feed feed) {
        return feed != null && AppManager.isMangoTasks && !Engage.isGuestUser
                && (feed.category == null || !feed.category.equalsIgnoreCase("A"));
    }

    /** Comments may be edited unless the user is a guest. */
    public static boolean canEdit(Context context) {
        return !Engage.isGuestUser;
    }

    public static boolean shouldShowRewardPoints(Context context, Feed feed) {
        return ConfigurationCache.enableRewardPoints;
    }

    /** Ideas whose status closes voting. */
    public static boolean checkIdeaStatus(String status) {
        if (status == null)
            return false;
        String s = status.toLowerCase(Locale.ROOT);
        // Substring match in any case, so "Closed - duplicate" also closes voting.
        return s.contains("closed") || s.contains("implemented") || s.contains("rejected") || s.contains("declined")
                || s.contains("archived") || s.contains("completed");
    }

    private static final String[] BOOKMARK_CATEGORIES = {"U", "F", "I", "R", "O"};

    /** Index of a watch category (U urgent, F follow up, I important, R remember, O other). */
    public static int getBookmarkedCategoryIndex(String category) {
        if (category == null)
            return -1;
        // Index in the order U, F, I, R, O; an unknown or null category gives -1.
        for (int i = 0; i < BOOKMARK_CATEGORIES.length; i++) {
            if (BOOKMARK_CATEGORIES[i].equalsIgnoreCase(category))
                return i;
        }
        return -1;
    }

    /** The category of a watched-list filter position: 0 is the unfiltered list (""), 1 on the categories in order. */
    public static String getBookmarkedCategoryFromIndex(int index) {
        // The filter position is one more than getBookmarkedCategoryIndex: "F" has index 1 and
        // filter position 2, and positions 0 or 6 give "".
        if (index < 1 || index > BOOKMARK_CATEGORIES.length)
            return "";
        return BOOKMARK_CATEGORIES[index - 1];
    }

    /** " via Android", " via Web", ... after a post time; "" for an unknown platform. */
    public static String getPlatform(Context context, String platform) {
        // Each platform matches its Constants code, and most also their plain name in any case;
        // Windows Phone and Messenger match only by code.
        if (platform == null || platform.trim().isEmpty() || context == null)
            return "";
        String name;
        String p = platform.trim();
        if (p.equals(Constants.PLATFORM_ANDROID_CODE) || p.equalsIgnoreCase("Android"))
            name = "Android";
        else if (p.equals(Constants.PLATFORM_IPHONE_CODE) || p.equalsIgnoreCase("iPhone"))
            name = "iPhone";
        else if (p.equals(Constants.PLATFORM_IPAD_CODE) || p.equalsIgnoreCase("iPad"))
            name = "iPad";
        else if (p.equals(Constants.PLATFORM_WEB_CODE) || p.equalsIgnoreCase("Web"))
            name = "Web";
        else if (p.equals(Constants.PLATFORM_DESKTOP_CODE) || p.equalsIgnoreCase("Desktop"))
            name = "Desktop";
        else if (p.equals(Constants.PLATFORM_EMAIL_CODE) || p.equalsIgnoreCase("Email"))
            name = "Email";
        else if (p.equals(Constants.PLATFORM_MAC_CODE) || p.equalsIgnoreCase("Mac"))
            name = "Mac";
        else if (p.equals(Constants.PLATFORM_WINDOWSPH_CODE))
            name = "Windows Phone";
        else if (p.equals(Constants.PLATFORM_MESSENGER_CODE))
            name = "Messenger";
        else
            return "";
        return " via " + name;
    }

    public static String getActivePlatform(String platform) {
        // Only trims; null gives "".
        if (platform == null)
            return "";
        return platform.trim();
    }

    /** The RSVP answer of an event as shown to the user. */
    public static String getMessageFromValue(String value, Context context) {
        if (value == null || value.isEmpty())
            return context.getString(R.string.str_rsvp_now);
        if (value.equalsIgnoreCase("Y"))
            return context.getString(R.string.str_attending);
        if (value.equalsIgnoreCase("N"))
            return context.getString(R.string.str_not_attending);
        // Any value other than empty, "Y" or "N" counts as maybe.
        return context.getString(R.string.str_maybe_attending);
    }

    /** A post tile's background colour from the first letter of its title. */
    public static String getPostColorOfChar(char c) {
        String[] colors = {"#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4",
                "#009688", "#4CAF50", "#8BC34A", "#FF9800", "#FF5722", "#795548"};
        // Letters index by alphabet position and other chars by their code, modulo the 13 colours:
        // "a" and "n" both give the first colour, "c" the third.
        int index = Character.isLetter(c) ? (Character.toLowerCase(c) - 'a') : c;
        return colors[Math.abs(index) % colors.length];
    }

    /** The icon class in a list of CSS classes ("fa", "fa-star" gives "fa-star"). */
    public static String getIconClass(String[] classNames) {
        if (classNames == null)
            return "";
        for (String name : classNames) {
            if (name != null && name.startsWith("fa-"))
                return name;
        }
        // Falls back to the last class when none starts with "fa-"; an empty array gives "".
        return classNames.length > 0 ? classNames[classNames.length - 1] : "";
    }

    /**
     * The glyph string resource named by a Font Awesome class ("fa-star" reads the string "fa_star");
     * the name itself when no such resource exists.
     */
    public static String getStringResourceByName(Context context, String name) {
        if (context == null || name == null)
            return "";
        int id = getStringResourceId(context, name);
        return id == 0 ? name : context.getString(id);
    }

    public static void getStringResourceByName(Context context, String name, TextView view) {
        if (view == null)
            return;
        view.setText(getStringResourceByName(context, name));
    }

    private static int getStringResourceId(Context context, String name) {
        // Dashes and spaces become underscores, since resource names cannot hold them: "fa
        // fa-book" becomes "fa_fa_book".
        String resName = name.trim().replace("-", "_").replace(" ", "_");
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        // The old "fa fa-book" classes have their glyph under "fa_book".
        if (id == 0 && resName.startsWith("fa_fa_"))
            id = context.getResources().getIdentifier(resName.substring(3), "string", context.getPackageName());
        // A name without one of the three style prefixes is tried again with "far_" in front, so
        // "fa-star" can find "far_fa_star"; 0 means none of the tries found a string.
        if (id == 0 && !resName.startsWith("far_") && !resName.startsWith("fal_") && !resName.startsWith("fas_"))
            id = context.getResources().getIdentifier("far_" + resName, "string", context.getPackageName());
        return id;
    }

    public static String getStringByLocal(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * The dialog that asks before a feed is deleted. Its yes button carries the feed as tag and
     * goes to the screen's click listener, which deletes it.
     */
    public static Dialog showDeleteFeedDialog(final Feed feed, final Context context, final View.OnClickListener listener) {
        final Dialog dialog = UiUtility.getDialogBox(context, listener, R.string.str_delete,
                R.string.delete_feed_comments_attachment_dialog_txt);
        View yes = dialog.findViewById(R.id.signout_yes_btn_id);
        if (yes != null) {
            yes.setTag(feed);
            yes.setOnClickListener(listener);
        }
        View no = dialog.findViewById(R.id.signout_no_btn_id);
        if (no != null)
            no.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    private static String valueOf(Object value) {
        // null becomes "" so map values can be tested with isEmpty; anything else uses toString,
        // so 3.0 stays "3.0".
        return value == null ? "" : value.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Chat: sending, and the message and conversation tables
    // ------------------------------------------------------------------------------------------

    private interface DbWork {
        /**
         * One unit of table work; writeDb owns the database it hands over and closes it after run
         * returns.
         */
        void run(SQLiteDatabase db);
    }

    /** Runs one piece of table work on the app database under the cache lock. */
    private static void writeDb(Context context, DbWork work) {
        if (context == null)
            return;
        // Every table access in this class takes this lock, so two of them never hold open handles
        // at once.
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = new DBManager(context).getWritableDatabase();
                // Exceptions from the work are only logged; the caller gets no sign of them.
                work.run(db);
            } catch (Exception e) {
                Log.d(TAG, "writeDb() : " + e);
            } finally {
                if (db != null && db.isOpen())
                    db.close();
            }
        }
    }

    private static boolean isPushConnected() {
        // Counts as connected when both the service and its listener exist; nothing else is
        // checked.
        return PushService.getPushService() != null && com.ms.engage.communication.PushListener.getInstance() != null;
    }

    /** Sends a chat message over the push socket when it is up, else over HTTP. */
    public static void sendChatMessage(String[] params, EngageMMessage message, ICacheModifiedListener listener) {
        if (isPushConnected())
            PushService.getPushService().sendIM(params, message);
        else
            RequestUtility.sendChatMsgOverHttp(params, message, listener);
    }

    public static void sendMessageReaction(String[] params, EngageMMessage message, ICacheModifiedListener listener) {
        // Same push-or-HTTP choice as sendChatMessage, for reactions.
        if (isPushConnected())
            PushService.getPushService().sendReactionM(params, message);
        else
            RequestUtility.sendChatReactionOverHttp(params, message, listener);
    }

    /**
     * Acknowledges messages of a conversation: to the sender (or "0" for a group), the ack type
     * ("F" full), the conversation and, optionally, one message.
     */
    public static void sendFullAck(String toUserId, String id, String type, String uniqueId, String convId, String messageId) {
        // Params in the order both senders take: session, recipient, id, ack type, unique id,
        // conversation, message id, and the text "false".
        String[] params = new String[]{Engage.sessionId, toUserId, id, type, uniqueId, convId, messageId, "false"};
        if (isPushConnected())
            PushService.getPushService().sendAck(params);
        else
            RequestUtility.sendAckMsgOverHttp(params, null);
    }

    private static long addMessageRecord(SQLiteDatabase db, EngageMMessage msg, String convId, Context context) {
        String externalName = "";
        String integrationUrl = "";
        // Integration messages add the external sender name and link; plain messages store "" for
        // both. Type and platform are stored as text, and a new Crypto is built from the context
        // for each record.
        if (msg.integrationMessage != null) {
            externalName = msg.integrationMessage.externalUserName;
            integrationUrl = msg.integrationMessage.integrationUrl;
        }
        return MAMessagesTable.addRecord(db, convId, msg.data, msg.id, msg.sender, msg.type + "", msg.platform + "",
                msg.dateTime, msg.fromUserName, msg.mfile, msg.ackStatus, msg.messageAckType, msg.haveIAcked,
                new Crypto(context), externalName, integrationUrl, String.valueOf(msg.subType), msg.messageAckCount);
    }

    public static void addMessageToDB(final EngageMMessage message, final String convId, final Context context) {
        if (message == null || convId == null)
            return;
        // A null message or conversation id writes nothing; a null context is ignored by writeDb.
        writeDb(context, db -> addMessageRecord(db, message, convId, context));
    }

    /**
     * Stores a message that arrived while its chat was closed, and the conversation's new last
     * message.
     */
    public static void addPushedMessageDataToDB(final EngageMMessage message, final Context context, final MConversation conversation) {
        if (message == null || conversation == null)
            return;
        writeDb(context, db -> {
            addMessageRecord(db, message, conversation.id, context);
            // When updateLastMessage reports 0 the conversation row is added whole instead.
            if (MAConversationTable.updateLastMessage(db, conversation) == 0)
                MAConversationTable.addRecord(db, conversation);
        });
    }

    public static void deleteConv(Context context, final String convId) {
        // Removes the conversation row, its messages and their attachments in one locked pass.
        writeDb(context, db -> {
            MAConversationTable.deleteRecord(db, convId);
            MAMessagesTable.deleteRecord(db, convId);
            MAAttachmentTable.deleteAttachments(db, convId);
        });
    }

    public static void deleteOCConv(Context context, String convId) {
        deleteConv(context, convId);
    }

    public static void deleteSingleMessagesFromDB(final String convId, Context context, final String messageId) {
        // Only that message and its attachments go; the conversation row stays.
        writeDb(context, db -> {
            MAMessagesTable.deleteRecord(db, convId, messageId);
            MAAttachmentTable.deleteAttachments(db, convId, messageId);
        });
    }

    public static void clearAllMessagesFromDB(final String convId, Context context) {
        // Keeps the conversation row but empties its messages and attachments.
        writeDb(context, db -> {
            MAMessagesTable.deleteRecord(db, convId);
            MAAttachmentTable.deleteAttachments(db, convId);
        });
    }

    public static void clearDeletedMessagesFromDB(final String convId, Context context, final String messageIds) {
        writeDb(context, db -> MAMessagesTable.deleteDeletedMessageRecord(db, convId, messageIds));
    }

    public static void checkForDeleteTypeMessage(final String convId, Context context, final String messageId) {
        writeDb(context, db -> MAMessagesTable.checkforDeleteTypeMessage(db, convId, messageId));
    }

    public static void updateAckCountOrSelfAck(final String convId, Context context, final String messageId, final ContentValues values) {
        writeDb(context, db -> MAMessagesTable.updateAckCountOrSelfAck(db, convId, messageId, values));
    }

    public static void UpdateVideoPreviewUrl(final String convId, Context context, final String messageId, final ContentValues values) {
        writeDb(context, db -> MAMessagesTable.getAttachmentIDAndUpdateAttachmentPreviewURL(db, convId, messageId, values));
    }

    /** The id of the last message whose effect played in this chat, or null. */
    public static String getLastAnimatedMessageIDForConv(MConversation conversation, Context context) {
        // writeDb runs the work on this thread before returning, so result[0] is set by the time
        // it is read; the array lets the lambda write the value.
        final String[] result = new String[1];
        if (conversation == null)
            return null;
        final String convId = conversation.id;
        writeDb(context, db -> {
            Cursor cursor = MAConversationTable.getRecord(db, convId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndex gives -1 for a missing column, which leaves the result null.
                    int index = cursor.getColumnIndex(MAConversationTable.COLUMN_LAST_ANIMATED_MSG_ID);
                    if (index >= 0)
                        result[0] = cursor.getString(index);
                }
                cursor.close();
            }
        });
        // An empty stored id is treated like none.
        if (result[0] != null && result[0].isEmpty())
            return null;
        return result[0];
    }

    public static void updateLastAnimatedIdForConv(final MConversation conversation, Context context) {
        if (conversation == null)
            return;
        writeDb(context, db -> MAConversationTable.updateLastAnimatedValue(db, conversation));
    }

    /** Leaving chat: the open conversation closes and its loaded messages are let go. */
    public static void cleanLastMessagesAndCurrentConv(Context context) {
        MAConversationCache cache = MAConversationCache.getInstance();
        // Every open conversation is closed and marked stale; the values are copied first so the
        // loop does not walk the live map.
        for (MConversation conversation : new ArrayList<>(cache.master.values())) {
            if (conversation != null && conversation.isOpen) {
                conversation.isOpen = false;
                conversation.isDataStale = true;
            }
        }
    }

    /** Keeps the unread chat count for the launcher badge and the next start. */
    public static void addConvUnreadCountToPref(Context context) {
        if (context == null)
            return;
        // commit writes at once, so the count is on disk before this returns.
        PulsePreferencesUtility.INSTANCE.get(context).edit()
                .putInt("conv_unread_count", MAConversationCache.convUnreadCount).commit();
    }

    /** After a lost heartbeat every chat is reloaded from the server when opened. */
    public static void markChatDataStale() {
        // Only the flags change here; nothing is reloaded.
        for (MConversation conversation : MAConversationCache.getInstance().master.values()) {
            if (conversation != null)
                conversation.isDataStale = true;
        }
    }

    public static int getObjectLocationinVector(Vector<String> vector, String value) {
        return vector == null ? -1 : vector.indexOf(value);
    }

    public static void addGifUrlToRecent(Context context, final String gifUrl, final String smallGifUrl) {
        writeDb(context, db -> MARecentGifTable.addRecord(db, gifUrl, smallGifUrl));
    }

    /**
     * Presence values: 1 online, 2 offline, 3 on mobile, 4 busy, 5 away, 6 idle.
     */
    public static String getPresenceStringFromValue(int presence) {
        // 2 and any value not listed show as "Offline".
        switch (presence) {
            case 1:
                return "Online";
            case 3:
                return "On mobile";
            case 4:
                return "Busy";
            case 5:
                return "Away";
            case 6:
                return "Idle";
            default:
                return "Offline";
        }
    }

    public static String getMyPresenceStringFromValue(int presence) {
        return getPresenceStringFromValue(presence);
    }

    public static byte getMyPresenceValueFromString(String presence) {
        if (presence == null)
            return 2;
        // The reverse of getPresenceStringFromValue, also accepting "online on mobile"; unknown or
        // null text gives 2.
        switch (presence.trim().toLowerCase(Locale.ROOT)) {
            case "online":
                return 1;
            case "on mobile":
            case "online on mobile":
                return 3;
            case "busy":
                return 4;
            case "away":
                return 5;
            case "idle":
                return 6;
            default:
                return 2;
        }
    }

    /** Presence shows for people who use the app (not guests or invited-only addresses). */
    public static boolean canShowPresence(EngageUser user) {
        // An address-book entry or a presence of -1 hides the presence.
        return user != null && !"Addressbook".equals(user.userType) && user.presence != -1;
    }

    /**
     * Sends the user's presence with a custom status text, over the push socket when it is up,
     * else over HTTP; the text is kept as the current custom status.
     */
    public static void updateCustomStatusOnUI(int presence, String status, Context context, IHttpTransactionListener listener) {
        // The status is set locally before sending, so it shows whatever becomes of the request.
        Engage.myCustomStatus = status;
        if (Engage.myUser != null)
            Engage.myUser.customStatus = status;
        // from, to, jid, user name, show, status, custom status (the encoder escapes the texts)
        String[] params = new String[]{Engage.felixId, "", Engage.felixId, Engage.myFullName,
                String.valueOf(presence), getPresenceStringFromValue(presence), status == null ? "" : status};
        // Same push-or-HTTP choice as chat messages; the HTTP path encodes the same params as
        // request type 214 and queues it with the session cookie.
        if (isPushConnected()) {
            PushService.getPushService().sendCustomStatus(params);
        } else {
            String url = Constants.JSON_GET_URL + "httpsMessaging";
            String data = com.ms.engage.communication.RequestEncoder.getInstance().encode(214, params);
            String[] requestData = new String[]{Engage.felixId, Engage.sessionId, data};
            Transaction transaction = new Transaction(1, "POST", url, getCookie(), 214, requestData, listener, null, 1);
            TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
        }
    }

    /** Asks for a person's full profile (their office card), e.g. for a sender not yet known. */
    public static void sendColleagueDetailsRequest(MUser user) {
        // Needs a live main screen, which serves as context, response target and listener.
        if (user == null || BaseActivity.baseIntsance == null || BaseActivity.baseIntsance.get() == null)
            return;
        BaseActivity activity = BaseActivity.baseIntsance.get();
        RequestUtility.sendOfficeCardRequest(activity, user.id, false, false, getresponseHandler(), activity);
    }

    public static void sendTeamDetailsRequest(MConversation conversation, Context context) {
        if (conversation == null)
            return;
        // The context is the listener when it is one, else the last main screen; that may be null.
        ICacheModifiedListener listener = context instanceof ICacheModifiedListener ? (ICacheModifiedListener) context
                : (BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null);
        RequestUtility.sendTeamDetailsRequest(listener, conversation, context, false);
    }

    /** Loads the lists of the team kinds the company uses. */
    public static void getMyGroups(ICacheModifiedListener listener, Context context) {
        // One request per enabled team kind, so up to three requests.
        if (AppManager.isMangoProjects)
            RequestUtility.sendAllGroupsRequest(listener, context, "projects");
        if (AppManager.isMangoGroups)
            RequestUtility.sendAllGroupsRequest(listener, context, "groups");
        if (AppManager.isMangoDepartments)
            RequestUtility.sendAllGroupsRequest(listener, context, "depts");
    }

    /** The teams among the picked mention entries. */
    public static ArrayList<Project> getProject(List<?> items) {
        // Keeps only the Project entries, in their order.
        ArrayList<Project> projects = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Project)
                    projects.add((Project) item);
            }
        }
        return projects;
    }

    /**
     * Keeps only the EngageUser entries, in their order.
     */
    public static ArrayList<EngageUser> getUsers(List<?> items) {
        ArrayList<EngageUser> users = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof EngageUser)
                    users.add((EngageUser) item);
            }
        }
        return users;
    }

    // Chat option flags kept in PULSE_PREF

    public static boolean getChatMsgAckOptionSettings(Context context) {
        // Reads the static only.
        return Engage.isAckSettingsEnable;
    }

    public static void setAutoDestrucationFlag(Context context) {
        // Persists the current Engage.autoDestruct under auto_destruction_flag.
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("auto_destruction_flag", Engage.autoDestruct).commit();
    }

    public static boolean isautodestructionkLayoutVisible(Context context) {
        // Visible until updateautodestructionVisibility writes false.
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("auto_destruction_visible", true);
    }

    public static void updateautodestructionVisibility(Context context, boolean visible) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("auto_destruction_visible", visible).commit();
    }

    public static boolean isNeverShowImportantDialog(Context context) {
        // Each never-show flag is false until its update method below sets it true; nothing in
        // this class sets one back.
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("never_show_important_dialog", false);
    }

    public static boolean isNeverShowSelfDestructDialog(Context context) {
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("never_show_self_destruct_dialog", false);
    }

    public static boolean isNeverShowReadReceiptDialog(Context context) {
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("never_show_read_receipt_dialog", false);
    }

    public static void updateNeverShowImportantDialog(Context context) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("never_show_important_dialog", true).commit();
    }

    public static void updateNeverShowSelfDestructDialog(Context context) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("never_show_self_destruct_dialog", true).commit();
    }

    public static void updateNeverShowReadReceiptDialog(Context context) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("never_show_read_receipt_dialog", true).commit();
    }

    public static boolean isToolTipVisible(Context context) {
        // true until updateToolTipVisibility, which only ever writes false.
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("tool_tip_visible", true);
    }

    public static void updateToolTipVisibility(Context context) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("tool_tip_visible", false).commit();
    }

    // ------------------------------------------------------------------------------------------
    // Sign-in, session restore and sign-out
    // ------------------------------------------------------------------------------------------

    private static final String LOGIN_ID_KEY = "login_id_key";
    /**
     * Names of the two secure entries storeEncryptedValuesInDB writes and EncryptDecryptUtility
     * reads back.
     */
    private static final String PASSWORD_KEY = "password_key";

    /**
     * Signs in again when the session expired. A single sign-on session is reused only until its
     * expiry time; stored credentials are sent again; otherwise the sign-in screen opens.
     */
    public static void login(Context context, ICacheModifiedListener listener, com.ms.engage.callback.IRefreshListener refreshListener) {
        Log.d(TAG, "login() : BEGIN");
        if (context == null)
            return;
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(context);
        // The company host statics are restored before anything below reads them.
        if (Engage.domain == null || Engage.domain.isEmpty() || Engage.url == null || Engage.url.isEmpty()) {
            Engage.domain = prefs.getString("domain", "");
            Engage.url = prefs.getString("server_url", "");
        }
        // loadCredentials also restores the login id from the secure table when the static is
        // empty.
        if (Engage.loginId == null || Engage.loginId.isEmpty())
            loadCredentials(prefs, context);
        // With no network this returns before refreshListener.loggingIn is called.
        if (!isNetworkAvailable(context)) {
            Log.d(TAG, "login() : no network");
            return;
        }
        if (refreshListener != null)
            refreshListener.loggingIn();
        // For single sign-on the stored session is resent with an empty id and password while
        // expire_time lies ahead; once it has passed, or with no session, the sign-in screen
        // opens.
        if (prefs.getBoolean("is_google_login", false)) {
            long expireTime = prefs.getLong("expire_time", 0);
            if (expireTime > System.currentTimeMillis() && Engage.sessionId != null && !Engage.sessionId.isEmpty()) {
                RequestUtility.sendLoginRequest(listener, context, "", "");
                return;
            }
        } else if (Engage.loginId != null && !Engage.loginId.isEmpty()) {
            // The stored password is read decrypted and resent with the login id; an empty one
            // falls through to the sign-in screen.
            String password = EncryptDecryptUtility.getDecryptedValue(PASSWORD_KEY, context);
            if (password != null && !password.isEmpty()) {
                RequestUtility.sendLoginRequest(listener, context, Engage.loginId, password);
                return;
            }
        }
        // Reached only when no request was sent above.
        showLoginScreen(context);
        Log.d(TAG, "login() : END");
    }

    private static void showLoginScreen(Context context) {
        // last_logged_in is set true before the screen opens.
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("last_logged_in", true).commit();
        Intent intent = new Intent(context, LoginView.class);
        intent.putExtra("isAutoLogin", false);
        // NEW_TASK lets this run from a service or application context; CLEAR_TOP drops the
        // screens above a sign-in screen that is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Reads the login.json answer: the session, the user and the company host. An answer that
     * reports the device disabled or wiped runs that action. Returns whether a session came back.
     */
    public static boolean handleLoginResponse(Context context, HashMap response, ICacheModifiedListener listener) {
        if (response == null)
            return false;
        // The access status is read before the session: "WP" wipes and "DP" disables, and both
        // return false so no session is kept.
        if (response.get("access") instanceof HashMap) {
            Object status = ((HashMap) response.get("access")).get("status");
            if ("WP".equals(String.valueOf(status))) {
                clearDataOnDeviceWipeoutWithApi(context, getresponseHandler(), "WP");
                return false;
            }
            if ("DP".equals(String.valueOf(status))) {
                logoutOnDeviceDisabledWithApi(context, getresponseHandler(), "DP");
                return false;
            }
        }
        // User fields may sit in a "user" or "data" object or at the top level; firstValue falls
        // back to the top level for each key.
        Map data = response;
        if (response.get("user") instanceof Map)
            data = (Map) response.get("user");
        else if (response.get("data") instanceof Map)
            data = (Map) response.get("data");
        String sessionId = firstValue(data, response, "session_id", "_felix_session_id");
        String userId = firstValue(data, response, "user_id", "id");
        // Both a session and a user id are required; with either missing no static has been
        // changed yet.
        if (sessionId.isEmpty() || userId.isEmpty())
            return false;
        Engage.sessionId = sessionId;
        Engage.felixId = userId;
        String name = firstValue(data, response, "name", "full_name");
        if (!name.isEmpty())
            Engage.myFullName = name;
        String email = firstValue(data, response, "email", "email_id");
        String domain = firstValue(data, response, "domain_url", "domain");
        if (!domain.isEmpty()) {
            domain = sanitaizDomain(domain);
            int dot = domain.indexOf('.');
            if (dot > 0) {
                Engage.domain = domain.substring(0, dot);
                Engage.url = domain.substring(dot + 1);
            }
        }
        // The signed-in user, with the photo the profile screens show (the one made before sign-in had neither).
        if (Engage.myUser == null || !userId.equals(Engage.myUser.userID))
            Engage.myUser = new EngageUser(userId, name);
        // The photo is set on every sign-in, so an answer without one leaves "".
        Engage.myUser.imageUrl = firstValue(data, response, "photo", "image_url");
        // Admin needs the text "true" in any case; guest needs user type "G".
        Engage.isAdmin = "true".equalsIgnoreCase(firstValue(data, response, "is_admin", "admin"));
        Engage.isGuestUser = "G".equalsIgnoreCase(firstValue(data, response, "user_type", "type"));
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(context).edit();
        editor.putString("session_id", Engage.sessionId);
        editor.putString("felix_id", Engage.felixId);
        editor.putString("my_name", Engage.myFullName == null ? "" : Engage.myFullName);
        if (!email.isEmpty())
            editor.putString("my email", email);
        editor.putString("domain", Engage.domain == null ? "" : Engage.domain);
        editor.putString("server_url", Engage.url == null ? "" : Engage.url);
        // The stored type is "G", "S" or "", the values getUserRole and isDomainAdmin read back.
        editor.putString("my_user_type", Engage.isGuestUser ? "G" : Engage.isAdmin ? "S" : "");
        editor.putBoolean("first_login", "true".equalsIgnoreCase(firstValue(data, response, "first_login")));
        // The push host and port, kept under the names PushHandler keeps a subscription's connect_uri in.
        String pushUrl = firstValue(data, response, "push_url");
        String pushPort = firstValue(data, response, "push_port");
        if (!pushUrl.isEmpty()) {
            Engage.pushUrl = pushUrl;
            // A missing port means 8089: push_port "" gives 8089 and "9000" gives 9000.
            Engage.pushPort = pushPort.isEmpty() ? 8089 : Integer.parseInt(pushPort);
            editor.putString("push_url", Engage.pushUrl);
            editor.putInt("push_port", Engage.pushPort);
        }
        // last_logged_in goes back to false and everything is committed before setURLs rebuilds
        // the API base from the new host statics.
        editor.putBoolean("last_logged_in", false);
        editor.commit();
        setURLs();
        return true;
    }

    /**
     * Keys are tried in order, each first in primary and then in fallback; empty text and the text
     * "null" are skipped. E.g. primary {id=""} and fallback {user_id=5} with keys ("user_id",
     * "id") give "5".
     */
    private static String firstValue(Map primary, Map fallback, String... keys) {
        for (String key : keys) {
            Object value = primary.get(key);
            if (value == null)
                value = fallback.get(key);
            // A value found in primary that is empty or "null" is not looked up again in fallback
            // under the same key.
            if (value != null && !String.valueOf(value).isEmpty() && !"null".equals(String.valueOf(value)))
                return String.valueOf(value);
        }
        return "";
    }

    /**
     * Keeps what the configuration.json answer sets for this device: server version, landing page,
     * photo shape and the domain switches the screens read.
     */
    public static void handleConfigurationSettings(Context context, HashMap response, ICacheModifiedListener listener, Object extraInfo) {
        if (response == null || context == null)
            return;
        // Settings may be wrapped in a "configuration" object or sit at the top level.
        Map data = response.get("configuration") instanceof Map ? (Map) response.get("configuration") : response;
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(context).edit();
        String version = valueOf(data.get("mangoapps_version"));
        if (version.isEmpty())
            version = valueOf(data.get("server_version"));
        // A new server version sets isLatestServer back to -1 so it is compared again against the
        // new version.
        if (!version.isEmpty()) {
            editor.putString("mangoapps_current_version", version);
            ConfigurationCache.isLatestServer = -1;
        }
        String landing = valueOf(data.get("landing_page"));
        // An unsupported landing code is ignored and the stored one stays.
        if (checkIfLandingPageIsSupported(landing))
            editor.putString("domain_landing_page", landing);
        String shape = valueOf(data.get("photo_shape"));
        if (!shape.isEmpty()) {
            // photo_shape may be a number or a word: "1" stores 1, "square" stores 1 and any other
            // word stores 2.
            try {
                editor.putInt("photo_shape", Integer.parseInt(shape));
            } catch (NumberFormatException e) {
                editor.putInt("photo_shape", shape.equalsIgnoreCase("square") ? 1 : 2);
            }
        }
        String storage = valueOf(data.get("storage_location"));
        if (!storage.isEmpty()) {
            editor.putString("storage_location", storage);
            Engage.storageLocation = storage;
        }
        // Image viewing and downloads stay on unless the value is exactly "false" in any case; the
        // disclaimer and PIN switches below are on only for "true".
        if (data.containsKey("can_view_images"))
            editor.putBoolean("can_view_images", !"false".equalsIgnoreCase(valueOf(data.get("can_view_images"))));
        if (data.containsKey("can_download_files"))
            editor.putBoolean("can_download_files", !"false".equalsIgnoreCase(valueOf(data.get("can_download_files"))));
        if (data.containsKey("show_disclaimer"))
            editor.putBoolean("show_disclaimer", "true".equalsIgnoreCase(valueOf(data.get("show_disclaimer"))));
        if (data.containsKey("pin_required"))
            editor.putBoolean("pin_required", "true".equalsIgnoreCase(valueOf(data.get("pin_required"))));
        // PULSE_PREF values are committed here; the settings below go to
        // ConfigurationPreferencesManager and the statics.
        editor.commit();
        if (data.containsKey("enable_status_update")) {
            ConfigurationCache.isStatusUpdateEnabled = "true".equalsIgnoreCase(valueOf(data.get("enable_status_update")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("enable_status_update", ConfigurationCache.isStatusUpdateEnabled);
        }
        if (data.containsKey("allow_colleague_awards")) {
            ConfigurationCache.allowColleagueAwards = "true".equalsIgnoreCase(valueOf(data.get("allow_colleague_awards")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("allowColleagueAwards", ConfigurationCache.allowColleagueAwards);
        }
        if (data.containsKey("can_hide_feed")) {
            ConfigurationCache.canHideFeed = "true".equalsIgnoreCase(valueOf(data.get("can_hide_feed")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("canHideFeed", ConfigurationCache.canHideFeed.booleanValue());
        }
        String taskLabel = valueOf(data.get("label_for_task"));
        if (!taskLabel.isEmpty()) {
            com.ms.engage.Cache.TaskCache.taskNameSingular = taskLabel;
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("label_for_task", taskLabel);
        }
        String taskPluralLabel = valueOf(data.get("label_for_task_plural"));
        if (!taskPluralLabel.isEmpty()) {
            com.ms.engage.Cache.TaskCache.taskNamePlural = taskPluralLabel;
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("label_for_task_plural", taskPluralLabel);
        }
        if (data.containsKey("can_create_project")) {
            AppManager.canCreateProject = "true".equalsIgnoreCase(valueOf(data.get("can_create_project")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("can_create_project", AppManager.canCreateProject);
        }
        if (data.containsKey("enable_category_view_in_catalog")) {
            ConfigurationCache.canShowLMSCategoryView = !"false".equalsIgnoreCase(valueOf(data.get("enable_category_view_in_catalog")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("enable_category_view_in_catalog", ConfigurationCache.canShowLMSCategoryView);
        }
        if (data.containsKey("is_gif_enabled")) {
            Engage.isGIFEnabled = "true".equalsIgnoreCase(valueOf(data.get("is_gif_enabled")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("is_gif_enabled", Engage.isGIFEnabled);
        }
        if (data.containsKey("enable_special_effects")) {
            Engage.canSendSpecialMessage = "true".equalsIgnoreCase(valueOf(data.get("enable_special_effects")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("enable_special_effects", Engage.canSendSpecialMessage);
        }
        // The type is upper-cased, and anything but "" or "NO" turns two-factor on; e.g. "sms"
        // gives "SMS" and isTwoFa true.
        if (data.containsKey("vault_2fa_type")) {
            ConfigurationCache.vault2FaType = valueOf(data.get("vault_2fa_type")).toUpperCase(Locale.ROOT);
            ConfigurationCache.isTwoFa = !ConfigurationCache.vault2FaType.isEmpty() && !ConfigurationCache.vault2FaType.equals("NO");
        }
        // The upgrade fields are read only when app_version is present, and then each is
        // overwritten, missing ones with "".
        if (data.containsKey("app_version")) {
            ConfigurationCache.app_version = valueOf(data.get("app_version"));
            ConfigurationCache.app_pkg_name = valueOf(data.get("app_pkg_name"));
            ConfigurationCache.mobileAppDescription = valueOf(data.get("mobileAppDescription"));
            ConfigurationCache.is_mandatory_upgrade = "true".equalsIgnoreCase(valueOf(data.get("is_mandatory_upgrade")));
            ConfigurationCache.last_mandatory_version = valueOf(data.get("last_mandatory_version"));
            ConfigurationCache.download_url = valueOf(data.get("download_url"));
            ConfigurationCache.releaseNotes = valueOf(data.get("release_notes"));
        }
        // the domain's switches, kept under the names ConfigurationPreferencesManager.restoreSetting reads them back by
        AppManager.canCreateGroup = keepSwitch(context, data, "can_create_group", AppManager.canCreateGroup);
        AppManager.canCreateDepartment = keepSwitch(context, data, "can_create_department", AppManager.canCreateDepartment);
        ConfigurationCache.canDeleteProject = keepSwitch(context, data, Constants.CAN_DELETE_PROJECT, ConfigurationCache.canDeleteProject);
        ConfigurationCache.canDeleteGroup = keepSwitch(context, data, Constants.CAN_DELETE_GROUP, ConfigurationCache.canDeleteGroup);
        ConfigurationCache.canDeleteDept = keepSwitch(context, data, Constants.CAN_DELETE_DEPARTMENT, ConfigurationCache.canDeleteDept);
        Engage.canCreateSecretGroup = keepSwitch(context, data, "can_create_secret_group", Engage.canCreateSecretGroup);
        Engage.canCreateSecretProject = keepSwitch(context, data, "can_create_secret_project", Engage.canCreateSecretProject);
        Engage.canCreatePublicEvent = keepSwitch(context, data, "can_create_public_event", Engage.canCreatePublicEvent);
        Engage.canCreatePrivateEvent = keepSwitch(context, data, "can_create_private_event", Engage.canCreatePrivateEvent);
        Engage.canCreateHashTags = keepSwitch(context, data, "can_create_hashtags", Engage.canCreateHashTags);
        Engage.canApplySuperHashTags = keepSwitch(context, data, "can_create_super_hashtags", Engage.canApplySuperHashTags);
        Engage.canCreateHashTagFromCompose = keepSwitch(context, data, "can_show_popularhashtag_in_composer", Engage.canCreateHashTagFromCompose);
        Engage.isOfficeLocation = keepSwitch(context, data, "enable_office_location", Engage.isOfficeLocation);
        Engage.isInviteAllowedToOtherContacts = keepSwitch(context, data, "can_invite_without_company_email", Engage.isInviteAllowedToOtherContacts);
        Engage.inviteOtherEmployeesAccess = keepLabel(context, data, "invitation_privacy", Engage.inviteOtherEmployeesAccess);
        Engage.timeFormat = keepLabel(context, data, "time_format", Engage.timeFormat);
        ConfigurationCache.isPersonalTaskAllowed = keepSwitch(context, data, "enable_personal_tasks", ConfigurationCache.isPersonalTaskAllowed);
        ConfigurationCache.allowCommentOnCompanyPost = keepSwitch(context, data, "site_post_comments_flag", ConfigurationCache.allowCommentOnCompanyPost);
        ConfigurationCache.allowPostSubscription = keepSwitch(context, data, "allow_posts_subscription", ConfigurationCache.allowPostSubscription);
        ConfigurationCache.dmHasSubject = keepSwitch(context, data, "dm_have_subject", ConfigurationCache.dmHasSubject);
        ConfigurationCache.dmTopicBaseEnabled = keepSwitch(context, data, "is_topic_based", ConfigurationCache.dmTopicBaseEnabled);
        ConfigurationCache.contentModerationValue = keepLabel(context, data, "moderation_setting", ConfigurationCache.contentModerationValue);
        ConfigurationCache.defaultHintMessage = keepLabel(context, data, "default_message_prompt", ConfigurationCache.defaultHintMessage);
        ConfigurationCache.domainSupportEmail = keepLabel(context, data, "domain_cust_support_email", ConfigurationCache.domainSupportEmail);
        ConfigurationCache.IntranetConvId = keepLabel(context, data, "intranet_conversation_id", ConfigurationCache.IntranetConvId);
        ConfigurationCache.lmsCourseLabelSingular = keepLabel(context, data, "lms_course_label_singular", ConfigurationCache.lmsCourseLabelSingular);
        ConfigurationCache.lmsCourseLabelPlural = keepLabel(context, data, "lms_course_label_plural", ConfigurationCache.lmsCourseLabelPlural);
        ConfigurationCache.lmsChapterLabelSingular = keepLabel(context, data, "lms_chapter_label_singular", ConfigurationCache.lmsChapterLabelSingular);
        ConfigurationCache.lmsChapterLabelPlural = keepLabel(context, data, "lms_chapter_label_plural", ConfigurationCache.lmsChapterLabelPlural);
        com.ms.engage.Cache.TaskCache.milestonePlural = keepLabel(context, data, "label_for_milestone_plural", com.ms.engage.Cache.TaskCache.milestonePlural);
        com.ms.engage.Cache.TaskCache.milestoneNameSingular = keepLabel(context, data, "label_for_milestone", com.ms.engage.Cache.TaskCache.milestoneNameSingular);
        Engage.isDomainLDAPDisabled = keepSwitch(context, data, "is_synched_domain", Engage.isDomainLDAPDisabled);
        Engage.emailProfileSubfieldEnabled = keepSwitch(context, data, "email_profile_subfield_enabled", Engage.emailProfileSubfieldEnabled);
        Engage.canInviteOONUsersToEvent = keepSwitch(context, data, "invite_oon_users_in_event", Engage.canInviteOONUsersToEvent);
        Engage.dateFormat = keepLabel(context, data, "date_format", Engage.dateFormat);
        Engage.timeZone = keepLabel(context, data, "time_zone", Engage.timeZone);
        ConfigurationCache.MessageActionName = keepLabel(context, data, "message_action_label", ConfigurationCache.MessageActionName);
        ConfigurationCache.postCardColor = keepLabel(context, data, "post_card_color", ConfigurationCache.postCardColor);
        ConfigurationCache.textToSpeechConfig = keepSwitch(context, data, "text_to_speech_config", ConfigurationCache.textToSpeechConfig);
        ConfigurationCache.enableComposeBox = keepSwitch(context, data, "enable_compose_box", ConfigurationCache.enableComposeBox);
        ConfigurationCache.isPostViewCountLinkConfig = keepSwitch(context, data, "post_view_count_link_config", ConfigurationCache.isPostViewCountLinkConfig);
        Engage.commentsOrder = keepLabel(context, data, "comments_order", Engage.commentsOrder);
        Engage.isFeedTeamFilterEnable = keepSwitch(context, data, "enable_news_feed_filter", Engage.isFeedTeamFilterEnable);
        if (data.containsKey("todo_settings")) {
            // The value is parsed as an int from its text, e.g. "1" gives 1.
            com.ms.engage.Cache.ToDosCache.newTodoAddPosition = Integer.parseInt(valueOf(data.get("todo_settings")));
            com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue("todo_settings", com.ms.engage.Cache.ToDosCache.newTodoAddPosition);
        }
        // Task types and priorities change only when the answer holds a map for them.
        com.ms.engage.Cache.TaskCache.taskTypeList = keepTaskList(context, data, "taskTypeList", com.ms.engage.Cache.TaskCache.taskTypeList);
        com.ms.engage.Cache.TaskCache.taskPriorityList = keepTaskList(context, data, "taskPriorityList", com.ms.engage.Cache.TaskCache.taskPriorityList);
        String translateKey = valueOf(data.get("translation_access_key"));
        String translateSecret = valueOf(data.get("translation_secret_key"));
        // The two translation keys are stored only as a pair, in the settings preferences
        // getTranslationInfo reads.
        if (!translateKey.isEmpty() && !translateSecret.isEmpty())
            SettingPreferencesUtility.INSTANCE.get(context).edit().putString("translation_access_key", translateKey)
                    .putString("translation_secret_key", translateSecret).apply();
        // Each entry may be a map with a name or a plain value; setApp only turns modules on, so
        // modules missing from the list keep their current state.
        if (data.get("apps") instanceof List) {
            for (Object app : (List) data.get("apps")) {
                if (app instanceof Map)
                    setApp(valueOf(((Map) app).get("name")));
                else if (app != null)
                    setApp(app.toString());
            }
            // the modules it turns on, kept under the names restoreSetting reads them back by at the next start
            com.ms.engage.storage.ConfigurationPreferencesManager modules = com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context);
            modules.setValue("enable_chat", AppManager.isMangoChat);
            modules.setValue("enable_messages", AppManager.isMangoMessages);
            modules.setValue("enable_tasks_module", AppManager.isMangoTasks);
            modules.setValue("enable_project_module", AppManager.isMangoProjects);
            modules.setValue("enable_group_module", AppManager.isMangoGroups);
            modules.setValue("enable_department_module", AppManager.isMangoDepartments);
            modules.setValue("enable_document_module", AppManager.isMangoDocs);
            modules.setValue("enable_idea_module", AppManager.isMangoIdeas);
            modules.setValue("enable_wiki_module", AppManager.isMangoWikis);
            modules.setValue("enable_question_app", AppManager.isMangoQuestions);
            modules.setValue("enable_poll_app", AppManager.isMangoPoll);
            modules.setValue("enable_people", AppManager.isMangoPeople);
            modules.setValue("enable_awards_app", AppManager.isMangoAwards);
            modules.setValue("enable_company_news", AppManager.isMangoCompanyNews);
            modules.setValue("enable_company_info", AppManager.isMangoCompanyInfo);
            modules.setValue("enable_dashboard", AppManager.isMangoDashboard);
            modules.setValue("enable_events_app", AppManager.isMangoCalendar);
            modules.setValue("enable_posts_module", AppManager.isPostEnable);
            modules.setValue("enable_greetings", AppManager.isMangoGreeting);
            modules.setValue("enable_learn", AppManager.isMangoLearns);
            modules.setValue("enable_hashtag_module", AppManager.isMangoHashTag);
            modules.setValue("enable_library_module", AppManager.isMangoLibrary);
            modules.setValue("enable_vault_module", AppManager.isMangoVault);
            modules.setValue("enable_company_module", AppManager.isMangoCompany);
            modules.setValue("enable_work_schedules", AppManager.isWorkSchedule);
            modules.setValue("enable_gamification", AppManager.isGamification);
        }
        // The menu is rebuilt on every configuration answer, even one without an "apps" list.
        setMenuApps(context);
    }

    /** A switch of the configuration answer, when it carries one, kept under its own name; else the value held. */
    private static boolean keepSwitch(Context context, Map data, String key, boolean current) {
        if (!data.containsKey(key))
            return current;
        // Only the text "true" in any case counts as on; a present but different value, such as
        // "1", is stored as off.
        boolean on = "true".equalsIgnoreCase(valueOf(data.get(key)));
        com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue(key, on);
        return on;
    }

    /** A text of the configuration answer, when it carries one, kept under its own name; else the value held. */
    private static String keepLabel(Context context, Map data, String key, String current) {
        String value = valueOf(data.get(key));
        // An empty or missing value keeps the current text and stores nothing.
        if (value.isEmpty())
            return current;
        com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue(key, value);
        return value;
    }

    /** The domain's task types or priorities ({id: [name, icon or colour]}), when the answer carries them, kept as the JSON restoreSetting reads back; else those held. */
    private static LinkedHashMap<String, String[]> keepTaskList(Context context, Map data, String key, LinkedHashMap<String, String[]> current) {
        if (!(data.get(key) instanceof Map))
            return current;
        // The map goes to JSON and is parsed back, so the returned map is built the way
        // restoreSetting builds it from the stored text, e.g. {"1":["Bug","#f00"]}.
        String json = gson.toJson(data.get(key));
        com.ms.engage.storage.ConfigurationPreferencesManager.getInstance(context).setValue(key, json);
        return gson.fromJson(json, new com.google.gson.reflect.TypeToken<LinkedHashMap<String, String[]>>() {}.getType());
    }

    /**
     * The side menu: one row per module the configuration turns on, the feed first (row 0, the
     * default landing entry, which the menu shows as the user's profile row), each opening its
     * module's screen (with its intentData). The rows replace those of GridData
     * and apps_table, where BaseActivity.setDataInMenuList reads them back.
     */
    public static void setMenuApps(Context context) {
        Vector<BaseGridModel> rows = new Vector<>();
        // Home is added whatever the flags say, so the menu is never empty.
        addMenuApp(rows, "Home", ConfigurationCache.InboxLabel, context.getString(R.string.far_fa_newspaper), com.ms.engage.ui.feed.BaseFeedListActivity.class, true);
        addMenuApp(rows, "Chat", ConfigurationCache.ChatLabel, context.getString(R.string.far_fa_comments), com.ms.engage.ui.MAChatListView.class, AppManager.isMangoChat);
        addMenuApp(rows, "DirectMessage", ConfigurationCache.MessageLabel, context.getString(R.string.far_fa_envelope), com.ms.engage.ui.DirectMessagesListView.class, AppManager.isMangoMessages);
        addMenuApp(rows, "Projects", ConfigurationCache.ProjectLabel, context.getString(R.string.far_fa_briefcase), com.ms.engage.ui.ProjectListViewKt.class, AppManager.isMangoProjects);
        addMenuApp(rows, "Groups", ConfigurationCache.GroupLabel, context.getString(R.string.far_fa_users), com.ms.engage.ui.GroupListViewKt.class, AppManager.isMangoGroups);
        addMenuApp(rows, "Departments", ConfigurationCache.DepartmentLabel, context.getString(R.string.far_fa_users), com.ms.engage.ui.DepartmentListViewKt.class, AppManager.isMangoDepartments);
        addMenuApp(rows, "MangoDocs", ConfigurationCache.FilesLabel, context.getString(R.string.far_fa_file), com.ms.engage.ui.docs.DocsListView.class, AppManager.isMangoDocs);
        addMenuApp(rows, "Tasks", context.getString(R.string.str_tasks), context.getString(R.string.far_fa_tasks), com.ms.engage.ui.AdvanceTaskView.class, AppManager.isMangoTasks);
        addMenuApp(rows, "ToDos", ConfigurationCache.ToDoLabel, context.getString(R.string.far_fa_list), com.ms.engage.ui.todos.ToDoListActivity.class, true);
        addMenuApp(rows, "Posts", context.getString(R.string.str_posts), context.getString(R.string.far_fa_scroll), com.ms.engage.ui.PostListView.class, AppManager.isPostEnable);
        addMenuApp(rows, "Wikis", ConfigurationCache.WikisLabel, context.getString(R.string.far_fa_book_reader), com.ms.engage.ui.wikis.WikiListView.class, AppManager.isMangoWikis);
        addMenuApp(rows, "Trackers", ConfigurationCache.TrackersLabel, context.getString(R.string.far_fa_table), com.ms.engage.ui.trackers.TrackersListView.class, AppManager.isMangoTrackers);
        addMenuApp(rows, "Learn", ConfigurationCache.LearnsLabel, context.getString(R.string.far_fa_lightbulb), com.ms.engage.ui.learns.LMSActivity.class, AppManager.isMangoLearns);
        addMenuApp(rows, "Questions", ConfigurationCache.QuestionLabel, context.getString(R.string.far_fa_question_circle), com.ms.engage.ui.feed.questions.QuestionsActivity.class, AppManager.isMangoQuestions);
        addMenuApp(rows, "HashTags", ConfigurationCache.HashTagLabel, context.getString(R.string.far_fa_link), com.ms.engage.ui.hashtag.HashTagsActivity.class, AppManager.isMangoHashTag);
        addMenuApp(rows, "People", ConfigurationCache.ColleagueLabel, context.getString(R.string.far_fa_user), com.ms.engage.ui.people.ColleaguesListView.class, AppManager.isMangoPeople);
        addMenuApp(rows, "CompanyNews", ConfigurationCache.CompanyNewsLabelName, context.getString(R.string.far_fa_newspaper), com.ms.engage.ui.CompanyNewsScreen.class, AppManager.isMangoCompanyNews);
        addMenuApp(rows, "CompanyInfo", ConfigurationCache.CompanyInfoLabelName, context.getString(R.string.far_fa_info), com.ms.engage.ui.CompanyInfoActivity.class, AppManager.isMangoCompanyInfo);
        addMenuApp(rows, "Dashboard", ConfigurationCache.DashboardLabel, context.getString(R.string.far_fa_chart_area), com.ms.engage.ui.DashboardWebView.class, AppManager.isMangoDashboard);
        // The dashboard row was just added under the same flag, so lastElement is that row; it
        // gets its page URL and title as extras.
        if (AppManager.isMangoDashboard) {
            rows.lastElement().intentData = new android.os.Bundle();
            rows.lastElement().intentData.putString("url", "https://" + getDomainUrl(context) + "/mobile/pages/dashboard");
            rows.lastElement().intentData.putString("headertitle", ConfigurationCache.DashboardLabel);
        }
        addMenuApp(rows, "Ideas", ConfigurationCache.IdeaLabel, context.getString(R.string.far_fa_thumbs_up), com.ms.engage.ui.IdeaListView.class, AppManager.isMangoIdeas);
        addMenuApp(rows, "Recognition", ConfigurationCache.RecognitionLabel, context.getString(R.string.far_fa_trophy), com.ms.engage.ui.feed.recognition.RecognitionListView.class, AppManager.isMangoAwards);
        addMenuApp(rows, "MediaGallery", ConfigurationCache.mediaGalleryLabel, context.getString(R.string.far_fa_image), com.ms.engage.ui.MediaGalleryListActivity.class, AppManager.isMangoMediaGallery);
        addMenuApp(rows, "Greetings", ConfigurationCache.GreetingsLabel, context.getString(R.string.far_fa_handshake), com.ms.engage.ui.feed.greeting.GreetingActivity.class, AppManager.isMangoGreeting);
        addMenuApp(rows, "Library", ConfigurationCache.LibraryLabel, context.getString(R.string.far_fa_list_alt), com.ms.engage.ui.library.LibraryActivity.class, AppManager.isMangoLibrary);
        addMenuApp(rows, "Vault", ConfigurationCache.VaultLabel, context.getString(R.string.far_fa_file_archive), com.ms.engage.ui.vault.VaultActivity.class, AppManager.isMangoVault);
        addMenuApp(rows, "Calendar", ConfigurationCache.CalendarLabel, context.getString(R.string.far_fa_calendar_alt), com.ms.engage.reactactivity.RoosterReactActivity.class, AppManager.isMangoCalendar);
        // The calendar row opens the same screen handleComposeAction opens for "createevent", here
        // with screenType "calendar".
        if (AppManager.isMangoCalendar) {
            rows.lastElement().intentData = new android.os.Bundle();
            rows.lastElement().intentData.putString("screenType", "calendar");
        }
        addMenuApp(rows, "Notes", ConfigurationCache.NotesLabel, context.getString(R.string.far_fa_file_alt), com.ms.engage.ui.NotesListViewKt.class, true);
        addMenuApp(rows, "Settings", context.getString(R.string.settings_str), context.getString(R.string.far_fa_cog), com.ms.engage.ui.Preferences.class, true);
        // The memory lists change under Cache.lock: GridData is set up again and its first grid
        // gets the rows, and Cache.appList is refilled in place.
        synchronized (Cache.lock) {
            GridData.init();
            GridData.gridItems.get(0).addAll(rows);
            Cache.appList.clear();
            Cache.appList.addAll(rows);
        }
        // Old rows are deleted first and the new ones written after, so apps_table holds exactly
        // this menu.
        writeDb(context, AppsTable::deleteApps);
        storeAppsInDB(rows, context);
    }

    private static void addMenuApp(Vector<BaseGridModel> rows, String name, String label, String icon, Class<?> screen, boolean enabled) {
        // A disabled module adds nothing, so index counts only added rows: with chat off,
        // DirectMessage gets index 1.
        if (!enabled)
            return;
        BaseGridModel model = new BaseGridModel(name);
        model.displayName = label;
        model.menuIcon = icon;
        model.actionClass = screen;
        model.modelID = name;
        model.modelParentID = "-1";
        // The index is the row's position at the time it is added.
        model.index = rows.size();
        rows.add(model);
    }

    /** Whether the domain shows its disclaimer in place of the likes list. */
    public static boolean showDisclaimer() {
        Context context = EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
        // false when no application context exists yet.
        return context != null && PulsePreferencesUtility.INSTANCE.get(context).getBoolean("show_disclaimer", false);
    }

    /**
     * Restores the signed-in state after a restart: the session statics from PULSE_PREF and the
     * credentials from the secure settings table (their key is made once per install).
     */
    public static void loadCredentials(SharedPreferences prefs, Context context) {
        Log.d(TAG, "loadCredentials() : BEGIN");
        if (context == null)
            return;
        if (prefs == null)
            prefs = PulsePreferencesUtility.INSTANCE.get(context);
        // The key is made before any decryption, so a first run has one to use.
        ensureSecureKey(context);
        // Each static is filled only when empty, so values set in this process win over stored
        // ones; the push port is read together with the push URL.
        if (Engage.sessionId == null || Engage.sessionId.isEmpty())
            Engage.sessionId = prefs.getString("session_id", "");
        if (Engage.felixId == null || Engage.felixId.isEmpty())
            Engage.felixId = prefs.getString("felix_id", "");
        if (Engage.domain == null || Engage.domain.isEmpty())
            Engage.domain = prefs.getString("domain", "");
        if (Engage.url == null || Engage.url.isEmpty())
            Engage.url = prefs.getString("server_url", "");
        if (Engage.myFullName == null || Engage.myFullName.isEmpty())
            Engage.myFullName = prefs.getString("my_name", "");
        if (Engage.pushUrl == null || Engage.pushUrl.isEmpty()) {
            Engage.pushUrl = prefs.getString("push_url", "");
            Engage.pushPort = prefs.getInt("push_port", 8089);
        }
        String loginId = EncryptDecryptUtility.getDecryptedValue(LOGIN_ID_KEY, context);
        if (loginId != null && !loginId.isEmpty())
            Engage.loginId = loginId;
        String password = EncryptDecryptUtility.getDecryptedValue(PASSWORD_KEY, context);
        // Engage.password holds the encrypted form again, not the plain text read just above.
        if (password != null && !password.isEmpty())
            Engage.password = EncryptDecryptUtility.getEncryptedValue(PASSWORD_KEY, password, context);
        // isDomainAdmin keeps a static true and adds the stored type "S".
        Engage.isAdmin = isDomainAdmin(context);
        if (Engage.domain != null && !Engage.domain.isEmpty())
            setURLs();
        Log.d(TAG, "loadCredentials() : END");
    }

    /**
     * The AES key the credentials are encrypted with: 16 random characters made once per install
     * and kept in the settings preferences (EncryptDecryptUtility reads it as USED_STR).
     */
    private static byte[] ensureSecureKey(Context context) {
        SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(context);
        String key = settings.getString("USED_STR", "");
        // Any stored value not exactly 16 chars long, including none, is replaced by a new key.
        if (key.length() != 16) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(16);
            // nextInt(62) picks each char evenly from the 62 letters and digits above.
            for (int i = 0; i < 16; i++)
                sb.append(chars.charAt(random.nextInt(chars.length())));
            key = sb.toString();
            settings.edit().putString("USED_STR", key).commit();
        }
        // getBytes uses the default charset; for these ASCII chars that gives exactly 16 bytes,
        // the AES-128 key length.
        return key.getBytes();
    }

    /**
     * Keeps the sign-in id and the (already encrypted) password in the secure settings table.
     */
    public static void storeEncryptedValuesInDB(String loginId, String encryptedPassword, Context context) {
        if (context == null)
            return;
        // The login id is encrypted here, while the password must come already encrypted.
        byte[] secureKey = ensureSecureKey(context);
        if (loginId != null && !loginId.isEmpty()) {
            String encryptedLogin = EncryptDecryptUtility.getEncryptedValue(LOGIN_ID_KEY, loginId, context);
            if (encryptedLogin != null)
                EncryptDecryptUtility.storeEncryptedValue(LOGIN_ID_KEY, encryptedLogin, secureKey, context);
        }
        // An empty value writes nothing, so what was stored for it before is not touched here.
        if (encryptedPassword != null && !encryptedPassword.isEmpty())
            EncryptDecryptUtility.storeEncryptedValue(PASSWORD_KEY, encryptedPassword, secureKey, context);
    }

    public static void setCurrentPwdComplexityValue(Context context, String complexity) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putString("current_password_complexity", complexity).commit();
    }

    /**
     * Brings the data up to date: signs in again when there is no session, else connects the push
     * socket when it is not up (app type 6 subscribes over HTTP instead) and asks for new feeds,
     * chats and presence.
     */
    public static void refresh(Context context, ICacheModifiedListener listener, Handler handler,
                               com.ms.engage.callback.IRefreshListener refreshListener) {
        if (context == null || !isNetworkAvailable(context))
            return;
        // With no session the stored credentials are restored first; only when there is still none
        // does login run, and nothing else is requested then.
        if (Engage.sessionId == null || Engage.sessionId.isEmpty()) {
            loadCredentials(PulsePreferencesUtility.INSTANCE.get(context), context);
            if (Engage.sessionId == null || Engage.sessionId.isEmpty()) {
                login(context, listener, refreshListener);
                return;
            }
        }
        // The URLs are rebuilt before any request so the requests go to the current host.
        setURLs();
        if (EngageApp.getAppType() != 6 && PushService.getPushService() != null)
            PushService.getPushService().checkSocketAndConnect(refreshListener);
        // Feeds, new chats and presence are asked for whether or not the socket connected.
        RequestUtility.refreshFeeds(listener, context);
        RequestUtility.sendWhatsNewChatRequest(listener, context);
        RequestUtility.sendColleaguesPresenceRequest(listener, getresponseHandler());
    }

    /** The message to show for a request that came back empty. */
    public static String handleGotTransactionResposne(Context context, MTransaction transaction) {
        // Offline comes first, then the server's error text when not blank, else the generic
        // error.
        if (!isNetworkAvailable(context))
            return context.getString(R.string.network_error);
        if (transaction != null && transaction.mResponse != null && transaction.mResponse.errorString != null
                && !transaction.mResponse.errorString.trim().isEmpty())
            return transaction.mResponse.errorString;
        return context.getString(R.string.error_txt);
    }

    /**
     * A change of the user's own presence: it is stored, and when the user goes offline with push
     * off the periodic refresh takes over.
     */
    public static void handlePushAndAutorefresh(String presence, Object unused, Context context) {
        if (context == null || presence == null)
            return;
        // Stores the presence text and puts it on the user object with its number, e.g. "Away"
        // becomes 5.
        PulsePreferencesUtility.INSTANCE.get(context).edit().putString("last_known_presence_status", presence).commit();
        if (Engage.myUser != null) {
            Engage.myUser.presenceStr = presence;
            Engage.myUser.presence = getMyPresenceValueFromString(presence);
        }
    }

    /** Without a push socket, new data is fetched over HTTP. */
    public static void handleSuscribeOverHTTP() {
        // The push service is both the context and the listener; with no running service nothing
        // happens.
        Context context = PushService.getPushService();
        if (context != null)
            refresh(context, PushService.getPushService(), null, null);
    }

    /** Signs out on the user's request: the push socket is closed, the server is told, then local data goes. */
    public static void logOutPulse(Context context) {
        if (context == null)
            return;
        // The socket is stopped before the local data is cleared.
        if (PushService.getPushService() != null)
            PushService.getPushService().stopPushListener();
        ICacheModifiedListener listener = BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null;
        // The server is told only when online with a session; local data is cleared either way.
        if (isNetworkAvailable(context) && Engage.sessionId != null && !Engage.sessionId.isEmpty())
            RequestUtility.sendLogoutRequest(listener, context);
        clearUserData(context);
        showLoginScreen(context);
    }

    /**
     * Drops everything of the signed-in user: queued requests, caches, the database tables, the
     * stored credentials and the session.
     */
    private static void clearUserData(Context context) {
        // Queued requests are dropped first so none runs with a session that is about to go.
        TransactionQManager.getInstance().clearAllTransactions();
        clearCache();
        MAConversationCache.getInstance().clearConversationCacheData();
        TaskCache.clear();
        // The table deletes run in one locked pass.
        writeDb(context, db -> {
            SecureSettingsTable.deleteCredentials(db);
            FeedTable.deleteFeeds(db, true);
            MAConversationTable.deleteRecord(db);
            MAMessagesTable.deleteRecord(db);
            MAAttachmentTable.deleteAttachments(db);
        });
        // Session keys are blanked and last_logged_in set true; the domain and server keys stay,
        // so the next sign-in starts on the same host.
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(context).edit();
        editor.putBoolean("last_logged_in", true);
        editor.putString("session_id", "");
        editor.putString("felix_id", "");
        editor.putString("my_name", "");
        editor.putBoolean("is_google_login", false);
        editor.putLong("expire_time", 0);
        editor.commit();
        // The statics are cleared last, and the user object goes to null.
        Engage.sessionId = "";
        Engage.felixId = "";
        Engage.loginId = "";
        Engage.password = "";
        Engage.myUser = null;
    }

    /** Clears the in-memory caches of the signed-in user. */
    public static void clearCache() {
        Cache.clear();
        ConfigurationCache.clear();
        AppManager.reset();
    }

    /** The device was disabled by an admin: sign out and tell the user. */
    public static void logoutOnDeviceDisabled(Context context, IHttpTransactionListener listener, String status) {
        if (context == null)
            return;
        // The same local clearing as sign-out, without a logout request to the server.
        clearUserData(context);
        showLoginScreen(context);
    }

    public static void logoutOnDeviceDisabledForService(Context context, IHttpTransactionListener listener, String status) {
        logoutOnDeviceDisabled(context, listener, status);
    }

    /** Reports the disabled device to the server ("DP"), then signs out. */
    public static void logoutOnDeviceDisabledWithApi(Context context, IHttpTransactionListener listener, String status) {
        // The report goes first when online; the sign-out runs either way.
        if (context != null && isNetworkAvailable(context))
            RequestUtility.sendDeviceWipedOut(null, context, "false", getDomainUrl(context));
        logoutOnDeviceDisabled(context, listener, status);
    }

    /**
     * The device was wiped by an admin ("WP"): the server is told, and the user's data and files
     * on the device go.
     */
    public static void clearDataOnDeviceWipeoutWithApi(Context context, IHttpTransactionListener listener, String status) {
        if (context == null)
            return;
        if (isNetworkAvailable(context))
            RequestUtility.sendDeviceWipedOut(null, context, "false", getDomainUrl(context));
        clearUserData(context);
        // Unlike the disabled case, the documents folder under the app's files directory is
        // deleted too; its path is the files dir joined with sdcard_docs_path as text.
        deleteFolder(new File(context.getFilesDir() + context.getString(R.string.sdcard_docs_path)));
        showLoginScreen(context);
    }

    // ------------------------------------------------------------------------------------------
    // Device token and notification settings
    // ------------------------------------------------------------------------------------------

    /**
     * Asks Firebase for this device's push token; MAFirebaseService stores it when it arrives.
     */
    public static void registerForDeviceToken(final Context context, String senderId) {
        try {
            // The listener runs later, when the token task completes; only a successful, non-null
            // token is stored.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null)
                    storeDeviceToken(context, task.getResult());
            });
        } catch (Exception e) {
            Log.d(TAG, "registerForDeviceToken() : " + e);
        }
    }

    public static void registerC2DM(Context context) {
        // Asks only when no token is known yet.
        if (getDeviceToken(context).isEmpty())
            registerForDeviceToken(context, null);
    }

    /** Fetches the notification settings once per sign-in, on servers that keep them. */
    public static void checkForNotificationSettings(Context context, ICacheModifiedListener listener, IHttpTransactionListener httpListener) {
        if (context == null || !isServerVersion13_2(context))
            return;
        SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(context);
        // Needs server 13.2 or newer; once the flag is set this returns at once until something
        // clears it.
        if (settings.getBoolean("notification_settings_fetched", false))
            return;
        RequestUtility.getUserNotificationSettingRequest(listener,
                new String[]{getDeviceToken(context), getAppID(), getDeviceId(context)});
        // The flag is set as soon as the request is made, not when its answer arrives.
        settings.edit().putBoolean("notification_settings_fetched", true).apply();
    }

    /**
     * Copies the server's notification switches into the settings preferences the notification
     * screen reads ("<key>_val_pref").
     */
    public static void saveNotificationSettingsPrefsFromResponse(HashMap<String, Object> data, SharedPreferences settings,
                                                                 SharedPreferences.Editor editor, Context context) {
        if (data == null || editor == null)
            return;
        // Booleans and "true"/"false" text become "<key>_val_pref" booleans; other values are
        // stored as strings under the bare key. E.g. {email=true, freq="daily"} writes
        // email_val_pref=true and freq="daily".
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey() + "_val_pref", (Boolean) value);
            } else if (value != null && ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString()))) {
                editor.putBoolean(entry.getKey() + "_val_pref", Boolean.parseBoolean(value.toString()));
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
    }

    /** "5 minutes", "1 hour", ... from the refresh setting, in milliseconds. */
    public static long getRefreshIntervalInMillis(Context context, String interval) {
        long minutes = 15;
        if (interval != null) {
            // The first number in the text counts as minutes, times 60 when "hour" appears; no
            // number means 15 minutes. E.g. "2 hours" gives 7,200,000 ms.
            Matcher matcher = Pattern.compile("(\\d+)").matcher(interval);
            if (matcher.find()) {
                minutes = Long.parseLong(matcher.group(1));
                if (interval.toLowerCase(Locale.ROOT).contains("hour"))
                    minutes *= 60;
            }
        }
        return minutes * 60 * 1000;
    }

    /** When a feed list (by its request type) last came from the server. */
    public static void setLastUpdatedTimeForFeedRequest(int requestType, long time) {
        com.ms.engage.storage.RequestPreferencesManager manager = com.ms.engage.storage.RequestPreferencesManager.getInstance();
        // Stored under "feed_request_" plus the type; nothing is written when the manager is not
        // there yet.
        if (manager != null)
            manager.setValue("feed_request_" + requestType, time);
    }

    /** When to ask for a store rating: the given time from now. */
    public static void setAppRatingTriggerTime(Context context, long afterMillis) {
        // An absolute time is stored: now plus the delay.
        PulsePreferencesUtility.INSTANCE.get(context).edit()
                .putLong("app_rating_trigger_time", System.currentTimeMillis() + afterMillis).commit();
    }

    /** Reminders of today's events come through the reminder widget's job. */
    public static void startCalendarNotificationsService(Context context) {
        try {
            // A failure to enqueue the job is only logged.
            com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService.enqueueWork(context,
                    new Intent(context, com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService.class));
        } catch (Exception e) {
            Log.d(TAG, "startCalendarNotificationsService() : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // System notifications
    // ------------------------------------------------------------------------------------------

    private static final String CHANNEL_GENERAL = "mango_ch_id_2";
    /**
     * Channel ids: the platform keeps a channel's settings once it exists, so a new id is the way
     * to get a channel with new settings.
     */
    private static final String CHANNEL_TEAM_CHAT = "team_chat_2";
    private static final String CHANNEL_PRIVATE_CHAT = "private_chat_2";

    /** 0 general, 1 team chats, 2 one-to-one chats. */
    public static String getNotificationChannel(int type) {
        switch (type) {
            case 1:
                return CHANNEL_TEAM_CHAT;
            case 2:
                return CHANNEL_PRIVATE_CHAT;
            default:
                return CHANNEL_GENERAL;
        }
    }

    public static void buildNotificationChannels(Context context, NotificationManager manager) {
        // Creating a channel whose id exists leaves the user's settings alone, so this can run
        // before every notification; the chat channels are named from the configuration labels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager == null)
            return;
        String appName = getApplicationName(context);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_GENERAL, appName, NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_TEAM_CHAT, appName + " " + ConfigurationCache.ChatPluralName,
                NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_PRIVATE_CHAT, appName + " " + ConfigurationCache.MessagePluralName,
                NotificationManager.IMPORTANCE_HIGH));
    }

    public static int getNotificationIcon() {
        return R.drawable.appicon;
    }

    public static void createNotification(Context context, String message, PendingIntent contentIntent) {
        if (context == null)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        // Channels are ensured before posting, since from Android O on a notification on a missing
        // channel is not shown.
        buildNotificationChannels(context, manager);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannel(0))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getApplicationName(context))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        if (contentIntent != null)
            builder.setContentIntent(contentIntent);
        // The current time cast to int is the id, so each call posts a new notification instead of
        // replacing one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * A chat notification with a reply action (CustomNotification answers from the
     * notification); a tap opens the chat.
     */
    public static void createCustomNotification(EngageMMessage message, Context context, boolean showReply, String convId,
                                                boolean isNewMessage) {
        // The message text is decoded from HTML entities, e.g. "a &amp; b" shows as "a & b".
        String body = message == null ? "" : decodeTags(message.toString());
        createCustomNotification(message, context, showReply, convId, body, isNewMessage);
    }

    public static void createCustomNotification(EngageMMessage message, Context context, boolean showReply, String convId,
                                                String body, boolean isNewMessage) {
        if (context == null || message == null)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        buildNotificationChannels(context, manager);
        MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
        // Group conversations use the team chat channel, others the one-to-one channel; the id is
        // the conversation id's hash, so a new message of the same chat replaces its notification.
        boolean isGroup = conversation != null && conversation.isGroup;
        int notifyId = convId == null ? 0 : convId.hashCode();

        Intent open = new Intent(context, com.ms.engage.ui.MAComposeScreen.class);
        open.putExtra("FROM_NOTIFICATION", true);
        open.putExtra("SCROLL_TO_END", true);
        open.putExtra("conv_id", convId);
        open.putExtra("conv_name", conversation != null ? conversation.name : message.fromUserName);
        open.putExtra("colleague_felix_id", message.sender);
        // A fixed action together with the time-based request code keeps this PendingIntent apart
        // from the others.
        open.setAction("dummy1");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannel(isGroup ? 1 : 2))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(conversation != null && isGroup ? conversation.name : message.fromUserName)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (showReply) {
            Intent reply = new Intent(context, com.ms.engage.ui.CustomNotification.class);
            reply.putExtra("convId", convId);
            reply.putExtra("appId", getAppID());
            reply.putExtra("senderId", message.sender);
            reply.putExtra("notifyId", notifyId);
            reply.putExtra("isGroupConv", isGroup);
            reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The reply intent uses notifyId as its request code, so there is one per
            // conversation, updated with the latest sender by FLAG_UPDATE_CURRENT.
            PendingIntent replyIntent = PendingIntent.getActivity(context, notifyId, reply,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(0, context.getString(R.string.reply), replyIntent);
        }
        manager.notify(notifyId, builder.build());
    }

    /** Marks a notification tap so the screen it opens knows which post or error it is for. */
    public static void addPostNotificationIntent(String type, Intent intent, String extra) {
        if (intent == null)
            return;
        intent.putExtra("fromPostNotification", true);
        if (type != null)
            intent.putExtra("notificationFeedType", type);
        if (extra != null)
            intent.putExtra("notificationExtra", extra);
    }

    /** Before Android O, sound and vibration follow the user's settings on each notification. */
    public static Notification vibrateOrPlaySound(Context context, Notification notification) {
        SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(context);
        // Both default to on; the notification is changed in place and returned.
        if (settings.getBoolean("vibrate_pref", true))
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (settings.getBoolean("sound_pref", true))
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return notification;
    }

    public static void vibrateDevice(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 300 ms when the device has a vibrator.
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(300);
    }

    /** Plays the notification sound, or the chat sound, once. */
    public static void playMedia(Context context, boolean chatSound) {
        try {
            // Plays the default notification ringtone; any error is only logged.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.media.Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null)
                ringtone.play();
        } catch (Exception e) {
            Log.d(TAG, "playMedia() : " + e);
        }
    }

    /** Opens what an in-app notification points at, and marks it read. */
    public static void handleItemClick(EngageNotification notification, Activity activity) {
        if (notification == null || activity == null)
            return;
        // The read flag changes locally at once and the request goes out without waiting for it.
        if (!notification.isRead && notification.id != null && !notification.id.isEmpty()) {
            notification.isRead = true;
            ICacheModifiedListener listener = activity instanceof ICacheModifiedListener ? (ICacheModifiedListener) activity : null;
            RequestUtility.sendMarkNotificationAsReadRequest(listener, notification.id, false);
        }
        Intent intent = null;
        // A link wins over a task and a task over a feed; with none the tap only marks the
        // notification read.
        if (notification.mLink != null && !notification.mLink.isEmpty()) {
            intent = new Intent(activity, com.ms.engage.ui.MAIntentChooserActivity.class);
            intent.setData(Uri.parse(notification.mLink));
        } else if (notification.extra != null && "tasks".equals(notification.extra.get("entity_type"))) { // a task's: the task
            intent = new Intent(activity, com.ms.engage.ui.AdvancedTaskDetails.class);
            // The entity id is joined to "" so a numeric value becomes text.
            intent.putExtra("task_id", "" + notification.extra.get("entity_id"));
        } else if (notification.feedID != null && !notification.feedID.isEmpty()) {
            intent = new Intent(activity, com.ms.engage.ui.FeedDetailsView.class);
            intent.putExtra("feedId", notification.feedID);
        }
        if (intent == null)
            return;
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        activity.startActivity(intent);
    }

    public static void sortNotificationsByUpdatedTime() {
        // Newest first, since b is compared with a; an updatedAt that is not a number sorts as 0.
        Collections.sort(Cache.notificationsList, (a, b) -> compareTimes(b.updatedAt, a.updatedAt));
    }

    public static void sortRemindersOnDateAndTime() {
        // Date and start time texts are joined and read as one number; anything that does not
        // parse counts as 0.
        Collections.sort(Cache.reminderArrayList, (a, b) -> compareTimes(a.reminder_date + a.start_time, b.reminder_date + b.start_time));
    }

    private static int compareTimes(String first, String second) {
        long a = parseLong(first);
        long b = parseLong(second);
        return Long.compare(a, b);
    }

    private static long parseLong(String value) {
        if (value == null)
            return 0;
        // Trims before parsing; null or non-numeric text gives 0.
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Feeds pushed from the server
    // ------------------------------------------------------------------------------------------

    /** Marks one feed read in the tables of the lists it is on. */
    public static void updateUnreadFeedInDB(final String feedId, final boolean isPrimary, final boolean isSecondary,
                                            final boolean isMention, final boolean isPrivateMessage) {
        Context context = EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
        writeDb(context, db -> {
            // The feed and unread tables always change; the primary and secondary tables only when
            // the feed is on them.
            FeedTable.updateUnreadFlag(db, feedId, "N");
            UnreadFeedTable.updateUnreadFlag(db, feedId, "N");
            if (isPrimary)
                PrimaryFeedTable.updateUnreadFlag(db, feedId, "N");
            if (isSecondary)
                SecondaryFeedTable.updateUnreadFlag(db, feedId, "N");
        });
    }

    public static void updateAllUnreadFeedInDB(final boolean isPrimary, final boolean isSecondary, final boolean isMention) {
        Context context = EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
        writeDb(context, db -> {
            // Same tables as updateUnreadFeedInDB, for every feed at once.
            FeedTable.updateAllUnreadFlag(db, "N");
            UnreadFeedTable.updateAllUnreadFlag(db, "N");
            if (isPrimary)
                PrimaryFeedTable.updateAllUnreadFlag(db, "N");
            if (isSecondary)
                SecondaryFeedTable.updateAllUnreadFlag(db, "N");
        });
    }

    public static String getFeedDetailsId() {
        return feedDetailsId;
    }

    /**
     * The feed's title in the JSON form the feed headers are built from.
     */
    public static String processFeedTitleJSON(String toName, String toId, String fromName, String fromId, String category,
                                              String type, String platform, String convName, String title, String message,
                                              String convId) {
        // The JSON form without a sub_category key.
        return buildFeedTitleJSON(toName, toId, fromName, fromId, category, type, platform, convName, title, message, convId, null);
    }

    public static String processPostFeedTitleJSON(String toName, String toId, String fromName, String fromId, String category,
                                                  String type, String platform, String convName, String title, String message,
                                                  String convId, String subCategory) {
        return buildFeedTitleJSON(toName, toId, fromName, fromId, category, type, platform, convName, title, message, convId, subCategory);
    }

    private static String buildFeedTitleJSON(String toName, String toId, String fromName, String fromId, String category,
                                             String type, String platform, String convName, String title, String message,
                                             String convId, String subCategory) {
        try {
            // Null parts become ""; e.g. title "Hi" from "Ann" gives {"to_name":"", ...,
            // "title":"Hi", ...}.
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("to_name", toName == null ? "" : toName);
            json.put("to_id", toId == null ? "" : toId);
            json.put("from_name", fromName == null ? "" : fromName);
            json.put("from_id", fromId == null ? "" : fromId);
            json.put("category", category == null ? "" : category);
            json.put("type", type == null ? "" : type);
            json.put("platform", platform == null ? "" : platform);
            json.put("conv_name", convName == null ? "" : convName);
            json.put("title", title == null ? "" : title);
            json.put("message", message == null ? "" : message);
            json.put("conv_id", convId == null ? "" : convId);
            // sub_category is left out when null rather than written as "".
            if (subCategory != null)
                json.put("sub_category", subCategory);
            return json.toString();
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    /**
     * A feed's title ("TE") that holds the JSON form is replaced by the title a card shows; the JSON is
     * kept under "RAW_TITLE".
     */
    public static HashMap processFeedTitle(HashMap map) {
        if (map == null)
            return null;
        Object title = map.get("TE");
        // Only a String title starting with '{' after trimming is taken as JSON; other titles are
        // left alone.
        if (title instanceof String && ((String) title).trim().startsWith("{")) {
            map.put("RAW_TITLE", title);
            map.put("TE", processFeedTitle((String) title));
        }
        return map;
    }

    /**
     * The title a card shows for a title in the JSON form (a pushed feed's): its title, else its
     * sender's name, as a feed from the server's answers reads.
     */
    public static String processFeedTitle(String titleJSON) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(titleJSON);
            String title = json.optString("title", "");
            // e.g. {"title":"","from_name":"Ann"} gives "Ann"; text that is not JSON comes back
            // unchanged.
            return title.trim().isEmpty() ? json.optString("from_name", "") : title;
        } catch (org.json.JSONException e) {
            return titleJSON;
        }
    }

    /** "Ann, Bob and 3 others" for a quiz or survey audience. */
    public static String getUsersText(String feedId, String remainingCount, ArrayList<String> names, ArrayList<String> ids,
                                      Context context) {
        StringBuilder sb = new StringBuilder();
        if (names != null) {
            // Blank names are skipped; names Ann and Bob with count "3" give "Ann, Bob and 3
            // others" in the localized words, and a count of 0 or non-numeric adds nothing.
            for (String name : names) {
                if (name == null || name.trim().isEmpty())
                    continue;
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(name.trim());
            }
        }
        int remaining = 0;
        try {
            remaining = Integer.parseInt(remainingCount == null ? "0" : remainingCount.trim());
        } catch (NumberFormatException e) {
            remaining = 0;
        }
        if (remaining > 0 && context != null)
            sb.append(" ").append(context.getString(R.string.str_and)).append(" ").append(remaining).append(" ")
                    .append(context.getString(R.string.others));
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Files, storage and document permissions
    // ------------------------------------------------------------------------------------------

    /** Where the company keeps files: "Box" or the server itself. */
    public static String getStorageLocation(Context context) {
        // The static first, then the value handleConfigurationSettings stored.
        if (Engage.storageLocation != null && !Engage.storageLocation.isEmpty())
            return Engage.storageLocation;
        if (context == null)
            return "";
        return PulsePreferencesUtility.INSTANCE.get(context).getString("storage_location", "");
    }

    public static boolean isBoxStorageEnabled(Context context) {
        return "Box".equalsIgnoreCase(getStorageLocation(context));
    }

    /** Whether the company lets this device show images and files. */
    public static boolean canShowImage(Context context) {
        if (context == null)
            return true;
        // Images show by default, including without a context or before the switch is stored.
        return PulsePreferencesUtility.INSTANCE.get(context).getBoolean("can_view_images", true);
    }

    // Document roles: owners and editors change files; viewers only read them.

    private static boolean isRole(String role, String... roles) {
        if (role == null)
            return false;
        // Case-insensitive match of the trimmed role against each allowed name; null matches
        // nothing.
        for (String r : roles) {
            if (r.equalsIgnoreCase(role.trim()))
                return true;
        }
        return false;
    }

    public static boolean canDownloadFolderFile(String role) {
        // Everyone may download except the no-download viewer, a null role included.
        return !isRole(role, "viewer_no_download", Constants.VIEWER_NO_DOWNLOAD);
    }

    public static boolean canShareFileFolder(String role) {
        return isRole(role, Constants.OWNER, Constants.EDITOR, "owner", "editor", "co_owner");
    }

    public static boolean canShowAccessTrakingFolderFile(String role) {
        return isRole(role, Constants.OWNER, "owner", "co_owner");
    }

    public static boolean canRenameFolderFile(String role, String parentId) {
        return isRole(role, Constants.OWNER, Constants.EDITOR, "owner", "editor", "co_owner");
    }

    public static boolean canMoveDeleteFolderFile(String role, String parentId) {
        return isRole(role, Constants.OWNER, "owner", "co_owner");
    }

    public static boolean canUploadNewVersionOfFile(String role) {
        return isRole(role, Constants.OWNER, Constants.EDITOR, "owner", "editor", "co_owner");
    }

    /** True when the role may create folders. */
    public static boolean canCreateFolder(String role) {
        return isRole(role, Constants.OWNER, Constants.EDITOR, "owner", "editor", "co_owner");
    }

    public static void createDirectory(String path) {
        if (path == null)
            return;
        File dir = new File(path);
        // mkdirs also makes missing parents; a failure is only logged.
        if (!dir.exists() && !dir.mkdirs())
            Log.d(TAG, "createDirectory() : could not create " + path);
    }

    public static void deleteFolder(File folder) {
        if (folder == null || !folder.exists())
            return;
        // Depth-first: children go before their folder; a child that cannot be deleted makes the
        // folder's delete fail too, and both are only logged.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory())
                    deleteFolder(child);
                else if (!child.delete())
                    Log.d(TAG, "deleteFolder() : could not delete " + child);
            }
        }
        if (!folder.delete())
            Log.d(TAG, "deleteFolder() : could not delete " + folder);
    }

    public static Uri getFileProvider(Context context, File file) {
        // The authority comes from str_file_provider_name and must match the provider declared for
        // the app.
        return FileProvider.getUriForFile(context, context.getString(R.string.str_file_provider_name), file);
    }

    public static Bitmap getDrawableFromPath(String path) {
        if (path == null)
            return null;
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return BitmapFactory.decodeFile(file);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        // A BitmapDrawable's own bitmap is returned as is, not copied.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Other drawables are drawn into a new ARGB bitmap at their own size, at least 1x1, since
        // colours and shapes can report -1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        if (drawable == null)
            return null;
        // Only sets the bounds of the same drawable; nothing is copied or resampled.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    // ------------------------------------------------------------------------------------------
    // Camera and recording
    // ------------------------------------------------------------------------------------------

    public static Intent getImageCaptureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            // With a file the camera app writes the photo there through a FileProvider URI, with
            // read and write grants on it.
            Uri uri = getFileProvider(context, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /** Asks the camera app to start with the front camera (profile photos). */
    public static void openIntentCamerainFrontMode(Intent intent) {
        // Camera apps differ in which of these extras they read; one that reads none opens its
        // default camera.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
    }

    /**
     * The index of the first front camera, or -1 when there is none.
     */
    public static int findFrontFacingCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        return -1;
    }

    /** Turns the preview to match the screen; returns the rotation applied. */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        int result;
        // A front camera's result is mirrored: one mounted at 270 with the screen at 0 gives (270
        // + 0) % 360 = 270, then (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // e.g. a back camera mounted at 90 with the screen turned 90 gives (90 - 90 + 360) %
            // 360 = 0.
            result = (info.orientation - degrees + 360) % 360;
        }
        if (camera != null)
            camera.setDisplayOrientation(result);
        return result;
    }

    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty())
            return null;
        // Ratios are long side over short side, so orientation does not matter.
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            // A ratio mismatch weighs 1000 per unit against the short-side pixel difference: for a
            // 1080x1920 view, 1920x1080 scores 0 and 1280x720 scores 360, so the first wins.
            double diff = Math.abs(ratio - targetRatio) * 1000 + Math.abs(Math.min(size.width, size.height) - Math.min(width, height));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /** Sets up a voice recording into the file: microphone, AAC in MPEG-4. */
    public static void setAudioRecording(File file, MediaRecorder recorder) {
        // MediaRecorder needs this order: source, then format, then encoder, then output file;
        // prepare and start are left to the caller.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
    }

    // ------------------------------------------------------------------------------------------
    // Opening links, mail and messages
    // ------------------------------------------------------------------------------------------

    public static void openGIFView(Context context, String url) {
        if (context == null || url == null)
            return;
        Intent intent = new Intent(context, com.ms.engage.ui.ImagePageViewerActivity.class);
        intent.putExtra("name", "");
        intent.putExtra("image_url", url);
        intent.putExtra("fromChat", true);
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchRequestInBrowser(Context context, String url) {
        if (context == null || url == null || url.trim().isEmpty())
            return;
        // The URL is trimmed before parsing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can open the link the exception is caught and a toast shows instead.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showHeaderToast(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT);
        }
    }

    public static void launchEmailComposer(Context context, String body) {
        // "mailto:" with no address lets the user fill in the recipient; only mail apps answer it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showHeaderToast(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT);
        }
    }

    public static void sendSMS(String number, Context context, String body) {
        // A null number opens the message app with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", body);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showHeaderToast(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens a mail to the company's support address with what support needs to know about this
     * install.
     */
    public static void sendFeedback(Context context, String email, String server, String role, String channel) {
        String subject = getApplicationName(context) + " " + getAppVersion(context);
        // The body begins with blank lines for the user's own text, then the details block.
        String body = "\n\n\n----\nUser: " + email + "\nServer: " + server + "\nRole: " + role + "\nChannel: " + channel
                + "\nApp version: " + getAppVersion(context) + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The support address is set only when the domain gave one; otherwise the user types it.
        if (ConfigurationCache.domainSupportEmail != null && !ConfigurationCache.domainSupportEmail.isEmpty())
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfigurationCache.domainSupportEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showHeaderToast(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Links in text
    // ------------------------------------------------------------------------------------------

    public static Spanned linkifyHtml(String html, int mask) {
        // The HTML is turned into styled text by KUtility first, then the plain-text links are
        // added; null counts as empty.
        return linkifyHtml(KUtility.INSTANCE.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_COMPACT), mask);
    }

    public static Spanned linkifyHtml(CharSequence text, int mask) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Linkify adds URLSpans for the mask's kinds to a copy of the text.
        Linkify.addLinks(spannable, mask);
        return spannable;
    }

    public static boolean linkifyTextView(TextView textView, Context context, boolean linkPhones, boolean linkMentions) {
        return linkifyTextView(textView, context, linkPhones, linkMentions, false, false);
    }

    public static boolean linkifyTextView(TextView textView, Context context, boolean linkPhones, boolean linkMentions,
                                          boolean linkHashTags) {
        return linkifyTextView(textView, context, linkPhones, linkMentions, linkHashTags, false);
    }

    /**
     * Makes the web and mail links (and phone numbers, #tags and known @mentions when asked) of a
     * text view clickable; returns whether any link was found.
     */
    public static boolean linkifyTextView(TextView textView, Context context, boolean linkPhones, boolean linkMentions,
                                          boolean linkHashTags, boolean keepExistingLinks) {
        if (textView == null)
            return false;
        // Web and mail links always; phone numbers only on request.
        int mask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;
        if (linkPhones)
            mask |= Linkify.PHONE_NUMBERS;
        Spanned current = textView.getText() instanceof Spanned ? (Spanned) textView.getText() : null;
        // With keepExistingLinks the URLSpans already in the text and their ranges are saved
        // before Linkify.addLinks, which replaces the view's URL spans.
        android.text.style.URLSpan[] links = keepExistingLinks && current != null
                ? current.getSpans(0, current.length(), android.text.style.URLSpan.class) : new android.text.style.URLSpan[0];
        int[] bounds = new int[links.length * 2];
        for (int i = 0; i < links.length; i++) {
            bounds[2 * i] = current.getSpanStart(links[i]);
            bounds[2 * i + 1] = current.getSpanEnd(links[i]);
        }
        boolean found = Linkify.addLinks(textView, mask);
        // Saved links go back over anything Linkify made on the same ranges, and count as found.
        if (links.length > 0) {
            restoreLinks(textView, links, bounds);
            found = true;
        }
        if (linkHashTags) {
            // each #tag opens its posts (HashTagsActivity, "tagId": the tag as the text names it)
            SpannableString text = SpannableString.valueOf(textView.getText());
            // \w covers letters, digits and '_' only, so in "#q3_plan," the link covers
            // "#q3_plan".
            Matcher tags = Pattern.compile("#(\\w+)").matcher(text);
            while (tags.find()) {
                final String tag = tags.group(1);
                text.setSpan(new android.text.style.ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (context instanceof BaseActivity)
                            ((BaseActivity) context).isActivityPerformed = true;
                        context.startActivity(new Intent(context, com.ms.engage.ui.hashtag.HashTagsActivity.class)
                                .putExtra("tagId", tag).putExtra("tagName", "#" + tag));
                    }
                }, tags.start(), tags.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
            textView.setText(text);
        }
        if (linkMentions && Cache.userMentionTags != null) {
            // each @mention the app knows (Cache.userMentionTags: the tag and whom it names) opens that profile
            SpannableString text = SpannableString.valueOf(textView.getText());
            Matcher mentions = Pattern.compile("@\\w+").matcher(text);
            while (mentions.find()) {
                // A mention links only when Cache.userMentionTags knows it as a user; "@ann" with
                // no entry stays plain text.
                com.ms.engage.model.UserMentionModel mention = Cache.userMentionTags.get(mentions.group());
                if (mention != null && mention.isUser) {
                    text.setSpan(new android.text.style.URLSpan("mangoapps://profile?id=" + mention.id), mentions.start(), mentions.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    found = true;
                }
            }
            textView.setText(text);
        }
        textView.setLinksClickable(true);
        // LinkMovementMethod is what makes the spans answer taps.
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        return found;
    }

    private static void restoreLinks(TextView textView, android.text.style.URLSpan[] links, int[] bounds) {
        SpannableString text = SpannableString.valueOf(textView.getText());
        // For each saved link, every URLSpan overlapping its range is removed and the saved span
        // goes back on its old start and end.
        for (int i = 0; i < links.length; i++) {
            int start = bounds[2 * i];
            int end = bounds[2 * i + 1];
            for (android.text.style.URLSpan added : text.getSpans(start, end, android.text.style.URLSpan.class)) {
                if (text.getSpanStart(added) < end && text.getSpanEnd(added) > start)
                    text.removeSpan(added);
            }
            text.setSpan(links[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }

    public static void linkifyMentionWithHashTags(TextView textView, Context context, boolean linkMentions, boolean linkHashTags) {
        // Phone numbers off, existing links kept.
        linkifyTextView(textView, context, false, linkMentions, linkHashTags, true);
    }

    /** Shows a popup centred horizontally on the anchor view, inside the screen. */
    public static void showPopupAtLocation(Context context, PopupWindow popupWindow, View contentView, View anchor,
                                           int screenWidth, int screenHeight) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // Centred on the anchor and kept inside the screen width: anchor at x 100 and 50 wide with
        // a 200-wide popup gives x 100 + 25 - 100 = 25.
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        x = Math.max(0, Math.min(x, screenWidth - width));
        // Above the anchor, or below it when there is no room above; then kept within the screen
        // height.
        int y = location[1] - height;
        if (y < 0)
            y = location[1] + anchor.getHeight();
        y = Math.min(y, Math.max(0, screenHeight - height));
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    // ------------------------------------------------------------------------------------------
    // Language, theme and translation
    // ------------------------------------------------------------------------------------------

    /** The language the user picked in the settings ("nl", "zh-TW", ...), else the device's. */
    public static String getSupportedLocale(Context context) {
        String code = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale", "");
        // An empty setting uses the device language only, without a region, e.g. "en".
        if (code.isEmpty())
            code = Locale.getDefault().getLanguage();
        return code;
    }

    public static void setApplicationLocale(Context context) {
        if (context == null)
            return;
        String code = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale", "");
        if (code.isEmpty())
            return;
        // The code splits at '-' or '_' into language and region: "zh-TW" gives Locale("zh",
        // "TW"); an empty setting changes nothing.
        String[] parts = code.split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // The default locale changes for the whole process, and the resources' configuration is
        // updated in place.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void setTheme(Activity activity) {
        activity.setTheme(R.style.AppThemeNoTitle);
    }

    /** Credentials for the translation service, as the configuration handed them out. */
    public static BasicAWSCredentials getTranslationInfo(Context context) {
        // Both keys come from the settings preferences handleConfigurationSettings writes; missing
        // ones give empty strings.
        SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(context);
        return new BasicAWSCredentials(settings.getString("translation_access_key", ""),
                settings.getString("translation_secret_key", ""));
    }

    /**
     * The language of a text from the script it is written in; "auto" (let the translation
     * service decide) for Latin script and mixed text.
     */
    public static String identifyLanguageUsingFirebase(String text) {
        if (text == null || text.trim().isEmpty())
            return "auto";
        // Code points are walked so chars outside the basic plane count once.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            // The first char from a listed script decides; Latin letters, digits and punctuation
            // are skipped. E.g. "OK 你好" gives "zh", and Japanese text whose first listed char is a
            // Han char also gives "zh".
            switch (script) {
                case HAN:
                    return "zh";
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HANGUL:
                    return "ko";
                case CYRILLIC:
                    return "ru";
                case ARABIC:
                    return "ar";
                case HEBREW:
                    return "he";
                case DEVANAGARI:
                    return "hi";
                case GREEK:
                    return "el";
                case THAI:
                    return "th";
                default:
                    break;
            }
        }
        return "auto";
    }

    // ------------------------------------------------------------------------------------------
    // Wikis and teams in the caches
    // ------------------------------------------------------------------------------------------

    /** Puts the root entries of the wiki lists (all, recent, mine, pinned, drafts) in the cache. */
    public static void restoreRootWiki(Context context) {
        Cache.allWikis = rootWiki(Constants.ALL_WIKIS_ID, ConfigurationCache.WikiPluralName);
        Cache.recentWikis = rootWiki(Constants.RECENT_WIKI_ID, ConfigurationCache.WikiPluralName);
        Cache.myWikis = rootWiki(Constants.MY_WIKIS_ID, ConfigurationCache.WikiPluralName);
        Cache.pinnedWikis = rootWiki(Constants.PINNED_WIKI_ID, ConfigurationCache.WikiPluralName);
        Cache.draftWikis = rootWiki(Constants.DRAFT_WIKIS_ID, ConfigurationCache.WikiPluralName);
    }

    private static Post rootWiki(String id, String name) {
        // A root already in masterPostList is reused with its loaded posts; the plural name
        // applies only to a new root.
        Object existing = Cache.masterPostList.get(id);
        if (existing instanceof Post)
            return (Post) existing;
        Post root = new Post(id, name);
        Cache.masterPostList.put(id, root);
        return root;
    }

    /** The wiki lists load again from the server next time they show. */
    public static void markWikiAsDarty() {
        // Clears the five parse flags; nothing is deleted.
        Cache.isRecentWikiParse = false;
        Cache.isPinnedWikiParse = false;
        Cache.isDraftWikiParse = false;
        Cache.isMyWikiParse = false;
        Cache.isAllWikiParse = false;
    }

    public static void addWikiToPinnedList(Post wiki) {
        if (wiki == null)
            return;
        // restoreRootWiki is passed null because it does not read its context.
        if (Cache.pinnedWikis == null)
            restoreRootWiki(null);
        // A wiki not yet pinned goes to the top; contains uses Post.equals.
        if (!Cache.pinnedWikis.posts.contains(wiki))
            Cache.pinnedWikis.posts.add(0, wiki);
    }

    public static void removeWikiFromPinnedList(Post wiki) {
        if (wiki == null || Cache.pinnedWikis == null)
            return;
        Cache.pinnedWikis.posts.remove(wiki);
    }

    /** Drops what a team screen loaded, when it closes. */
    public static void cleanProjectData(Project project) {
        if (project != null)
            project.isFeedsRequestSent = false;
        // These team caches are shared by all team screens, so they are cleared whatever project
        // is passed.
        Cache.masterPostListProject.clear();
        Cache.projectMediaGalleryItems.clear();
        Cache.tempProjectID = null;
    }

    // ------------------------------------------------------------------------------------------
    // Memory, screens and app lock
    // ------------------------------------------------------------------------------------------

    /** Frees what can be loaded again: cached bitmaps and images waiting to be drawn. */
    public static void handleLowMemory() {
        // Bitmaps are recycled before the map is cleared; after this no cached bitmap may be drawn
        // again.
        for (Bitmap bitmap : Cache.bitmapCache.values()) {
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
        Cache.bitmapCache.clear();
        com.ms.engage.profileImageDownloader.ImageProcessor.imageCache.clear();
        // System.gc only asks the runtime to collect.
        System.gc();
    }

    public static void showLowMemDialog(Context context) {
        // The last main screen is preferred for the toast; handleLowMemory runs before the message
        // shows.
        Context target = BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null
                ? BaseActivity.baseIntsance.get() : context;
        if (target == null)
            return;
        handleLowMemory();
        showHeaderToast(target, target.getString(R.string.error_txt), Toast.LENGTH_LONG);
    }

    /**
     * A settings screen started after the process was restarted has no main screen under it; it
     * closes and true is returned.
     */
    public static boolean checkBaseActivityInstanceLife(Activity activity) {
        if (BaseActivity.baseIntsance == null || BaseActivity.baseIntsance.get() == null) {
            if (activity != null)
                activity.finish();
            return true;
        }
        return false;
    }

    /**
     * When the company requires an app passcode and none is set yet, the screen to set one opens
     * (it cannot be skipped).
     */
    public static void showSetPasscodeScreen(Context context) {
        if (context == null)
            return;
        // Both must hold: the company requires a PIN, and none is stored in the settings.
        boolean pinRequired = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("pin_required", false);
        String passcode = SettingPreferencesUtility.INSTANCE.get(context).getString("passcode_lock_string", "");
        if (!pinRequired || !passcode.isEmpty())
            return;
        Intent intent = new Intent(context, SetPasscodeScreen.class);
        intent.putExtra("extraInfo", 0);
        if (context instanceof BaseActivity)
            ((BaseActivity) context).isActivityPerformed = true;
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setIsPasscodeScreenShown(boolean shown, Context context) {
        // The flag is kept both in Cache and in PULSE_PREF.
        Cache.isPasscodeScreenShown = shown;
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("isPasscodeScreenShown", shown).commit();
    }

    public static void updateLocalPinCodeFlag(boolean enabled, Context context) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("ENTER_PIN_SHOWN", enabled).commit();
    }

    public static void setTouchIDShown(boolean shown, Context context) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("touch_id_shown", shown).commit();
    }

    public static boolean getTouchIDValue(Context context) {
        return SettingPreferencesUtility.INSTANCE.get(context).getBoolean("isTouchIDSet", false);
    }

    /** Records whether the device has a fingerprint reader (EngageApp.hasFingerPrintHardwareSupport). */
    public static void hasFingerPrintHardwareSupport(Context context) {
        boolean detected = false;
        try {
            detected = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).isHardwareDetected();
        } catch (Exception e) {
            Log.d(TAG, "hasFingerPrintHardwareSupport() : " + e);
        }
        // 1 or 0; a check that throws counts as no hardware.
        EngageApp.hasFingerPrintHardwareSupport = detected ? 1 : 0;
    }

    /** Fingerprint unlock can be used: the permission is granted and a finger is enrolled. */
    public static boolean checkForTouchIDPermission(Context context) {
        if (context == null)
            return false;
        // USE_FINGERPRINT is granted at install, so in practice this checks hardware and
        // enrolment.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return false;
        androidx.core.hardware.fingerprint.FingerprintManagerCompat manager =
                androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    // ------------------------------------------------------------------------------------------
    // Contacts
    // ------------------------------------------------------------------------------------------

    /** The phone's contacts that have an e-mail address, as invitable people. */
    public static ms.imfusion.collection.MModelVector<EngageUser> fetchContactsFromAddressBook(Context context) {
        ms.imfusion.collection.MModelVector<EngageUser> contacts = new ms.imfusion.collection.MModelVector<>();
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return contacts;
        Cursor cursor = null;
        try {
            // One row per e-mail address, sorted by name; the column indexes below follow this
            // projection.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.ADDRESS},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String email = cursor.getString(2);
                    if (email == null || !isValidEmail(email))
                        continue;
                    String name = cursor.getString(1);
                    // The e-mail is also the user's id, and a contact without a name is shown by
                    // its address.
                    EngageUser user = new EngageUser(email, name == null || name.isEmpty() ? email : name);
                    user.emailId = email;
                    user.userType = "Addressbook";
                    // contains keeps an equal user from being added twice; invalid addresses were
                    // skipped above.
                    if (!contacts.contains(user))
                        contacts.add(user);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "fetchContactsFromAddressBook() : " + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contacts;
    }

    public static void clearGContacts(Context context) {
        // The cache list is emptied before the table rows of that type are deleted.
        MAColleaguesCache.googleContactsColleagueList.clear();
        writeDb(context, db -> MAThirdPartyColleaguesTable.deleteColleaguesByType(db, "Google"));
    }

    public static void loadGContactsFromDB(Context context) {
        // The list is emptied first so the load refills it without old entries.
        MAColleaguesCache.googleContactsColleagueList.clear();
        writeDb(context, db -> MAThirdPartyColleaguesTable.loadToCache(db, "Google"));
    }

    public static void clearLinkedinContacts(Context context) {
        MAColleaguesCache.linkedinContactsColleagueList.clear();
        writeDb(context, db -> MAThirdPartyColleaguesTable.deleteColleaguesByType(db, "linkedin"));
    }

    public static void loadLinkedInContactsFromDB(Context context) {
        MAColleaguesCache.linkedinContactsColleagueList.clear();
        writeDb(context, db -> MAThirdPartyColleaguesTable.loadToCache(db, "linkedin"));
    }

    // ------------------------------------------------------------------------------------------
    // Countries and states for the address fields
    // ------------------------------------------------------------------------------------------

    private static LinkedHashMap<String, String> buildCountryMap() {
        TreeMap<String, String> byName = new TreeMap<>();
        // The TreeMap sorts by English name, and the map below is inverted into code to name, so
        // iteration follows names: "AF" before "AL".
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            if (name != null && !name.isEmpty())
                byName.put(name, code);
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Insertion order is kept by the LinkedHashMap, which is what keeps the name order.
        for (Map.Entry<String, String> entry : byName.entrySet())
            map.put(entry.getValue(), entry.getKey());
        return map;
    }

    public static String getCountryName(String code) {
        if (code == null)
            return "";
        // Codes are trimmed and upper-cased; an unknown code is returned as given.
        String name = countryMap.get(code.trim().toUpperCase(Locale.ROOT));
        return name == null ? code : name;
    }

    public static String getCountryKey(String name) {
        if (name == null)
            return "";
        // Linear search by name, ignoring case; an unknown name comes back unchanged.
        for (Map.Entry<String, String> entry : countryMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name.trim()))
                return entry.getKey();
        }
        return name;
    }

    /**
     * Entries are "code:name" joined by '|', the form getStatesByCountryName returns and
     * getStateName splits.
     */
    private static final String US_STATES = "AL:Alabama|AK:Alaska|AZ:Arizona|AR:Arkansas|CA:California|CO:Colorado|"
            + "CT:Connecticut|DE:Delaware|DC:District of Columbia|FL:Florida|GA:Georgia|HI:Hawaii|ID:Idaho|IL:Illinois|"
            + "IN:Indiana|IA:Iowa|KS:Kansas|KY:Kentucky|LA:Louisiana|ME:Maine|MD:Maryland|MA:Massachusetts|MI:Michigan|"
            + "MN:Minnesota|MS:Mississippi|MO:Missouri|MT:Montana|NE:Nebraska|NV:Nevada|NH:New Hampshire|NJ:New Jersey|"
            + "NM:New Mexico|NY:New York|NC:North Carolina|ND:North Dakota|OH:Ohio|OK:Oklahoma|OR:Oregon|PA:Pennsylvania|"
            + "RI:Rhode Island|SC:South Carolina|SD:South Dakota|TN:Tennessee|TX:Texas|UT:Utah|VT:Vermont|VA:Virginia|"
            + "WA:Washington|WV:West Virginia|WI:Wisconsin|WY:Wyoming";

    private static final String CA_PROVINCES = "AB:Alberta|BC:British Columbia|MB:Manitoba|NB:New Brunswick|"
            + "NL:Newfoundland and Labrador|NS:Nova Scotia|NT:Northwest Territories|NU:Nunavut|ON:Ontario|"
            + "PE:Prince Edward Island|QC:Quebec|SK:Saskatchewan|YT:Yukon";

    private static final String AU_STATES = "ACT:Australian Capital Territory|NSW:New South Wales|NT:Northern Territory|"
            + "QLD:Queensland|SA:South Australia|TAS:Tasmania|VIC:Victoria|WA:Western Australia";

    /**
     * The states of a country as "code:name|code:name"; "" for countries whose states are not
     * listed (the address then takes free text).
     */
    public static String getStatesByCountryName(String countryCode) {
        if (countryCode == null)
            return "";
        // Country codes match after trimming and upper-casing.
        switch (countryCode.trim().toUpperCase(Locale.ROOT)) {
            case "US":
                return US_STATES;
            case "CA":
                return CA_PROVINCES;
            case "AU":
                return AU_STATES;
            default:
                return "";
        }
    }

    /** The state's name from its code; "" when the country's states are not listed. */
    public static String getStateName(String stateCode, String countryCode) {
        if (stateCode == null)
            return "";
        String states = getStatesByCountryName(countryCode);
        if (states.isEmpty())
            return "";
        for (String entry : states.split("\\|")) {
            String[] parts = entry.split(":");
            // The state may be given by code or name, case ignored: "ca" with "US" gives
            // "California".
            if (parts.length == 2 && (parts[0].equalsIgnoreCase(stateCode.trim()) || parts[1].equalsIgnoreCase(stateCode.trim())))
                return parts[1];
        }
        return "";
    }

    // ------------------------------------------------------------------------------------------
    // Nested helpers
    // ------------------------------------------------------------------------------------------

    /**
     * PlaybackInfo that also carries the saved state of every player inside one feed's
     * attachment container, keyed by player order.
     */
    public static class ExtraPlaybackInfo extends im.ene.toro.media.PlaybackInfo {

        /**
         * Both create methods read a parcel the same way; the passed class loader is not used.
         */
        public static final android.os.Parcelable.Creator<ExtraPlaybackInfo> CREATOR = new android.os.Parcelable.ClassLoaderCreator<ExtraPlaybackInfo>() {

            @Override
            public ExtraPlaybackInfo createFromParcel(android.os.Parcel source) {
                return new ExtraPlaybackInfo(source);
            }

            @Override
            public ExtraPlaybackInfo createFromParcel(android.os.Parcel source, ClassLoader loader) {
                return new ExtraPlaybackInfo(source);
            }

            @Override
            public ExtraPlaybackInfo[] newArray(int size) {
                return new ExtraPlaybackInfo[size];
            }
        };

        public final SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo;

        /** Reads the parent fields first, in the order writeToParcel writes them. */
        @SuppressWarnings("unchecked")
        protected ExtraPlaybackInfo(android.os.Parcel source) {
            super(source);
            // The nested states are read with PlaybackInfo's class loader, since they are
            // PlaybackInfo objects.
            actualInfo = source.readSparseArray(im.ene.toro.media.PlaybackInfo.class.getClassLoader());
        }

        public ExtraPlaybackInfo(SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo) {
            super();
            this.actualInfo = actualInfo;
        }

        @Override
        public String toString() {
            return "ExtraPlaybackInfo{actualInfo=" + actualInfo + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // A change to this write order must be matched in the Parcel constructor, or the array
            // would be read from the wrong place.
            super.writeToParcel(dest, flags);
            dest.writeSparseArray((SparseArray) actualInfo);
        }
    }

    /**
     * Draws its text over a drawable (a bordered button) with padding, in the given colour; the
     * chat uses it for the join link of a screen share or video call.
     */
    public static class BorderSpan extends ReplacementSpan {

        /**
         * padding is in pixels and applies on the left and right only.
         */
        private final Drawable background;
        private final int padding;
        private final int textColor;

        public BorderSpan(Drawable background, int padding, int textColor) {
            this.background = background;
            this.padding = padding;
            this.textColor = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The span's width is its text width plus padding on both sides: 100 px of text with
            // 12 px padding takes 124 px.
            return (int) (paint.measureText(text, start, end) + 2 * padding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float width = paint.measureText(text, start, end) + 2 * padding;
            if (background != null) {
                // The background covers the span's full width and line height, from top to bottom.
                background.setBounds((int) x, top, (int) (x + width), bottom);
                background.draw(canvas);
            }
            // The paint's colour is saved and put back so text after the span keeps its own
            // colour; the text sits on baseline y, shifted right by the padding.
            int color = paint.getColor();
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setColor(color);
        }
    }
}
