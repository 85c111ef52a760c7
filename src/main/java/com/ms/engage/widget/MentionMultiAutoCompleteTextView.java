/*
 * Text editor view that turns '@' and '#' triggers into picked mentions and hashtags. As the user
 * types, the text watcher finds the trigger before the caret, loads colleagues and teams or
 * hashtags from the caches into the MentionPickerAdapter, filters them with the typed token and
 * places the dropdown under the caret line. A row tap reaches onClick, which replaces the token
 * with the chosen name and attaches a MentionSpan. syncMentionSpans then keeps each span's text
 * equal to its display string, or removes it, after each edit and each pick. Backspace next to a
 * mention first selects it, and a second backspace shrinks or deletes it through the span's
 * display mode.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;

import androidx.core.content.ContextCompat;

import com.chinalwb.are.AREditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.mentions.MentionSpan;
import com.ms.engage.mentions.Mentionable;
import com.ms.engage.mentions.MentionsEditable;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.ui.MentionModel;
import com.ms.engage.ui.MentionPickerAdapter;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * Acts as its own row click listener (see getClickListener), so the picker adapter can route taps
 * on suggestion rows back to onClick, which performs the insertion.
 */
public class MentionMultiAutoCompleteTextView extends AREditText implements View.OnClickListener {

    /**
     * Chooses how onTextChanged computes the dropdown's vertical offset: true uses the caret
     * line's baseline, false looks at most at the first two lines; changed through setComposeView.
     */
    boolean composeMode = true;
    public LayoutInflater layoutInflater;
    /**
     * mentionTokenizer is the one installed with setTokenizer and is also used by onClick;
     * hashTagTokenizer is used only directly by onClick to find where a '#' token starts.
     */
    private MultiAutoCompleteTextView.Tokenizer mentionTokenizer,hashTagTokenizer;
    private OnClickListener clickListener;
    /**
     * Set to true on every text change the watcher sees outside span syncing; nothing in this
     * class resets it.
     */
    public boolean isDirty = false;
    /**
     * Enables '#' suggestions in onTextChanged; init sets it from Utility.isServerVersion14_2.
     * onClick declares a local of the same name, so this field does not affect insertion.
     */
    public boolean isHashFilter = false;
    /**
     * When false, '@' is ignored and only the '#' path of onTextChanged can open suggestions.
     */
    public boolean isMentionEnable = true;
    /**
     * Extra pixels added to the dropdown offset; the initial 10 is replaced in init by 6dp
     * converted to pixels.
     */
    public int dp_2 = 10;

    public MentionMultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public MentionMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MentionMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The cast holds only because init installs MentionsEditableFactory; if another editable
     * factory were set, this would throw ClassCastException.
     */
    public MentionsEditable getMentionsText() {
        return (MentionsEditable) super.getText();
    }

