/*
 * Shows GIFs as grid pages of 24 in a ViewPager, in three modes held in gifMode: trending (the
 * shared Cache.gifUrl), search (searchGifUrl) and recent (recentGifUrl). Background tasks fetch
 * JSON over HTTPS, parseSearchResponse and parseGifList turn it into GifUrl items appended to that
 * mode's list, and onPostExecute stores the mode's page count, which PagerAdapter.getCount
 * returns. setData slices the active list for one page and hands it to that page's fragment. Setup
 * in callOnCreate runs once PushService is running, from onCreate or onServiceStartCompleted, and
 * needs _instance set first. showGif and openGalleryPicker swap the grid for a one-page preview
 * and back.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.GifUrl;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the single click listener for the header, paging, close, preview-back and send views;
 * onClick dispatches on the view id.
 */
public class GifListActivity extends EngageBaseActivity implements View.OnClickListener {

    static final String TAG5 = GifListActivity.class.getSimpleName();
    protected final int FLAG_ATTACH_PREVIEW = 1;
    /**
     * Page count for recent mode, returned by getCount while gifMode is CONSTANT_RECENT; it stays
     * at Integer.MAX_VALUE until handleUI computes it from recentGifUrl.
     */
    protected int fragmentRecentCount = Integer.MAX_VALUE;
    ProgressBar progressBar;
    TextView prevButton, nextButton;
    /**
     * Current mode, compared against CONSTANT_TRENDING (0), CONSTANT_SEARCH (1) and
     * CONSTANT_RECENT (2) by getCount, setData, onKeyDown and the recent toggle; it starts in
     * trending.
     */
    protected int gifMode = 0;
    /**
     * Items per grid page: page i shows list indices from i*24 up to, but not including, (i+1)*24.
     */
    protected int CONSTANT_PER_PAGE = 24;
    protected int CONSTANT_RECENT = 2;
    protected int CONSTANT_SEARCH = 1;
    protected int CONSTANT_TRENDING = 0;
    /**
     * While false, onStop asks adapter to redraw; onActivityResult sets it back to false.
     */
    protected boolean isItemClick = false;
    private   ImageView closeButton;
    PagerAdapter pagerAdapter;
    private ViewPager pager;
    protected EditText messangerFilterEdittext;
    /**
     * Search results accumulate here across successive fetches and are cleared only when the
     * filter text becomes empty.
     */
    protected ArrayList<GifUrl> searchGifUrl = new ArrayList<>();
    /**
     * When this list is empty, the recent button starts a RecentGifLoaderThread instead of posting
     * the refresh message.
     */
    public ArrayList<GifUrl> recentGifUrl = new ArrayList<>();
    /**
     * Returned as the captured_list extra by the send action and shared with the preview adapter;
     * a result code of 2012 clears it.
     */
    protected ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
    /**
     * Page count for search mode, set by searchGiphyData once the last page is known and reset to
     * Integer.MAX_VALUE when the filter is cleared.
     */
    protected int fragmentsearchCount = Integer.MAX_VALUE;
    /**
     * Current grid page, used by the next and previous buttons and by setData; it is reset to 0
     * whenever the mode changes.
     */
    protected int fragmentPos;
    private TextView headerNameText;
    /**
     * Grid page saved by showGif and restored by openGalleryPicker, so leaving the preview returns
     * to the same page.
     */
    private int savedFragmentPos = 0;
    protected boolean fromShare = false;
    protected String convId = "";
    /**
     * Set in onCreate before callOnCreate; it serves as the context and click listener throughout
     * setup, so setup must not run before it exists.
     */
    protected WeakReference<GifListActivity> _instance;
    protected int fragmentTrendingCount = Integer.MAX_VALUE;
    /**
     * Each request asks for 48 results, which fills exactly two grid pages of 24.
     */
    int pageLimit = 48;
    /**
     * onCreate appends a content filter to both base URLs; the fetch methods then append the pos
     * and tag parameters to them.
     */
    private String trendingUrl = "https://api.tenor.com/v1/trending?key=YOUR_TENOR_API_KEY&limit=" + pageLimit;
    private String searchUrl = "https://api.tenor.com/v1/search?key=YOUR_TENOR_API_KEY&limit=" + pageLimit;
    /**
     * Position token from the response's next field, stored while the filter has text; when it has
     * no characters, storeRecentModels leaves the pos parameter out.
     */
    public String nextSearchIndex = "";
    /**
     * Sent as arg2 together with what 2 and arg1 -212; handleUI acts only on that exact
     * combination.
     */
    public final int MSG_LIST_REFRESH_RECENT = -10000;
    /**
     * Only the change to empty text is handled here; it returns the screen from search to
     * trending.
     */
    private final TextWatcher filterWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Clearing the filter ends search mode: results, page and page count are reset and
            // trending is restored before a fresh adapter is installed.
            if (s.length() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                searchGifUrl.clear();
                fragmentPos = 0;
                fragmentsearchCount = Integer.MAX_VALUE;
                gifMode = CONSTANT_TRENDING;
                // Installs a new adapter so the pager reads getCount again, now under trending
                // mode.
                canShowPrompts();
                prevButton.setVisibility(View.GONE);
                // Next appears only when trending holds more than one page: with 24 cached items
                // it stays hidden, with 25 it shows.
                if (Cache.gifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }

                // Resets the search position so the next search request carries pos=0.
                nextSearchIndex = "0";
                // Redraws page 0 only when trending items exist and adapter is set; otherwise the
                // empty-list label is shown.
                boolean hasItems = (Cache.gifUrl.size()!=0) & (adapter!=null);
                if (hasItems) {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                    setData(fragmentPos);
                } else {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private SpannableString searchHint;

    public GifListActivity() {
    }

    /**
     * Builds the whole screen; it is called from onCreate when PushService already runs, or from
     * onServiceStartCompleted. Without intent extras the activity closes at once and none of the
     * view setup below runs.
     */
    protected void callOnCreate() {
        setContentView(R.layout.chat_gif_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            convId = extras.getString("convId");
            if (extras.containsKey("fromShare")) {
                fromShare = extras.getBoolean("fromShare");
            }
        } else {
            handleBackKey();
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.gif_progress);
        prevButton = (TextView) findViewById(R.id.btn_previous);
        nextButton = (TextView) findViewById(R.id.btn_next);
        headerNameText = (TextView) findViewById(R.id.header_name_txt);
        closeButton = (ImageView) findViewById(R.id.img_cross);
        pager = (ViewPager) findViewById(R.id.pager);
        // Listeners and theme lookups go through _instance, so onCreate must have assigned it
        // before this point.
        findViewById(R.id.img_recent).setOnClickListener(_instance.get());
        ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.recent_icon);
        prevButton.setOnClickListener(_instance.get());
        nextButton.setOnClickListener(_instance.get());
        closeButton.setOnClickListener(_instance.get());
        headerNameText.setText(R.string.str_gif);
        // The theme color is applied to the send label, the header text and both paging buttons.
        int color = MAThemeUtil.INSTANCE.getThemeColor(_instance.get());
        ((TextView) findViewById(R.id.txt_send)).setTextColor(color);
        headerNameText.setTextColor(color);
        nextButton.setTextColor(color);
        prevButton.setTextColor(color);
        /* Themify Progressbar Color*/
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        /* Themify Next and Previous arrow icons*/
        try {
            // getCompoundDrawables puts null in slots with no drawable; the catch absorbs the
            // resulting exception if the right or left arrow is missing.
            nextButton.getCompoundDrawables()[2].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            prevButton.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ignored) {
        }

        Drawable gifIcon = ContextCompat.getDrawable(_instance.get(), R.drawable.stickers_small_icon);

        if (gifIcon != null) {
            UiUtility.setColorFilter(gifIcon, R.color.theme_color, _instance);
            headerNameText.setCompoundDrawablesWithIntrinsicBounds(gifIcon, null, null, null);
        }
        // When opened for sharing, the send label reads attach instead.
        if (fromShare) {
            ((TextView) findViewById(R.id.txt_send)).setText(R.string.str_attach);
        }

        // The screen starts in list mode: preview hidden, grid and filter shown.
        findViewById(R.id.lyt_preview).setVisibility(View.GONE);
        findViewById(R.id.lyt_list).setVisibility(View.VISIBLE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);

        messangerFilterEdittext = (EditText) findViewById(R.id.filter_edit_text);
        // Cursor and focus stay off until the user touches the field, so the keyboard does not
        // open on entry.
        messangerFilterEdittext.clearFocus();
        messangerFilterEdittext.setCursorVisible(false);
        messangerFilterEdittext.setText("");
        messangerFilterEdittext.setGravity(Gravity.LEFT);
        /* Search hint with a search icon in place of its first character */
        if (searchHint == null) {
            // Built once per instance and released in onDestroy; the leading spaces keep the hint
            // text apart from the icon span placed over the first one.
            searchHint = new SpannableString("   " + messangerFilterEdittext.getHint());
            Drawable searchIcon = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
            // The icon is a square of 1.25 times the text size, so 16 px text gives a 20 px icon.
            int iconSize = (int) (messangerFilterEdittext.getTextSize() * 1.25);
            if (searchIcon != null) {
                searchIcon.setBounds(0, 0, iconSize, iconSize);
                searchHint.setSpan(new ImageSpan(searchIcon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        messangerFilterEdittext.setHint(searchHint);
        messangerFilterEdittext.addTextChangedListener(filterWatcher);
        // A touch turns cursor and focus on; returning false lets the EditText still handle the
        // touch itself.
        messangerFilterEdittext.setOnTouchListener(
                (view, motionEvent) -> {
                            updateFilterCursorVisibility(true);
                            return false;
                        }
        );

        // Editor actions on the filter field are handled by GifSearchEditorListener, which
        // receives this activity.
        messangerFilterEdittext.setOnEditorActionListener(new GifSearchEditorListener(this));
        Utility.setEmojiFilter(messangerFilterEdittext);
        updateFilterCursorVisibility(false);

        // The adapter's getCount reads the page count for the current gifMode; the page change
        // listener also receives this activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new PagerAdapter(0, fragmentManager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new GifPageChangeListener(this));
        // Same rule as in the filter watcher: next shows only when the cache exceeds one page.
        if (Cache.gifUrl.size() > CONSTANT_PER_PAGE) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.header_back_btn) {
            Utility.hideKeyboard(_instance.get());
            handleBackKey();

        } else if (view.getId() == R.id.action_cancel) {
            handleBackKey();
        } else if (id == R.id.img_recent) {
            findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);

            // The recent button toggles. Leaving recent mode restores the GIF header and clears
            // the filter, whose watcher then switches to trending; entering it hides the filter
            // and shows the recent header.
            if (gifMode == CONSTANT_RECENT) {
                findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.recent_icon);
                Drawable gifIcon = ContextCompat.getDrawable(_instance.get(), R.drawable.stickers_small_icon);
                if (gifIcon != null) {
                    UiUtility.setColorFilter(gifIcon, R.color.theme_color, _instance);
                    headerNameText.setCompoundDrawablesWithIntrinsicBounds(gifIcon, null, null, null);
                }
                headerNameText.setText(getString(R.string.str_gif));
                // setText fires afterTextChanged with empty text even if the field was already
                // empty, which resets to trending.
                messangerFilterEdittext.setText("");
            } else {
                findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.stickers_icon);
                Drawable recentIcon = ContextCompat.getDrawable(_instance.get(), R.drawable.recent_small_icon);

                if (recentIcon != null) {
                    UiUtility.setColorFilter(recentIcon, R.color.theme_color, _instance);
                    headerNameText.setCompoundDrawablesWithIntrinsicBounds(recentIcon, null, null, null);
                }
                headerNameText.setText(getString(R.string.str_recent_stickers));
                // With no recent items a loader thread is started; otherwise the refresh message
                // goes through mHandler so handleUI recomputes pages and sets recent mode. Until
                // then gifMode is unchanged.
                if (recentGifUrl.size() == 0) {
                    new RecentGifLoaderThread(this).start();
                } else {
                    Message message = mHandler.obtainMessage(2, -212, MSG_LIST_REFRESH_RECENT);
                    mHandler.sendMessage(message);
                }
            }

        } else if (view.getId() == R.id.btn_next) {
            // No bounds check here; ViewPager clamps the requested index to its adapter's range.
            pager.setCurrentItem(fragmentPos + 1);

        } else if (view.getId() == R.id.btn_previous) {
            pager.setCurrentItem(fragmentPos - 1);

        } else if (view.getId() == R.id.img_cross) {
            handleBackKey();

        } else if (view.getId() == R.id.img_back) {
            // Leaves the preview and returns to the grid.
            openGalleryPicker();

        } else if (view.getId() == R.id.txt_send) {
            // Send does nothing while capturedList is empty; otherwise it returns the list as
            // RESULT_OK and closes.
            if (capturedList.size() > 0) {
                isActivityPerformed = true;
                Intent intent = new Intent();
                intent.putExtra("captured_list", capturedList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                UiUtility.endActivityTransitionToBottom(_instance.get());
            }
        }

    }

    /**
     * Switches to preview: saves the page, hides grid, bottom bar and filter, and replaces the
     * pager adapter with the one-page preview adapter. The back and send listeners attached here
     * are removed again by openGalleryPicker.
     */
    public void showGif() {
        savedFragmentPos = fragmentPos;
        findViewById(R.id.lyt_preview).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_list).setVisibility(View.GONE);
        findViewById(R.id.lyt_bottom).setVisibility(View.GONE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager(), capturedList);
        pager.setAdapter(adapter);
        findViewById(R.id.img_back).setOnClickListener(_instance.get());
        findViewById(R.id.txt_send).setOnClickListener(_instance.get());

    }

    /**
     * Reads the results array. Each non-null object becomes one GifUrl, taking smallUrl from
     * media[].nanogif.url and originalUrl from media[].gif.url; every other field is skipped. On
     * an exception the items read so far are returned.
     */
    private ArrayList<GifUrl> parseGifList(JsonReader jsonReader) {

        String key;
        ArrayList<GifUrl> result = new ArrayList<>();
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.beginObject();
                    GifUrl gifUrl = new GifUrl();
                    while (jsonReader.hasNext()) {
                        if (jsonReader.peek() != JsonToken.NULL) {
                            key = jsonReader.nextName();
                            // Only the media array is read; every other field of a result object
                            // is skipped whole.
                            if (key.equalsIgnoreCase("media")) {
                                String mediaKey;
                                jsonReader.beginArray();
                                while (jsonReader.hasNext()) {
                                    if (jsonReader.peek() != JsonToken.NULL) {
                                        jsonReader.beginObject();
                                        while (jsonReader.hasNext()) {
                                            if (jsonReader.peek() != JsonToken.NULL) {
                                                mediaKey = jsonReader.nextName();
                                                // Later matches overwrite earlier ones, so with
                                                // several media objects the last nanogif and gif url
                                                // are kept.
                                                if (mediaKey.equalsIgnoreCase("nanogif")) {
                                                    if (jsonReader.peek() != JsonToken.NULL) {
                                                        jsonReader.beginObject();
                                                        while (jsonReader.hasNext()) {
                                                            if (jsonReader.peek() != JsonToken.NULL) {
                                                                key = jsonReader.nextName();
                                                                if (key.equalsIgnoreCase("url")) {
                                                                    gifUrl.smallUrl = jsonReader.nextString();
                                                                } else
                                                                    jsonReader.skipValue();
                                                            } else
                                                                jsonReader.skipValue();
                                                        }
                                                        jsonReader.endObject();
                                                    } else
                                                        jsonReader.skipValue();
                                                } else if (mediaKey.equalsIgnoreCase("gif")) {
                                                    if (jsonReader.peek() != JsonToken.NULL) {
                                                        jsonReader.beginObject();
                                                        while (jsonReader.hasNext()) {
                                                            if (jsonReader.peek() != JsonToken.NULL) {
                                                                key = jsonReader.nextName();
                                                                if (key.equalsIgnoreCase("url")) {
                                                                    gifUrl.originalUrl = jsonReader.nextString();
                                                                } else
                                                                    jsonReader.skipValue();
                                                            } else
                                                                jsonReader.skipValue();
                                                        }
                                                        jsonReader.endObject();
                                                    } else
                                                        jsonReader.skipValue();
                                                } else
                                                    jsonReader.skipValue();
                                            } else {
                                                jsonReader.skipValue();
                                            }
                                        }
                                        jsonReader.endObject();
                                    } else {
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endArray();
                            } else {
                                jsonReader.skipValue();
                            }
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    // Every non-null result object yields an entry, even one with no media,
                    // leaving both URLs unset.
                    result.add(gifUrl);
                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the top-level object: results go to parseGifList, and next goes to Cache.nextIndex
     * while the filter is empty or to nextSearchIndex otherwise. A null reader from a failed fetch
     * makes the JsonReader constructor throw, so null comes back; null is also returned when no
     * results key appears.
     */
    private ArrayList<GifUrl> parseSearchResponse(Reader reader) {

        String nameKey;
        ArrayList<GifUrl> arrayList = null;
        try {

            JsonReader jsonReader = new JsonReader(reader);
            JsonToken jsonToken = jsonReader.peek();
            // Only an object at the top level is parsed; any other document returns null.
            if (jsonToken != JsonToken.END_DOCUMENT && jsonToken == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() != JsonToken.NULL) {
                        nameKey = "";
                        if (jsonReader.peek() == JsonToken.NAME) {
                            nameKey = jsonReader.nextName();
                        }
                        if (nameKey.equalsIgnoreCase("results")) {
                            arrayList = parseGifList(jsonReader);
                        } else if (nameKey.equalsIgnoreCase("next")) {
                            // The choice follows the filter text at parse time on the background
                            // thread, not which request was sent.
                            if (messangerFilterEdittext.getText().length() == 0)
                                Cache.nextIndex = jsonReader.nextString();
                            else
                                nextSearchIndex = jsonReader.nextString();

                        } else {
                            jsonReader.skipValue();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arrayList;
    }

    /**
     * Builds the search request from the trimmed filter text, URL-encoded as UTF-8, so "cat dance"
     * becomes tag=cat+dance. It returns a UTF-8 reader on the response body, or null if anything
     * throws.
     */
    private BufferedReader storeRecentModels() {
        try {
            HttpsURLConnection httpsURLConnection;

            String query = URLEncoder.encode(messangerFilterEdittext.getText().toString().trim(), "UTF-8");


            // Without a stored position the request starts at the first result; otherwise pos
            // continues from the previous response.
            if (nextSearchIndex.length() == 0) {
                URL url = new URL(searchUrl + "&tag=" + query);
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
            } else {
                URL url = new URL(searchUrl + "&pos=" + nextSearchIndex + "&tag=" + query);
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
            }
            httpsURLConnection.connect();


            InputStream inputStream = httpsURLConnection.getInputStream();
            return new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fetches the trending page at position Cache.nextIndex through OkHttp and returns a reader on
     * the body using the platform's default charset, or null if the call throws.
     */
    private BufferedReader launchCameraCapture() {
        try {
            OkHttpClient client = new OkHttpClient();


            String url = trendingUrl + "&pos=" + Cache.nextIndex;
            Log.d(TAG5, "getTrending: pos=" + Cache.nextIndex);

            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            return new BufferedReader(new InputStreamReader(response.body().byteStream()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the two base-activity flags before finishing, then plays the slide-to-bottom exit
     * transition.
     */
    private void handleBackKey() {
        isOverridePendingTransition = true;
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    /**
     * Installs a brand-new PagerAdapter. Because getCount depends on gifMode, this is how a mode
     * change reaches the pager, and setAdapter returns the pager to page 0.
     */
    final void canShowPrompts() {
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(0, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Returns from preview to grid: restores visibility, drops the preview listeners, reinstalls
     * the grid adapter, refills page fragmentPos if adapter is set and jumps to the page saved by
     * showGif.
     */
    private void openGalleryPicker() {
        findViewById(R.id.lyt_preview).setVisibility(View.GONE);
        findViewById(R.id.lyt_list).setVisibility(View.VISIBLE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(null);
        findViewById(R.id.txt_send).setOnClickListener(null);
        canShowPrompts();
        if (adapter != null)
            setData(fragmentPos);
        pager.setCurrentItem(savedFragmentPos);
    }

    protected void callOnStart() {
        // Loads the next trending page from Cache.nextIndex.
        getTrendingData();
    }

    protected void getTrendingData() {
        // Each call creates a new task, since an AsyncTask instance runs only once; execute runs
        // tasks one after another.
        new TrendingGifTask().execute();
    }

    /*
     * 	Updates the UI once the recent GIF list is ready
     */
    @Override
    public void handleUI(Message message) {
        // Recomputes the recent page count as a ceiling of size/24: 50 items give 2 full pages
        // plus 1 partial, so 3; 48 give exactly 2; 0 gives 0 and the empty label shows.
        if (message.what == 2 && message.arg1 == -212
                && message.arg2 == MSG_LIST_REFRESH_RECENT) {
            prevButton.setVisibility(View.GONE);

            if (recentGifUrl.size() > CONSTANT_PER_PAGE) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);

            }
            fragmentRecentCount = recentGifUrl.size() / CONSTANT_PER_PAGE;
            if (recentGifUrl.size() % CONSTANT_PER_PAGE != 0
                    && recentGifUrl.size() % CONSTANT_PER_PAGE <= CONSTANT_PER_PAGE - 1) {
                fragmentRecentCount = fragmentRecentCount + 1;
            }
            // gifMode is set before canShowPrompts so the new adapter reads fragmentRecentCount,
            // and the pager starts again at page 0.
            gifMode = CONSTANT_RECENT;
            fragmentPos = 0;
            canShowPrompts();
            if (recentGifUrl.size() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            }

        }
    }

    public void hideProgressDialog() {
        // Undoes showProgressDialog: touches reach the window again and the spinner hides.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK forwards the child activity's result unchanged and closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            isActivityPerformed = true;
            isItemClick = false;
            setResult(resultCode, data);
            finish();
            UiUtility.endActivityTransitionToBottom(_instance.get());
        }
        // Result code 2012 keeps the screen open and clears capturedList.
        if (resultCode == 2012) {
            isItemClick = false;
            capturedList.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and before any content view is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG5, "onCreate() : START ");
        // Must precede callOnCreate, which uses _instance for every listener and context.
        _instance = new WeakReference<>(this);
        // Every request gets contentfilter=high appended to its base URL.
        if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
            trendingUrl = trendingUrl + "&contentfilter=high";
            searchUrl = searchUrl + "&contentfilter=high";
        } else {
            trendingUrl = trendingUrl + "&contentfilter=high";
            searchUrl = searchUrl + "&contentfilter=high";
        }
        // If the service is not running yet, setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d(TAG5, "onCreate()  : END ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG5, "onDestroy() :: BEGIN ");
        // Releases the hint span, which holds the search icon drawable.
        searchHint = null;
        super.onDestroy();
        Log.d(TAG5, "onDestroy() :: END ");
    }

    /*
     * Handle Back key using this callback
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down event returns false without reaching super. Back in the grid clears the
        // search if one is active, which returns to trending through the watcher, or else closes;
        // back in preview returns to the grid. Other actions go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (findViewById(R.id.lyt_preview).getVisibility() == View.GONE) {
                        if (gifMode == CONSTANT_SEARCH) {
                            messangerFilterEdittext.setText("");
                        } else
                            handleBackKey();
                    } else {
                        openGalleryPicker();
                    }
                    break;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkConnected() {
        // Only logs around the base handling of a restored connection.
        Log.d(TAG5, "onNetworkConnected() : START ");
        super.onNetworkConnected();
        Log.d(TAG5, "onNetworkConnected() : END ");
    }

    @Override
    public void onNetworkDisconnected() {
        // Only logs around the base handling of a lost connection.
        Log.d(TAG5, "onNetworkDisconnected() : START ");
        super.onNetworkDisconnected();
        Log.d(TAG5, "onNetworkDisconnected() : END ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen; the item still goes on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG5, "onResume() : START ");
        super.onResume();

        Log.d(TAG5, "onResume()  : END ");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG5, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        if (Cache.gifUrl.size() == 0)
            callOnStart();
        Log.d(TAG5, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        Log.d(TAG5, "onStart() :: BEGIN ");
        super.onStart();


        // A fetch here needs the service running, an empty cache and the grid showing; a visible
        // preview suppresses it.
        if (PushService.isRunning) {
            /** Request the GIF list only if the GIF cache is empty */
            boolean shouldLoad = (Cache.gifUrl.size() == 0)
                    && (findViewById(R.id.lyt_preview).getVisibility() == View.GONE);
            if (shouldLoad) {
                callOnStart();
            }
        }
        Log.d(TAG5, "onStart() :: END ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unless an item click is in progress, the adapter is told to redraw when the screen
        // stops.
        if (!isItemClick) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    protected void searchData() {
        // Each call starts a new search task from the current filter text and nextSearchIndex.
        new searchGiphyData().execute();
    }

    /**
     * Slices the active mode's list for page i and passes it to that page's fragment. With 50
     * trending items, page 1 covers indices 24 to 47, page 2 covers 48 and 49, and page 3 gets an
     * empty list. The slice is a subList view backed by the live list.
     */
    protected void setData(int i) {
        List<GifUrl> dataList = new ArrayList<>();

        // A mode whose list is empty falls through every branch and the page receives an empty
        // list.
        if (gifMode == CONSTANT_TRENDING && Cache.gifUrl.size() != 0) {
            int pos = i * CONSTANT_PER_PAGE;
            if (Cache.gifUrl.size() <= pos) {
                dataList = new ArrayList<>();
            } else {
                int listSize = (pos + CONSTANT_PER_PAGE > Cache.gifUrl.size()) ? Cache.gifUrl.size() : pos
                        + CONSTANT_PER_PAGE;
                dataList = Cache.gifUrl.subList(pos, listSize);
            }
        } else if (gifMode == CONSTANT_SEARCH && searchGifUrl.size() != 0) {
            int pos = i * CONSTANT_PER_PAGE;
            if (searchGifUrl.size() <= i * CONSTANT_PER_PAGE) {
                dataList = new ArrayList<>();
            } else {
                int listSize = (pos + CONSTANT_PER_PAGE > searchGifUrl.size()) ? searchGifUrl.size() : pos
                        + CONSTANT_PER_PAGE;
                dataList = searchGifUrl.subList(pos, listSize);
            }

        } else if (gifMode == CONSTANT_RECENT && recentGifUrl.size() != 0) {
            int pos = i * CONSTANT_PER_PAGE;
            if (recentGifUrl.size() > pos) {
                int listSize = (pos + CONSTANT_PER_PAGE > recentGifUrl.size()) ? recentGifUrl.size() : pos
                        + CONSTANT_PER_PAGE;
                dataList = recentGifUrl.subList(pos, listSize);
            }
        }
        // instantiateItem returns the fragment already held for page i, or builds one through
        // getItem.
        GifGridfragment fragment = (GifGridfragment) pagerAdapter.instantiateItem(pager, i);
        fragment.updateAdapter(dataList);

    }

    /*
     * Blocks touches and shows the progress bar while a request is running
     */
    @Override
    public void showProgressDialog() {
        if (UiUtility.isActivityAlive(_instance.get())) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void updateFilterCursorVisibility(boolean flag) {
        if (messangerFilterEdittext != null) {
            messangerFilterEdittext.setCursorVisible(flag);
            messangerFilterEdittext.setFocusable(flag);
            messangerFilterEdittext.setFocusableInTouchMode(flag);
        }
    }

    /**
     * Runs one search fetch off the main thread, with the progress overlay shown from onPreExecute
     * until onPostExecute.
     */
    protected class searchGiphyData extends AsyncTask<Void, Void, ArrayList<GifUrl>> {
        int pageCount = Integer.MAX_VALUE;
        boolean loaded = false;

        @Override
        protected ArrayList<GifUrl> doInBackground(Void... params) {
            // New results are appended to searchGifUrl. A full page of 48 returns before loaded is
            // set, so onPostExecute keeps fragmentsearchCount; a shorter or empty page sets the
            // count to ceil(size/24) and marks loaded.
            ArrayList<GifUrl> arrayList = parseSearchResponse(storeRecentModels());
            loaded = false;
            if (arrayList != null && arrayList.size() != 0) {
                searchGifUrl.addAll(arrayList);

                // A full page means more results may follow
                if (arrayList.size() >= pageLimit) {
                    return arrayList;
                }
                // For 48 earlier results plus 10 new ones, 58/24 = 2 with remainder 10, so
                // pageCount becomes 3.
                pageCount = searchGifUrl.size() / CONSTANT_PER_PAGE;
                if (searchGifUrl.size() % CONSTANT_PER_PAGE != 0
                        && searchGifUrl.size() % CONSTANT_PER_PAGE <= CONSTANT_PER_PAGE - 1) {
                    pageCount = pageCount + 1;
                }

            } else {
                pageCount = searchGifUrl.size() / CONSTANT_PER_PAGE;
                if (searchGifUrl.size() % CONSTANT_PER_PAGE != 0
                        && searchGifUrl.size() % CONSTANT_PER_PAGE <= CONSTANT_PER_PAGE - 1) {
                    pageCount = pageCount + 1;
                }

            }
            loaded = true;
            return arrayList;

        }

        @Override
        protected void onPostExecute(ArrayList<GifUrl> result) {

            super.onPostExecute(result);
            hideProgressDialog();
            // Once the last page is known the pager receives the final count. An empty result
            // shows a no-data toast when online and moves to index fragmentsearchCount, which
            // ViewPager clamps to the last page.
            if (loaded) {
                fragmentsearchCount = pageCount;
                pagerAdapter.notifyDataSetChanged();
                if (result == null || result.size() == 0) {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        MAToast.makeText(getApplicationContext(), R.string.str_no_data_available,
                                Toast.LENGTH_LONG);
                    }
                    pager.setCurrentItem(fragmentsearchCount);
                }
            }
            // Button visibility follows the total result count: next only beyond 24 items,
            // previous hidden on page 0.
            if (searchGifUrl.size() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else {
                setData(fragmentPos);
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                if (fragmentPos == 0) {
                    prevButton.setVisibility(View.GONE);
                }
                if (searchGifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Mirrors the search task for trending, appending to Cache.gifUrl and setting
     * fragmentTrendingCount.
     */
    class TrendingGifTask extends AsyncTask {
        int pageCount = Integer.MAX_VALUE;
        boolean loaded = false;

        @Override
        protected Object doInBackground(Object[] params) {
            loaded = false;
            // The request starts at Cache.nextIndex, and parsing stores the response's next
            // position there while the filter is empty.
            ArrayList<GifUrl> arrayList = parseSearchResponse(launchCameraCapture());
            if (arrayList != null && arrayList.size() != 0) {
                // Cache.gifUrl is a static list outside this activity, so trending items stay
                // available to later visits.
                Cache.gifUrl.addAll(arrayList);
                // A full page means more results may follow
                if (arrayList.size() >= pageLimit) {
                    return arrayList;
                }
                // Same ceiling as search: 96 cached items give exactly 4 pages, 100 give 5.
                pageCount = Cache.gifUrl.size() / CONSTANT_PER_PAGE;
                if (Cache.gifUrl.size() % CONSTANT_PER_PAGE != 0
                        && Cache.gifUrl.size() % CONSTANT_PER_PAGE <= CONSTANT_PER_PAGE - 1) {
                    pageCount = pageCount + 1;
                }

            } else {

                pageCount = Cache.gifUrl.size() / CONSTANT_PER_PAGE;
                if (Cache.gifUrl.size() % CONSTANT_PER_PAGE != 0
                        && Cache.gifUrl.size() % CONSTANT_PER_PAGE <= CONSTANT_PER_PAGE - 1) {
                    pageCount = pageCount + 1;
                }

            }
            loaded = true;
            return arrayList;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The untyped result is cast back to the list produced by doInBackground.
            super.onPostExecute((ArrayList<GifUrl>) result);
            hideProgressDialog();
            // Only reached when a short or empty page ended the trending list; a full page leaves
            // fragmentTrendingCount unchanged.
            if (loaded) {
                fragmentTrendingCount = pageCount;
                pagerAdapter.notifyDataSetChanged();
                if (result == null || ((ArrayList<GifUrl>) result).size() == 0) {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        MAToast.makeText(getApplicationContext(), "No More Data Available", Toast.LENGTH_LONG);
                    }
                    pager.setCurrentItem(fragmentTrendingCount);
                }
            }

            // Button visibility follows the cache size: next only beyond 24 items, previous hidden
            // on page 0.
            if (Cache.gifUrl.size() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);

                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
            } else {
                setData(fragmentPos);
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                if (fragmentPos == 0) {
                    prevButton.setVisibility(View.GONE);
                }
                if (Cache.gifUrl.size() > CONSTANT_PER_PAGE) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Grid adapter whose page count follows gifMode. Only the current page's fragment is resumed,
     * and getItemPosition returning POSITION_NONE makes notifyDataSetChanged rebuild every page.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(int pageIndex, FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            if (gifMode == CONSTANT_SEARCH)
                return fragmentsearchCount;
            else if (gifMode == CONSTANT_RECENT)
                return fragmentRecentCount;
            else
                return fragmentTrendingCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages hold no data when created; setData fills them later through updateAdapter.
            return GifGridfragment.getInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One-page adapter for the preview; it holds the same capturedList reference passed in by
     * showGif.
     */
    public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<CustomGalleryItem> items;

        public PreviewPagerAdapter(FragmentManager fm, ArrayList<CustomGalleryItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // The single preview fragment receives the whole item list.
            return GifPreviewFragment.getInstance(items);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild the preview page.
            return POSITION_NONE;
        }

    }
}