    /**
     * Called from every constructor, before any text is typed; it installs the factory, tokenizer
     * and watcher that the rest of the class relies on.
     */
    public void init(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Makes each Editable this view creates a MentionsEditable, which beforeTextChanged needs
        // for getMentionSpanEndingAt.
        setEditableFactory(MentionsEditableFactory.getInstance());
        // A threshold of 1 lets the inherited autocomplete show suggestions once a token has a
        // single character.
        setThreshold(1);
        mentionTokenizer = new MentionTokenizer();
        hashTagTokenizer=new HashTagTokenizer();
        // Only the '@' tokenizer is installed; '#' tokens are located by hand in onClick.
        setTokenizer(mentionTokenizer);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setSingleLine(false);

        // The watcher is registered once here; each method that detaches it later re-adds it, so
        // the class expects exactly one registration.
        addTextChangedListener(textWatcher);
        setDropDownBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_shadow_bg));
        // Dropdown width is two thirds of the display width, divided before multiplying: a 720 px
        // screen gives (720/3)*2 = 480 px.
        setDropDownWidth((UiUtility.getDisplayPixelWidth(context)/3)*2);
        dp_2 = UiUtility.dpToPx(context, 6f);

        isHashFilter = Utility.isServerVersion14_2(context);
        // Exposed through getClickListener so suggestion rows can call back into this view's
        // onClick.
        clickListener = this;
    }

    /**
     * Text length seen by the previous onTextChanged; an event with the same length counts as no
     * real typing and clears the suggestion list.
     */
    private int lastTextLength = 0;
    /**
     * Guards the syncing flag and the syncMentionSpans call in afterTextChanged.
     */
    private final Object lock = new Object();

    /** Set while afterTextChanged syncs the spans, so that edit does not re-enter the watcher. */
    private boolean syncing;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Returns early on null and on edits that syncMentionSpans itself makes.
            if (s == null || syncing) return;
            // syncMentionSpans edits the same Editable; the flag, not a detach and reattach (which
            // shifts the field's watcher list while it is being called, so the watcher after this
            // one missed the change), keeps that edit from re-entering this watcher and looping.
            synchronized (lock) {
                // beforeTextChanged and onTextChanged also check syncing, so the sync's own edits
                // neither change selection state nor refilter the list.
                syncing = true;
                // forceSpace false only repairs or removes spans; it never appends a space while
                // the user types.
                syncMentionSpans(s, false);
                syncing = false;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (syncing) return;
            // Delete or update partial mention when a mention followed by a space was deleted
            int caretIndex = getSelectionStart() - 1;
            MentionsEditable editable = getMentionsText();
            MentionSpan mentionSpan = editable.getMentionSpanEndingAt(caretIndex);

            if (mentionSpan == null){
                mentionSpan = editable.getMentionSpanEndingAt(getSelectionStart());
            }
            // check if last character in mention was deleted (space was removed)
            if (count == after + 1 && mentionSpan != null) {
                if (mentionSpan.isSelected()) {

                    Mentionable.MentionDeleteStyle deleteStyle = mentionSpan.getMention().getDeleteStyle();
                    Mentionable.MentionDisplayMode displayMode = mentionSpan.getDisplayMode();

                    Mentionable.MentionDisplayMode newDisplayMode = Mentionable.MentionDisplayMode.NONE;

                    // Only a FULL mention whose delete style is PARTIAL_NAME_DELETE shrinks to
                    // PARTIAL; every other case becomes NONE, which syncMentionSpans deletes
                    // outright.
                    if (deleteStyle == Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE && displayMode == Mentionable.MentionDisplayMode.FULL) {
                        newDisplayMode = Mentionable.MentionDisplayMode.PARTIAL;
                    }
                    mentionSpan.setDisplayMode(newDisplayMode);
                } else {
                    mentionSpan.setSelected(true);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (syncing) return;

            String textValue = s.toString();
            isDirty = true;
            // Completion inserts text through replaceText; skipping that case keeps the insertion
            // from reopening the filter.
            if (!isPerformingCompletion()) {
                if (!TextUtils.isEmpty(textValue)) {
                    if (textValue.length() <= 0) {
                        return;
                    }

                    // A length equal to the previous event's, such as a one-for-one replacement,
                    // does not count as typing: filtering is switched off and the list emptied. A
                    // new length is recorded before the trigger search.
                    if (textValue.length() != lastTextLength) {
                        lastTextLength = textValue.length();
                    } else {
                        if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                            ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                            updateEmptyContactList();
                            return;
                        }
                        return;
                    }

                    int selectionEnd = getSelectionEnd();
                    // The caret is clamped to at least 1 so lastIndexOf starts from a usable
                    // position even when the caret sits at 0.
                    selectionEnd = selectionEnd < 1 ? 1 : selectionEnd;
                    if (selectionEnd >= 1) {
                        String queryString;
                        // The whole text is checked, not just the token: once any '@' exists and
                        // mentions are enabled, the '#' path is never taken, so '@' wins when both
                        // symbols appear.
                        if (!textValue.contains("@") || !isMentionEnable) {
                            if (textValue.contains("#") && isHashFilter) {
                                // lastIndexOf with a fromIndex searches backward from the caret,
                                // so this finds the nearest '#' at or before it; for 'hi #ta' with
                                // caret 6 it gives 3.
                                int indexOfAt = textValue.lastIndexOf("#", selectionEnd);

                                // To deal with # at any position in text.
                                if (indexOfAt == -1) return;
                                // A '#' at index 0 needs no preceding space. With the caret before
                                // the end, the text from '#' to the caret is the query. With the
                                // caret at the end, the whole text is the query if it passes the
                                // space check and has no newline. Either way the colleague list is
                                // loaded and the filter started, then updateHashTagList sets the
                                // hashtag rows.
                                if (indexOfAt == 0) {
                                    if (selectionEnd != lastTextLength) {
                                        updateQuickContactList();
                                        queryString = s.subSequence(indexOfAt, selectionEnd).toString(); // for hash scenario
                                        if (getAdapter() != null) {
                                            // The adapter's contactFilter is used when present;
                                            // otherwise the adapter's getFilter() supplies one.
                                            Filter myFilter = ((MentionPickerAdapter) getAdapter()).contactFilter != null ? ((MentionPickerAdapter) getAdapter()).contactFilter : ((MentionPickerAdapter) getAdapter()).getFilter();
                                            myFilter.filter(queryString);
                                        }
                                        updateHashTagList();
                                        return;
                                    } else {
                                        if (isTokenSpaceCountValid(textValue) && !textValue.contains("\n")) {
                                            updateQuickContactList();
                                            if (getAdapter() != null) {
                                                Filter myFilter = ((MentionPickerAdapter) getAdapter()).contactFilter != null ? ((MentionPickerAdapter) getAdapter()).contactFilter : ((MentionPickerAdapter) getAdapter()).getFilter();
                                                myFilter.filter(textValue);
                                            }
                                            updateHashTagList();
                                            return;
                                        } else {
                                            if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                                                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                                                updateEmptyContactList();
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    // A later '#' counts only at the start of a word, after a
                                    // space or newline; 'a#b' returns without touching the list.
                                    String val = Character.toString(textValue.charAt(indexOfAt - 1));
                                    if (val.equals(" ") || val.equals("\n")) {
                                        queryString = s.subSequence(indexOfAt, selectionEnd).toString();// for hash scenario
                                        // The space rule is checked on the whole text from its
                                        // last '@' or '#', and the newline rule only on the query,
                                        // so '#new tag' with its single space still filters.
                                        if (isTokenSpaceCountValid(textValue) && !queryString.contains("\n")) {
                                            updateHashTagList();
                                            if (getAdapter() != null) {
                                                Filter myFilter = ((MentionPickerAdapter) getAdapter()).contactFilter != null ? ((MentionPickerAdapter) getAdapter()).contactFilter : ((MentionPickerAdapter) getAdapter()).getFilter();
                                                myFilter.filter(queryString);
                                            }

                                            // Position the dropdown below the current line
                                            int offSet;
                                            // In compose mode the offset is the baseline of the
                                            // caret's line, so the dropdown follows the caret down
                                            // a multi-line message.
                                            if (composeMode) {
                                                Layout layout = getLayout();
                                                if (layout != null) {
                                                    int line = layout.getLineForOffset(getSelectionStart());
                                                    offSet = layout.getLineBaseline(line);
                                                } else return;
                                            } else {
                                                Layout layout = getLayout();
                                                if (layout != null) {
                                                    int line = layout.getLineForOffset(getSelectionStart());
                                                    int lineStart = 0;
                                                    if (line > 0) {
                                                        line = 1;
                                                        lineStart = layout.getLineAscent(line);
                                                    }
                                                    offSet = (lineStart + layout.getLineBaseline(line));
                                                    if (line == 0) {
                                                        offSet *= 2;
                                                    }
                                                } else return;
                                            }
                                            // The dropdown is anchored below the view, so
                                            // subtracting the view height moves it back to the
                                            // top. The line offset and dp_2 then place it under
                                            // the text line: height 300, offset 40 and dp_2 18
                                            // give -242.
                                            setDropDownVerticalOffset(offSet - getHeight() + dp_2);
                                        } else {
                                            if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                                                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                                                updateEmptyContactList();
                                                return;
                                            }
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            } else {
                                // No usable trigger: filtering stops and the list empties, so
                                // stale suggestions do not stay open.
                                if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                                    ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                                    updateEmptyContactList();
                                    return;
                                }
                                return;
                            }
                        } else {
                            // Mirrors the '#' path but loads colleagues and teams only, and unlike
                            // the '#' index-0 cases also positions the dropdown.
                            int indexOfAt = textValue.lastIndexOf("@", selectionEnd);

                            // To deal with @ at any position in text.
                            if (indexOfAt == -1) return;
                            if (indexOfAt == 0) {
                                // With '@' at index 0 and the caret before the end, the text from
                                // '@' to the caret is the query. With the caret at the end, the
                                // whole text is the query, subject to isTokenSpaceCountValid and
                                // the no-newline rule.
                                if (selectionEnd != lastTextLength) {
                                    updateQuickContactList();
                                    queryString = s.subSequence(indexOfAt, selectionEnd).toString(); // for mention scenario
                                    if (getAdapter() != null) {
                                        Filter myFilter = ((MentionPickerAdapter) getAdapter()).contactFilter != null ? ((MentionPickerAdapter) getAdapter()).contactFilter : ((MentionPickerAdapter) getAdapter()).getFilter();
                                        myFilter.filter(queryString);
                                    }
                                    // Position the dropdown below the current line
                                    int offSet;
                                    if (composeMode) {
                                        Layout layout = getLayout();
                                        if (layout != null) {
                                            int line = layout.getLineForOffset(getSelectionStart());
                                            offSet = layout.getLineBaseline(line);
                                        } else return;
                                    } else {
                                        Layout layout = getLayout();
                                        if (layout != null) {
                                            int line = layout.getLineForOffset(getSelectionStart());
                                            int lineStart = 0;
                                            if (line > 0) {
                                                line = 1;
                                                lineStart = layout.getLineAscent(line);
                                            }
                                            offSet = (lineStart + layout.getLineBaseline(line));

                                            if (line == 0) {
                                                offSet *= 2;
                                            }
                                        } else return;
                                    }

                                    setDropDownVerticalOffset(offSet - getHeight() + dp_2);
                                } else {
                                    if (isTokenSpaceCountValid(textValue) && !textValue.contains("\n")) {
                                        updateQuickContactList();
                                        if (getAdapter() != null) {
                                            Filter myFilter = ((MentionPickerAdapter) getAdapter()).contactFilter != null ? ((MentionPickerAdapter) getAdapter()).contactFilter : ((MentionPickerAdapter) getAdapter()).getFilter();
                                            myFilter.filter(textValue);
                                        }

                                        // Position the dropdown below the current line
                                        int offSet;
                                        if (composeMode) {
                                            Layout layout = getLayout();
                                            if (layout != null) {
                                                int line = layout.getLineForOffset(getSelectionStart());
                                                offSet = layout.getLineBaseline(line);
                                            } else return;
                                        } else {
                                            Layout layout = getLayout();
                                            if (layout != null) {
                                                int line = layout.getLineForOffset(getSelectionStart());
                                                int lineStart = 0;
                                                if (line > 0) {
                                                    line = 1;
                                                    lineStart = layout.getLineAscent(line);
                                                }
                                                offSet = (lineStart + layout.getLineBaseline(line));
                                                if (line == 0) {
                                                    offSet *= 2;
                                                }
                                            } else return;
                                        }

                                        setDropDownVerticalOffset(offSet - getHeight() + dp_2);
                                    } else {
                                        if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                                            ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                                            updateEmptyContactList();
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // Same word-start rule as for '#': 'mail@x' is ignored.
                                String val = Character.toString(textValue.charAt(indexOfAt - 1));
                                if (val.equals(" ") || val.equals("\n")) {
                                    queryString = s.subSequence(indexOfAt, selectionEnd).toString();// for mention scenario
                                    // 'hi @John Sm' passes: the text from the last '@' holds one
                                    // space and the query has no newline.
                                    if (isTokenSpaceCountValid(textValue) && !queryString.contains("\n")) {
                                        updateQuickContactList();
                                        if (getAdapter() != null) {
                                            Filter myFilter = ((MentionPickerAdapter) getAdapter()).contactFilter != null ? ((MentionPickerAdapter) getAdapter()).contactFilter : ((MentionPickerAdapter) getAdapter()).getFilter();
                                            myFilter.filter(queryString);
                                        }

                                        // Position the dropdown below the current line
                                        int offSet;
                                        if (composeMode) {
                                            Layout layout = getLayout();
                                            if (layout != null) {
                                                int line = layout.getLineForOffset(getSelectionStart());
                                                offSet = layout.getLineBaseline(line);
                                            } else return;
                                        } else {
                                            Layout layout = getLayout();
                                            if (layout != null) {
                                                int line = layout.getLineForOffset(getSelectionStart());
                                                int lineStart = 0;
                                                if (line > 0) {
                                                    line = 1;
                                                    lineStart = layout.getLineAscent(line);
                                                }
                                                offSet = (lineStart + layout.getLineBaseline(line));
                                                if (line == 0) {
                                                    offSet *= 2;
                                                }
                                            } else return;
                                        }
                                        setDropDownVerticalOffset(offSet - getHeight() + dp_2);
                                    } else {
                                        if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                                            ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                                            updateEmptyContactList();
                                            return;
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                    } else {
                        if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                            ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                            updateEmptyContactList();
                            return;
                        }
                    }
                } else {
                    if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                        ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                        updateEmptyContactList();
                        return;
                    }
                }
            }
        }
    };

    @Override
    protected void replaceText(CharSequence text) {
        // An empty completion string is dropped so it cannot erase the typed token; null is still
        // passed to the superclass.
        if (text != null && text.length() == 0) {
                return;
        }
        super.replaceText(text);
    }

    /**
     * A single shared factory; it keeps no per-view state, so one instance serves every view.
     */
    public static class MentionsEditableFactory extends Editable.Factory {
        /**
         * This instance is returned by getInstance and installed by init on each view.
         */
        private static MentionsEditableFactory sharedInstance = new MentionsEditableFactory();

        public static MentionsEditableFactory getInstance() {
            return sharedInstance;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            return new MentionsEditable(source);
        }
    }

    /**
     * Splits text on '#' for onClick; unlike MentionTokenizer it is never installed with
     * setTokenizer.
     */
    public class HashTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks back to the nearest '#' before the cursor and returns the index just after it,
            // or 0 when there is none; 'hi #ta' with cursor 6 returns 4.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != '#') {
                i--;
            }

            while (i < cursor && text.charAt(i) == '#') {
                i++;
            }
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // The token always ends at the cursor; a negative cursor is clamped to 0.
            return cursor < 0 ? 0 : cursor;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == '#') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == '#') {
                return text.subSequence(0, text.length() - 1);
            } else {
                // A space is appended after the completed token. For Spanned input the spans are
                // copied onto the new SpannableString, so mention spans keep their ranges.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }

    /**
     * Installed by init as the view's tokenizer and also used by onClick; it scans exactly as
     * HashTagTokenizer does, but on '@'.
     */
    public class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // For 'hey @jo' with cursor 7, the scan stops at 5, just after the '@'.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }

            while (i < cursor && text.charAt(i) == '@') {
                i++;
            }
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return cursor < 0 ? 0 : cursor;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == '@') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == '@') {
                return text.subSequence(0, text.length() - 1);
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }

    private boolean isTokenSpaceCountValid(String text) {
        String sub;

        if (text.contains("@")) {
            sub = text.substring(text.lastIndexOf("@"));
        } else if (text.contains("#")) {
            sub = text.substring(text.lastIndexOf("#"));
        } else {
            sub = text;
        }
        int count = 0;

        for (char ch : sub.toCharArray()) {
            if (ch == ' ')
                count += 1;
        }

        return count <= 1;
    }

    /**
     * Returns this view; the adapter can set it on suggestion rows so taps arrive in onClick.
     */
    public OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onClick(View v) {
        // Proceeds only when the row's mention_layout_id child carries a MentionModel tag; the
        // model itself is read from the row view's own tag. A model named "-100" returns at once
        // and leaves the dropdown open.
        if (v.findViewById(R.id.mention_layout_id).getTag() != null
                && v.findViewById(R.id.mention_layout_id).getTag() instanceof MentionModel) {
            MentionModel mentiontObject = (MentionModel) v.getTag();
            if (mentiontObject.getName().equals("-100")) {
                return;
            }
            if (mentionTokenizer != null) {
                Editable editable = getEditableText();
                int end = getSelectionStart();
                // This local shadows the field: the hashtag path is chosen when the text after the
                // last '#' has no '@', whatever the isHashFilter setting.
                boolean isHashFilter = false;

                if (editable.toString().contains("#")) {
                    String searchValue = editable.toString().substring(editable.toString().lastIndexOf("#"));
                    if (searchValue.contains("#") && !searchValue.contains("@"))
                        isHashFilter = true;
                }

                // The tokenizer returns the index just after the trigger, so start - 1 is the
                // trigger itself; the loops below move start back to the beginning of the word.
                int start = isHashFilter ? hashTagTokenizer.findTokenStart(editable, end) : mentionTokenizer.findTokenStart(editable, end);

                int invalidStart = start - 1;
                start = invalidStart;
                if(isHashFilter){
                    Character val = null;
                    // Scanning backward, each '#' found becomes the start, and the first space or
                    // newline after a '#' ends the scan with start just past it. For 'hello #ta'
                    // with caret 9, the tokenizer gives 7, index 6 is '#' and index 5 is a space,
                    // so start is 6 and characters 6..9 are replaced.
                    while (invalidStart >= 0) {
                        char value = editable.toString().charAt(invalidStart);
                        if (value == '#') {
                            start = invalidStart;
                            val = value;
                            invalidStart--;
                        } else if (val != null && val.charValue() == '#' && (value == '\n' || value == ' ')) {
                            start = invalidStart + 1;
                            break;
                        } else {
                            invalidStart--;
                        }
                    }
                }else{
                    Character val = null;
                    while (invalidStart >= 0) {
                        char value = editable.toString().charAt(invalidStart);
                        if (value == '@') {
                            start = invalidStart;
                            val = value;
                            invalidStart--;
                        } else if (val != null && val.charValue() == '@' && (value == '\n' || value == ' ')) {
                            start = invalidStart + 1;
                            break;
                        } else {
                            invalidStart--;
                        }
                    }
                }

                // Both tokenizers return the cursor here, so the token ends at the caret.
                end = mentionTokenizer.findTokenEnd(editable, end);
                // start is -1 when no trigger precedes the caret (the tokenizer returned 0), so
                // nothing is replaced and only the dropdown is dismissed.
                if (start >= 0) {
                    if (start < end && end <= editable.length()) {
                        String displayString = "";
                        MentionSpan mSpan;
                        if (mentiontObject.getObj() instanceof HashtagModel) {
                            HashtagModel mention = (HashtagModel) mentiontObject.getObj();
                            mSpan = new MentionSpan(getContext(), mention);
                            displayString = mention.name;
                        } else {
                            boolean isUser = mentiontObject.getObj() instanceof EngageUser;

                            if (isUser) {
                                EngageUser userObj = (EngageUser) mentiontObject.getObj();
                                // A picked colleague missing from MAColleaguesCache is added there
                                // and flagged isDetailsAvailable = false; teams get the same
                                // treatment with MATeamsCache below.
                                EngageUser userRef = MAColleaguesCache.getColleague(userObj.id);
                                if (userRef == null) {
                                    MAColleaguesCache.addColleaguetoMaster(userObj);
                                    userObj.isDetailsAvailable = false;
                                }
                                mSpan = new MentionSpan(getContext(), userObj);
                                displayString = userObj.getPrimaryText();
                            }else{
                                // Any object that is neither a HashtagModel nor an EngageUser is
                                // cast to Project.
                                Project project = (Project) mentiontObject.getObj();
                                if (project != null) {
                                    Project projectRef = MATeamsCache.getProject(project.id);
                                    if (projectRef == null) {
                                        MATeamsCache.addProject(project);
                                        project.isDetailsAvailable = false;
                                    }
                                }
                                mSpan = new MentionSpan(getContext(), project);
                                if(project != null)
                                    displayString = project.getPrimaryText();
                            }
                        }
                        // The watcher is detached so the replace and the sync below do not run
                        // onTextChanged's filtering on the inserted name. This runs from a click,
                        // not inside a watcher callback, so detaching is harmless here.
                        removeTextChangedListener(textWatcher);
                        editable.replace(start, end, displayString);
                        // end now marks the inserted name: start 6 plus 'Jane Doe' (8 characters)
                        // gives 14.
                        end = start + displayString.length();

                        if (start >= 0 && end > start && end <= editable.length()) {
                            // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the name
                            // out of the span.
                            editable.setSpan(mSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        Selection.setSelection(editable, end);
                        // forceSpace true makes the sync append one space at the end of the text
                        // after the first FULL or PARTIAL span it visits, and moves the caret
                        // there.
                        syncMentionSpans(editable, true);
                        addTextChangedListener(textWatcher);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // restartInput makes the keyboard drop its composing state for the
                            // rewritten text.
                            imm.restartInput(MentionMultiAutoCompleteTextView.this);
                        }
                        if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                            ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                            updateEmptyContactList();
                        }
                    }
                }
            }
            dismissDropDown();
        }
    }

    /**
     * Runs after every watched edit (forceSpace false) and after each pick (true). A FULL or
     * PARTIAL span whose text differs from getDisplayString() gets that string written back and is
     * set again over the new range. A NONE span has its text deleted and the caret placed where it
     * began. Span positions are read per span from the live Editable, so earlier edits in the loop
     * leave no stale offsets.
     */
    private void syncMentionSpans(Editable s, boolean forceSpace) {
        if (s == null) return;

        getSelectionStart();
        MentionSpan[] mentionSpans = s.getSpans(0, s.length(), MentionSpan.class);

        boolean needInputMethodRestart = false;

        Editable editable = s;
        boolean addSpaceAfterSpan = forceSpace;

        for (MentionSpan mentionSpan : mentionSpans) {

            int spanStart = editable.getSpanStart(mentionSpan);
            int spanEnd = editable.getSpanEnd(mentionSpan);

            String spanText = editable.subSequence(spanStart, spanEnd).toString();

            switch (mentionSpan.getDisplayMode()) {
                case FULL:
                case PARTIAL:
                    String displayString = mentionSpan.getDisplayString();

                    // If a backspace left a span over 'John Smit' with display string 'John
                    // Smith', the text is replaced back to 10 characters and the span reset over
                    // start..start+10.
                    if (!displayString.equals(spanText) && spanStart >= 0 && spanStart < spanEnd && spanEnd <= editable.length()){
                        // fix span
                        editable.replace(spanStart, spanEnd, displayString);

                        if (displayString.length() > 0) {// since zero length display string has no span to set (emtpy string)
                            int newSpanEnd = displayString.length() + spanStart;
                            if (spanStart >= 0 && newSpanEnd > spanStart && newSpanEnd <= editable.length()) {
                                editable.setSpan(mentionSpan, spanStart, newSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        needInputMethodRestart = true;
                    }
                    // Only one space is appended per call, at the text's end rather than right
                    // after the span.
                    if (addSpaceAfterSpan) {
                        editable = editable.append(" ");
                        addSpaceAfterSpan = false;
                        setSelection(editable.length());
                    }
                    break;
                case NONE:
                default:
                    // NONE is what beforeTextChanged sets on the second backspace, so the whole
                    // mention text goes at once.
                    editable.delete(spanStart, spanEnd);
                    setSelection(spanStart);
                    if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
                        ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
                        updateEmptyContactList();
                    }
                    needInputMethodRestart = true;
                    break;
            }
        }

        // The keyboard is restarted once, at the end, and only when the text was changed.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && needInputMethodRestart) {
            imm.restartInput(MentionMultiAutoCompleteTextView.this);
        }
    }

    /**
     * Clears the selected state set by a first backspace and re-sets each changed span so it
     * redraws.
     */
    public void deselectAllSpans() {
        removeTextChangedListener(textWatcher);
        Editable editable = getText();
        MentionSpan[] mentionSpans = editable.getSpans(0, editable.length(), MentionSpan.class);

        for (int i = 0; i < mentionSpans.length; i++) {
            MentionSpan mentionSpan = mentionSpans[i];

            if (mentionSpan.isSelected()) {
                mentionSpan.setSelected(false);
                updateSpan(mentionSpan);
            }
        }
        // updateSpan re-attaches the watcher inside the loop, so removing once more before adding
        // leaves a single registration whether or not any span was updated.
        removeTextChangedListener(textWatcher);
        addTextChangedListener(textWatcher);

    }

    /**
     * removeSpan followed by setSpan on the same range sends span change notifications, so the
     * view redraws the span in its current state. A span no longer in the text (start -1) or with
     * an empty range is left alone.
     */
    public void updateSpan(MentionSpan mentionSpan) {
        removeTextChangedListener(textWatcher);
        Editable editable = getText();
        int spanStart = editable.getSpanStart(mentionSpan);
        int spanEnd = editable.getSpanEnd(mentionSpan);
        if (spanStart >= 0 && spanEnd > spanStart && spanEnd <= editable.length()) {
            editable.removeSpan(mentionSpan);
            editable.setSpan(mentionSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        addTextChangedListener(textWatcher);
    }


    /**
     * Builds the picker rows: a label row (ConfigurationCache.ColleagueLabel, null object) and one
     * row per colleague, then a team label row and one row per team. Teams are added only when
     * isServerVersion13_1 holds and there are teams. An empty list adds no label row. The third
     * argument is true for users whose userType equals "G", ignoring case.
     */
    public static ArrayList<MentionModel> getAllMentionModel(MModelVector<EngageUser> userList, Vector<Project> projectList, Context context) {
        ArrayList<MentionModel> modelList = new ArrayList<>();

        if (!userList.isEmpty()) {
            modelList.add(new MentionModel(ConfigurationCache.ColleagueLabel, false, false, "", null, true, ""));
            for (EngageUser eUser : userList) {
                MentionModel mentiontObj = new MentionModel(eUser.name, eUser.hasDefaultPhoto, (eUser.userType != null && eUser.userType.equalsIgnoreCase("G")), eUser.imageUrl, eUser, false, eUser.userHumanMentionName);
                modelList.add(mentiontObj);
            }
        }
        if (Utility.isServerVersion13_1(context)){
            if (!projectList.isEmpty()) {
                modelList.add(new MentionModel(context.getString(R.string.str_header_teams), false, false, "", null, true, ""));

                for (Project pro : projectList) {

                    MentionModel mentiontObj = new MentionModel(pro.name, pro.hasDefaultPhoto, false, pro.profileImageUrl, pro, false, pro.teamHumanMention);
                    modelList.add(mentiontObj);
                }
            }
        }
        return modelList;
    }


    /**
     * The same colleague rows as getAllMentionModel, without a label row or teams.
     */
    public static ArrayList<MentionModel> getCollegueMentionModel(MModelVector<EngageUser> userList) {
        ArrayList<MentionModel> modelList = new ArrayList<>();

        if (!userList.isEmpty()) {
            for (EngageUser eUser : userList) {
                MentionModel mentiontObj = new MentionModel(eUser.name, eUser.hasDefaultPhoto, (eUser.userType != null && eUser.userType.equalsIgnoreCase("G")), eUser.imageUrl, eUser, false, eUser.userHumanMentionName);
                modelList.add(mentiontObj);
            }
        }
        return modelList;
    }

    /**
     * One row per hashtag, in list order. The hashtag's color goes in the argument that users fill
     * with an image URL, and its name serves as both label and mention name.
     */
    public static ArrayList<MentionModel> getHashTagModel(ArrayList<HashtagModel> userList ) {
        ArrayList<MentionModel> modelList = new ArrayList<>();

        for (HashtagModel ht : userList) {
            MentionModel mentiontObj = new MentionModel(ht.name, true, false, ht.color, ht, false, ht.name);
            modelList.add(mentiontObj);

        }
        return modelList;
    }
    /**
     * Team rows without a label row; the list stays empty unless isServerVersion13_1 holds.
     */
    public static ArrayList<MentionModel> getTeamsMentionModel(Vector<Project> projectList, Context context) {
        ArrayList<MentionModel> modelList = new ArrayList<>();

        if (Utility.isServerVersion13_1(context)){
            if (!projectList.isEmpty()) {
                for (Project pro : projectList) {
                    MentionModel mentiontObj = new MentionModel(pro.name, pro.hasDefaultPhoto, false, pro.profileImageUrl, pro, false, pro.teamHumanMention);
                    modelList.add(mentiontObj);
                }
            }
        }
        return modelList;
    }



    /**
     * Giving the adapter an empty list hides suggestions; used wherever typing leaves no valid
     * trigger.
     */
    public void updateEmptyContactList(){
        ArrayList<MentionModel> contactList = new ArrayList<>();
        /* copy that list to the Adapter */
        if(getAdapter()!=null)
            ((MentionPickerAdapter)getAdapter()).setContactList(contactList);
    }

    /**
     * Fills the adapter with all colleagues and mention-able teams and switches it out of hashtag
     * mode. Colleagues are copied into a new vector, so the adapter gets its own list rather than
     * the cache's collection.
     */
    public void updateQuickContactList(){
        if (getAdapter() != null) {
            if (((MentionPickerAdapter) getAdapter()).contactFilter != null)
                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;

            MModelVector<EngageUser> resultList = new MModelVector<>();
            resultList.addAll(MAColleaguesCache.allColleagues);

            ((MentionPickerAdapter) getAdapter()).isHashFilter = false;
            ((MentionPickerAdapter) getAdapter()).setContactList(getAllMentionModel(resultList, MATeamsCache.getAllMentionProjects(), getContext()));
        }
    }
    /**
     * Rebuilds Cache.searchHashtagList in place from Cache.masterOfHashTags and hands the adapter
     * rows built from it. Super hashtags are left out unless Engage.canApplySuperHashTags is set.
     * The list is a shared static, so anything else holding it sees it cleared and refilled.
     */
    public void updateHashTagList() {
        if (getAdapter() != null) {
            if (((MentionPickerAdapter) getAdapter()).contactFilter != null)
                ((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;

            ((MentionPickerAdapter) getAdapter()).isHashFilter = true;

            if (Cache.searchHashtagList!=null)
                Cache.searchHashtagList.clear();
            else
                Cache.searchHashtagList = new ArrayList<>();

            for(Map.Entry<String, HashtagModel> entry : Cache.masterOfHashTags.entrySet()) {
                // Looks the model up again by its key; entry.getValue() holds the same object.
                HashtagModel model = Cache.masterOfHashTags.get(entry.getKey());
                if(model.isSuper && !Engage.canApplySuperHashTags)
                    continue;
                Cache.searchHashtagList.add(model);
            }
            ((MentionPickerAdapter) getAdapter()).setContactList(getHashTagModel(Cache.searchHashtagList));
        }
    }

    /**
     * Takes effect on the next onTextChanged that positions the dropdown.
     */
    public void setComposeView(boolean mode) {
        this.composeMode = mode;
    }

    /**
     * Despite its name, this sets the dropdown's height, in pixels, to the given value.
     */
    public void updateDropdownAnchor(int offSet) {
        setDropDownHeight(offSet);
    }
}
