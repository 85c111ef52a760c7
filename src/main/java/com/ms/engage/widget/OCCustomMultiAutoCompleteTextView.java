/*
 * Turns typed or picked users, projects and office locations into chips, each an ImageSpan label
 * over a clickable span that holds the model. A TextWatcher filters the attached list adapter with
 * the text after the last chip. When a separator follows a valid e-mail address, it swaps the word
 * for a known colleague's name, or in space-separated mode for a temporary out-of-network user,
 * and makes it a chip. List clicks and addChip append chips, record them in shared Cache maps and
 * notify the adapters. setSpannableText rewrites the text and recomputes lastChipIndex, where
 * chips end and free text begins. Long press or tap removes a chip from the text and the maps.
 */
package com.ms.engage.widget;

import app.text.CommonHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IUserCountChangeCallback;
import com.ms.engage.invitecontacts.MASelectColleagueExpandableListAdapter;
import com.ms.engage.model.OfficeLocationModelLite;
import com.ms.engage.ui.AddCoworkerListAdapter;
import com.ms.engage.ui.LocationAdapterLite;
import com.ms.engage.ui.SelectConversationExpandableListAdapter;
import com.ms.engage.ui.SelectProjectRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class handles the all search and on the basis of search and selection we
 * are creating chip . We are setting adaters on the basis of user selection.
 */

public class OCCustomMultiAutoCompleteTextView extends AppCompatEditText implements GestureDetector.OnGestureListener {

    /**
     * Tokenizer that splits on single spaces, not commas: a token runs from just after the
     * previous space to just before the next one.
     */
    public class CustomCommaTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenEnd(CharSequence charSequence, int cursor) {
            // Scans forward from the cursor and returns the index of the first space. If there is
            // none, it returns the text length; for example, "ann bob" with cursor 1 gives 3.
            int length = charSequence.length();

            for (int i = cursor; i < length; i++) {
                if (charSequence.charAt(i) == ' ') {
                    return i;
                }
            }

            return length;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks back from the cursor to the character right after the previous space, then
            // skips any spaces up to the cursor. For example, "ann bob" with cursor 6 gives 4.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // Counts back over trailing spaces to find where the token's real content ends.
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text.subSequence(0, text.length() - 1);
            } else {
                // Appends one separator space. When the input carries spans, they are copied onto
                // the new SpannableString at the same offsets, so a chip's image and model spans
                // survive the termination.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                } else {
                    // Plain text needs no span copying and just gets the space appended.
                    return text + " ";
                }
            }
        }
    }

    public boolean isCharaterAdded = true;
    /**
     * When true, onTextChanged and addChip take the cursor position as the full text length rather
     * than the selection end, and the chip replacement paths in onTextChanged set it around the
     * chip step.
     */
    public boolean isContactAddedFromDb = false;
    /**
     * Guards against re-entry: onTextChanged returns at once and afterTextChanged skips deletion
     * handling while it is true. Programmatic chip inserts and deletes set it, and resetFlags,
     * which runs inside every setSpannableText, clears it.
     */
    public boolean isTextAdditionInProgress = false;
    public LayoutInflater layoutInflater;
    public boolean checkValidation = true;
    /**
     * True while deleteString rewrites the text, so afterTextChanged does not treat that shrinkage
     * as a deletion typed by the user.
     */
    public boolean isTextDeletedFromTouch = false;
    /**
     * While true, beforeTextChanged snapshots the caret and the old text before each edit; while
     * false, the earlier snapshot is kept. resetFlags turns it back on.
     */
    public boolean changeBeforeIndex = true;
    /**
     * Selection start captured just before an edit. afterTextChanged uses previousText between
     * lastSpanIndex and this offset as the text that was deleted.
     */
    public int beforeChangeIndex = 0;
    public int afterChangeIndex = 0;
    /**
     * Length threshold: onTextChanged and addChip act only when the text is longer than this
     * value.
     */
    public int stringLength = 0;
    private String previousText = "";
    /**
     * Offset where chip text ends and free typed text begins; filtering and getNonChipText read
     * the text from here on. A value of -1 means no boundary is known, and several paths then
     * treat the whole text as free text or clear it. setSpannableText recomputes it from the
     * chips.
     */
    public int lastChipIndex = 0;
    /**
     * Start offset of the most recently built chip, also reset after a chip delete. A value of -1
     * makes afterTextChanged treat the whole previous text as deleted.
     */
    private int lastSpanIndex = 0;
    /**
     * Set when afterTextChanged strips a trailing newline or blank input, so the deletion handling
     * in the same pass is skipped.
     */
    boolean skipAfterChange = false;
    private Context context;
    /**
     * The setData and setCustomAdapter overloads fill these five adapters. Filtering and
     * notification pick among them by mode: locationAdapter in location mode, coworkerAdapter in
     * direct-message mode, and otherwise the first non-null of colleague, conversation, project,
     * then coworker.
     */
    private MASelectColleagueExpandableListAdapter colleagueAdapter;
    private SelectConversationExpandableListAdapter conversationAdapter;
    private SelectProjectRecyclerAdapter projectAdapter;
    private LocationAdapterLite locationAdapter;
    private AddCoworkerListAdapter coworkerAdapter;
    /**
     * Chooses between the Next and Done IME action in onCreateInputConnection.
     */
    private boolean showNextInIme;
    /**
     * Models handed to setData or setCustomAdapter. The colleague and conversation overloads store
     * the caller's list itself; the project and coworker overloads copy into the existing list.
     */
    private ArrayList<MModel> modelList = new ArrayList<>();
    /**
     * Direct-message mode: a trailing '/' ends a chip, coworkerAdapter does the filtering, and a
     * single tap on a chip deletes it without a dialog.
     */
    private boolean isDirectMessage = false;
    /**
     * When true, a space does not end a chip; only a trailing '/' does.
     */
    public boolean isAllowSpace = false;
    /**
     * Read only when isAllowSpace is false and no '/' ends the text. It then clears canCreateChip,
     * which blocks chip creation on the direct-message path.
     */
    public boolean canServerSearch = false;
    /**
     * Told about changes to the selection maps and, from setSpannableText, when the field becomes
     * empty.
     */
    private IUserCountChangeCallback userCountCallback;
    /**
     * Switches the whole view to location chips, LocationClickableSpan and Cache.selectedLocation
     * instead of user and project chips.
     */
    private boolean isLocation = false;
    /**
     * When set, an unknown e-mail typed in space-separated mode, by someone who is not an admin
     * and whose inviteOtherEmployeesAccess is not "A", brings up a dialog instead of creating a
     * temporary user.
     */
    private boolean inviteFlag = false;
    /**
     * True only around setSpannableText's setText calls. While it is set, filterAdapters in
     * location, direct-message and coworker modes filters with an empty string.
     */
    private boolean suppressFilter = false;
    /**
     * Feeds touches from onTouchEvent into onLongPress and onSingleTapUp, which find and delete
     * chips.
     */
    private GestureDetector gestureDetector;

    /**
     * Drives typed chip handling. beforeTextChanged snapshots the old text and caret.
     * onTextChanged filters adapters and, once a separator is typed, turns the last word into a
     * chip. afterTextChanged strips newlines and, when the user deletes into a chip, removes that
     * chip. Each rewrite detaches this watcher first so it does not react to its own edits.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text skips the newline check and clears skipAfterChange.
            int length = editable.length();
            boolean chipDeleted = false;
            if (length != 0) {
                int lastIndex = length - 1;
                // Only one character is removed, the last one. For example, "ann\n" becomes "ann",
                // and a lone space becomes "".
                if (editable.subSequence(lastIndex, length).toString().equals("\n")
                        || editable.toString().trim().length() == 0) {
                    // drop a trailing new line or blank input
                    skipAfterChange = true;
                    // The watcher is detached for the replace, so the removal does not run the
                    // callbacks again.
                    removeTextChangedListener(textWatcher);
                    editable.replace(lastIndex, length, "");
                    addTextChangedListener(textWatcher);
                } else {
                    skipAfterChange = false;
                }
            } else {
                skipAfterChange = false;
            }
            afterChangeIndex = getSelectionEnd();
            // Runs only for a shrink typed by the user: not from a newline strip, not from
            // deleteString, and not during a programmatic insert.
            if (!skipAfterChange && !isTextDeletedFromTouch
                    && getText().toString().length() < previousText.length()
                    && !isTextAdditionInProgress) {
                String deletedText;
                try {
                    // The deleted text is the old text from the last chip start to the old caret.
                    // For example, previousText "Ann bob " with lastSpanIndex 4 and
                    // beforeChangeIndex 8 gives "bob ".
                    if (lastSpanIndex != -1) {
                        deletedText = previousText.substring(lastSpanIndex, beforeChangeIndex);
                    } else {
                        deletedText = previousText;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deletedText = "";
                }
                // All-space deletions collapse to "", so deleting only a separator does nothing
                // further.
                if (deletedText.trim().length() == 0) {
                    deletedText = deletedText.replace(" ", "");
                }
                if (!TextUtils.isEmpty(deletedText.trim())) {
                    int selectionEnd = getSelectionEnd();
                    // With the caret at the very start, the filter is reset to show every entry.
                    if (selectionEnd == 0) {
                        filterAdapters("");
                    }
                    if (selectionEnd != -1) {
                        // Builds a copy of the text up to the caret, spans included, to look for
                        // chips before the caret.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(getText().subSequence(0, selectionEnd));
                        if (isLocation) {
                            LocationClickableSpan[] spans = ssb.getSpans(0, ssb.length(),
                                    LocationClickableSpan.class);
                            for (LocationClickableSpan span : spans) {
                                String name = span.location.getName();
                                // Matching ignores case and surrounding spaces. When the deleted
                                // text matches any chip's name, the chip deleted is the last one
                                // before the caret, and the loop stops after one deletion.
                                if (deletedText.trim().equalsIgnoreCase(name.trim())) {
                                    deleteString(spans[spans.length - 1]);
                                    chipDeleted = true;
                                    break;
                                }
                            }
                        } else {
                            UserClickableSpan[] spans = ssb.getSpans(0, ssb.length(), UserClickableSpan.class);
                            for (UserClickableSpan span : spans) {
                                String name = "";
                                // objectType 0 is cast to EngageUser and 1 to Project; any other
                                // type keeps an empty name, which matches only blank deleted text,
                                // and that case has already returned.
                                if (span.model.objectType == 0) {
                                    name = ((EngageUser) span.model).name;
                                } else if (span.model.objectType == 1) {
                                    name = ((Project) span.model).name;
                                }
                                if (deletedText.trim().equalsIgnoreCase(name.trim())) {
                                    deleteString(spans[spans.length - 1]);
                                    chipDeleted = true;
                                    break;
                                }
                            }
                        }
                        // When no chip matched, the field is cut back to the text before the caret
                        // and rewritten through setSpannableText, which also recomputes
                        // lastChipIndex.
                        if (!chipDeleted) {
                            try {
                                removeTextChangedListener(textWatcher);
                                setSpannableText(ssb);
                                removeTextChangedListener(textWatcher);
                                addTextChangedListener(textWatcher);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots are skipped while changeBeforeIndex is false, so afterTextChanged compares
            // against the older text.
            if (changeBeforeIndex) {
                beforeChangeIndex = getSelectionStart();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            String s = sequence.toString();
            boolean canCreateChip;
            boolean isSpaceSeparator;
            // A trailing '/' in direct-message or allow-space mode acts as the separator. Every
            // '/' in the local copy becomes a space and a chip may be made; the field itself is
            // not changed here.
            if (s.endsWith("/") && isDirectMessage || s.endsWith("/") && isAllowSpace) {
                s = s.replace("/", " ");
                canCreateChip = true;
                isSpaceSeparator = true;
            } else if (isAllowSpace) {
                canCreateChip = false;
                isSpaceSeparator = false;
            } else {
                // Default mode: a space separates words, and a chip may be made unless server
                // search is on.
                canCreateChip = !canServerSearch;
                isSpaceSeparator = true;
            }
            // Nothing happens during a programmatic insert, when the text is not longer than
            // stringLength, or when it is blank.
            if (isTextAdditionInProgress || stringLength >= s.length() || TextUtils.isEmpty(s.trim())) {
                return;
            }
            int index;
            // The index is the caret end, or the full length while a chip from the cache is being
            // added. It is raised to at least 1 so that index - 1 below is a valid character
            // position.
            if (isContactAddedFromDb) {
                index = s.length();
            } else {
                index = getSelectionEnd();
            }
            if (index < 1) {
                index = 1;
            }
            String currentCharacter = "";
            // If the index is past the end, the exception leaves currentCharacter empty, and the
            // chip step below is then skipped.
            try {
                currentCharacter = Character.toString(s.charAt(index - 1));
            } catch (Exception e) {
            }
            String filterText;
            // The filter is the text after the last chip, or "" when the boundary is at or past
            // the end, or the whole text when no boundary is known. For example, "Ann bo" with
            // lastChipIndex 4 filters by "bo".
            if (lastChipIndex != -1) {
                if (lastChipIndex < s.length()) {
                    filterText = s.substring(lastChipIndex);
                } else {
                    filterText = "";
                }
            } else {
                filterText = s;
            }
            CommonHelpers.logConcat("onTextChanged: lastChipIndex is filter---", filterText, "CustomTextView");
            filterAdapters(filterText);
            // A chip is attempted only when the character before the caret is a space and the text
            // also ends with one, that is, right after a separator typed at the end.
            if (!currentCharacter.equals(" ") || !s.endsWith(" ")) {
                return;
            }
            int chipStart = lastChipIndex;
            // With no known boundary, the step goes on only while the local copy still equals the
            // field text; a copy rewritten for '/' stops here.
            if (chipStart == -1 && !getText().toString().equals(s)) {
                return;
            }
            String chipText;
            if (chipStart != -1 && chipStart < s.length()) {
                chipText = s.substring(chipStart);
                String trimmedText = chipText.trim();
                if (trimmedText.contains(" ")) {
                    chipText = trimmedText.substring(trimmedText.lastIndexOf(" ")).trim();
                }
            } else {
                chipText = s;
            }
            // The direct-message or allow-space path. Here an unknown or invalid word is dropped
            // rather than turned into a temporary user.
            if (isDirectMessage || !isSpaceSeparator) {
                if (!canCreateChip) {
                    return;
                }
                isTextAdditionInProgress = false;
                changeBeforeIndex = true;
                // A word that is not an e-mail address is replaced, from the boundary to the
                // caret, by a single space; with no boundary, the whole field and the selected
                // users are cleared.
                if (!Utility.isValidEmail(chipText)) {
                    if (chipStart != -1) {
                        // The replace runs only for a non-blank word lying within the text and
                        // after the boundary; otherwise the method just returns.
                        if (chipText.trim().length() != 0 && chipStart < getText().length() && index > chipStart) {
                            isTextAdditionInProgress = true;
                            removeTextChangedListener(textWatcher);
                            Editable text = getText().replace(chipStart, index, " ");
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                            setSpannableText(ssb);
                            removeTextChangedListener(textWatcher);
                            addTextChangedListener(textWatcher);
                            isTextAdditionInProgress = false;
                        }
                        return;
                    }
                    setText("");
                    Cache.selectedComposeUsers.clear();
                    if (coworkerAdapter != null) {
                        coworkerAdapter.notifyAdapters();
                        filterAdapters("");
                    }
                    updateQuickContactList();
                    return;
                }
                // Set before the lookup so that any text change made on the way does not re-enter
                // onTextChanged.
                isTextAdditionInProgress = true;
                EngageUser colleague = getColleagueFromEmailID(chipText.trim());
                if (colleague != null) {
                    removeTextChangedListener(textWatcher);
                    if (index > chipStart) {
                        Editable text = getText().replace(chipStart, index, colleague.name + " ");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                        isContactAddedFromDb = true;
                        if (isContactAddedFromDb) {
                            index = text.length();
                        } else {
                            index = getSelectionEnd();
                        }
                        if (index < 1) {
                            index = 1;
                        }
                    } else if (index == chipStart && !getText().toString().trim().equals(chipText.trim())) {
                        Editable text = getText().replace(chipStart - 1, index, "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                        isContactAddedFromDb = true;
                        if (isContactAddedFromDb) {
                            index = text.length();
                        } else {
                            index = getSelectionEnd();
                        }
                        if (index < 1) {
                            index = 1;
                        }
                    }
                    try {
                        // Wraps the text before the index as a chip for the colleague, then
                        // records the colleague in Cache.selectedComposeUsers and refreshes the
                        // first attached list adapter with an empty filter.
                        addOrCheckSpannable(sequence, index, colleague);
                        addSelectedComposeUser(colleague);
                        if (colleagueAdapter != null) {
                            colleagueAdapter.notifyDataSetChanged();
                            filterAdapters("");
                        } else if (conversationAdapter != null) {
                            conversationAdapter.notifyDataSetChanged();
                            filterAdapters("");
                        } else if (projectAdapter != null) {
                            projectAdapter.notifyDataSetChanged();
                            filterAdapters("");
                        }
                    } catch (Exception e) {
                    }
                    // Cleared so that later edits use the caret again, not the full text length.
                    isContactAddedFromDb = false;
                } else {
                    // An unknown address with no known boundary wipes the field and the selected
                    // users.
                    if (chipStart == -1) {
                        setText("");
                        Cache.selectedComposeUsers.clear();
                        if (coworkerAdapter != null) {
                            coworkerAdapter.notifyAdapters();
                            filterAdapters("");
                        }
                        updateQuickContactList();
                        return;
                    }
                    // Otherwise the unknown address, from the boundary to the caret, is replaced
                    // by one space, provided the range is non-empty and lies inside the text.
                    if (chipText.trim().length() == 0 || chipStart >= getText().length() || index <= chipStart) {
                        return;
                    }
                    removeTextChangedListener(textWatcher);
                    Editable text = getText().replace(chipStart, index, " ");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    setSpannableText(ssb);
                }
            } else {
                // Space-separated path: a non-e-mail word is cut out by removeTextRange, which
                // also handles the no-boundary case by clearing everything.
                if (!Utility.isValidEmail(chipText)) {
                    removeTextRange(chipStart, index, chipText);
                    return;
                }
                isTextAdditionInProgress = true;
                changeBeforeIndex = true;
                EngageUser colleague = getColleagueFromEmailID(chipText.trim());
                if (colleague == null) {
                    // Who may invite is decided from Engage.isAdmin and the access value; the
                    // dialog's OK button removes the typed range.
                    if (inviteFlag && !Engage.isAdmin
                            && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A")) {
                        showUnauthorizeToInviteDialog(chipStart, index, chipText);
                        return;
                    }
                    // unknown e-mail address becomes a temporary out-of-network user
                    EngageUser user = new EngageUser(Constants.tempColleagueId-- + "", chipText.trim());
                    user.emailId = chipText.trim();
                    user.presence = 2;
                    user.presenceStr = "Offline";
                    user.isOutOfNetwork = true;
                    user.userType = "";
                    // The temporary user goes into the colleagues cache through
                    // addColleaguesToMaster.
                    addColleaguesToMaster(user);
                    try {
                        // The same replace rules as for a known colleague: the word becomes the
                        // user's name plus a space, or, with the caret at the boundary, the
                        // preceding character is dropped.
                        if (index > chipStart) {
                            Editable text = getText().replace(chipStart, index, user.name + " ");
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                            setSpannableText(ssb);
                            if (isContactAddedFromDb) {
                                index = s.length();
                            } else {
                                index = getSelectionEnd();
                            }
                            if (index < 1) {
                                index = 1;
                            }
                        } else if (index == chipStart && !getText().toString().trim().equals(chipText.trim())) {
                            Editable text = getText().replace(chipStart - 1, index, "");
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                            setSpannableText(ssb);
                            if (isContactAddedFromDb) {
                                index = s.length();
                            } else {
                                index = getSelectionEnd();
                            }
                            if (index < 1) {
                                index = 1;
                            }
                        }
                        addOrCheckSpannable(sequence, index, user);
                        addSelectedComposeUser(user);
                        filterAdapters("");
                        // The boundary moves to the end of the text, so the next typed characters
                        // are filtered on their own.
                        lastChipIndex = getText().toString().length();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // Known colleague in space-separated mode: the same replace-then-chip steps as the
                // direct-message path, and the boundary then moves to the end of the text.
                removeTextChangedListener(textWatcher);
                if (index > chipStart) {
                    Editable text = getText().replace(chipStart, index, colleague.name + " ");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    setSpannableText(ssb);
                    if (isContactAddedFromDb) {
                        index = s.length();
                    } else {
                        index = getSelectionEnd();
                    }
                    if (index < 1) {
                        index = 1;
                    }
                } else if (index == chipStart && !getText().toString().trim().equals(chipText.trim())) {
                    Editable text = getText().replace(chipStart - 1, index, "");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    setSpannableText(ssb);
                    if (isContactAddedFromDb) {
                        index = s.length();
                    } else {
                        index = getSelectionEnd();
                    }
                    if (index < 1) {
                        index = 1;
                    }
                }
                try {
                    addOrCheckSpannable(sequence, index, colleague);
                    addSelectedComposeUser(colleague);
                    lastChipIndex = getText().toString().length();
                    if (colleagueAdapter != null) {
                        colleagueAdapter.notifyDataSetChanged();
                        filterAdapters("");
                    } else if (conversationAdapter != null) {
                        conversationAdapter.notifyDataSetChanged();
                        filterAdapters("");
                    } else if (projectAdapter != null) {
                        projectAdapter.notifyDataSetChanged();
                        filterAdapters("");
                    }
                } catch (Exception e) {
                }
            }
            // Removing before adding keeps exactly one registration of this watcher. Branches that
            // detached it are restored, and one that never detached it does not gain a duplicate.
            removeTextChangedListener(textWatcher);
            addTextChangedListener(textWatcher);
        }
    };

    /**
     * Each constructor runs init, which attaches the watcher, sets the input type and IME options,
     * and creates the gesture detector.
     */
    public OCCustomMultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public OCCustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OCCustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Maps a touch offset to a chip-aware offset. Offsets inside trailing spaces are returned
     * unchanged. Otherwise the offset steps back over spaces that no user chip covers. For
     * example, with a chip over 0–7 in "Ann Lee  bo", offset 8 steps to 7 and stops, because 7 is
     * still inside that chip's inclusive range.
     */
    private int findNonChipOffset(int offset) {
        Editable editable = getText();
        int len = editable.length();

        // nonSpaceCharLen ends up as the text length minus its trailing spaces; for example, "Ann
        // " gives 3.
        int nonSpaceCharLen = len;
        for (int i = nonSpaceCharLen - 1; i >= 0; i--) {
            if (editable.charAt(i) == ' ') {
                nonSpaceCharLen--;
            } else {
                break;
            }
        }

        if (offset >= nonSpaceCharLen) {
            return offset;
        }

        editable = getText();
        // step back over spaces that are not part of a chip
        for (int i = offset; i >= 0; i--) {
            int result = editable.charAt(i) != ' ' ? i : -1;

            if (result == -1 && findUserSpanAt(i) == null) {
                offset--;
            } else {
                break;
            }
        }
        return offset;
    }

    private int getChipEnd(ClickableSpan span) {
        return getSpannable().getSpanEnd(span);
    }

    /**
     * Renders a chip label to a bitmap: it inflates R.layout.textview, sets the text, puts the
     * close_coworker icon on the right and fills the background. The casts require that layout's
     * background to be a GradientDrawable and the helper's result to be a BitmapDrawable;
     * otherwise a ClassCastException is thrown.
     */
    private BitmapDrawable createChipDrawable(String text) {
        TextView tv = (TextView) layoutInflater.inflate(R.layout.textview, null);
        tv.setText(text);

        // Direct-message mode, or any app type other than 6, gets white text on chip_bg_color; the
        // remaining case gets black text on white.
        if (isDirectMessage || EngageApp.getAppType() != 6) {
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.close_coworker), null);
            ((GradientDrawable) tv.getBackground()).setColor(context.getResources().getColor(R.color.chip_bg_color));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.close_coworker), null);
            ((GradientDrawable) tv.getBackground()).setColor(context.getResources().getColor(R.color.white));
        }

        return (BitmapDrawable) FileUtility.extractBitmapFromTextView(context.getResources(), tv);
    }

    /**
     * Returns the first user chip whose range contains the offset, both ends included, so the
     * position right after a chip still counts as that chip. Returns null if none matches.
     */
    private UserClickableSpan findUserSpanAt(int offset) {
        UserClickableSpan[] spans = getSpannable().getSpans(0, getText().length(),
                UserClickableSpan.class);

        int length = spans.length;
        for (int i = 0; i < length; i++) {
            UserClickableSpan span = spans[i];
            int start = getChipStart(span);
            int end = getChipEnd(span);
            if (offset >= start && offset <= end) {
                return span;
            }
        }
        return null;
    }

    /**
     * Cuts a typed range out of the field. With no boundary (-1) it clears the text, the selected
     * users and the filter. Otherwise it removes chipStart..chipEnd, replacing it together with
     * the character before chipStart by one space when chipStart is above 0. For example, "Ann x "
     * with a range of 4–6 gives "Ann ". Afterwards lastChipIndex moves to the new end.
     */
    private void removeTextRange(int chipStart, int chipEnd, String filterText) {
        if (chipStart == -1) {
            changeBeforeIndex = true;
            setText("");
            Cache.selectedComposeUsers.clear();
            filterAdapters("");
            updateQuickContactList();
        } else {
            if (filterText.trim().length() != 0) {
                // An empty range, or one starting past the end, leaves the text as it is.
                if (chipStart >= getText().length() || chipEnd <= chipStart) {
                    return;
                }
                isTextAdditionInProgress = true;
                changeBeforeIndex = true;
                removeTextChangedListener(textWatcher);
                Editable editable;
                if (chipStart == 0) {
                    editable = getText().replace(chipStart, chipEnd, "");
                } else {
                    editable = getText().replace(chipStart - 1, chipEnd,
                            " ");
                }
                addTextChangedListener(textWatcher);
                SpannableStringBuilder ssb = new SpannableStringBuilder(editable);
                setSpannableText(ssb);
                lastChipIndex = getText().toString().length();
            } else {
                if (chipStart >= getText().length() || chipEnd <= chipStart) {
                    return;
                }
                isTextAdditionInProgress = true;
                changeBeforeIndex = false;
                removeTextChangedListener(textWatcher);
                Editable editable;
                if (chipStart == 0) {
                    editable = getText().replace(chipStart, chipEnd, "");
                } else {
                    editable = getText().replace(chipStart - 1, chipEnd,
                            " ");
                }
                addTextChangedListener(textWatcher);
                SpannableStringBuilder ssb = new SpannableStringBuilder(editable);
                setSpannableText(ssb);
                lastChipIndex = getText().toString().length();
            }
        }
    }

    private int getChipStart(ClickableSpan span) {
        return getSpannable().getSpanStart(span);
    }

    /**
     * Sends filterText to the Filter of the adapter for the current mode and does nothing if that
     * adapter is not set. In the location, direct-message and coworker cases, an active
     * suppressFilter replaces the text with "". The colleague, conversation and project filters
     * always receive the text as given.
     */
    private void filterAdapters(String filterText) {
        Filter filter;
        if (isLocation) {
            if (locationAdapter == null) {
                return;
            }
            filter = locationAdapter.getFilter();
            if (suppressFilter) {
                filterText = "";
            }
        } else if (isDirectMessage) {
            if (coworkerAdapter == null) {
                return;
            }
            filter = coworkerAdapter.getFilter();
            if (suppressFilter) {
                filterText = "";
            }
        } else {

            if (colleagueAdapter != null) {
                filter = colleagueAdapter.getFilter();
            } else if (conversationAdapter != null) {
                filter = conversationAdapter.getFilter();
            } else if (projectAdapter != null) {
                filter = projectAdapter.getFilter();
            } else {
                if (coworkerAdapter == null) {
                    return;
                }
                filter = coworkerAdapter.getFilter();
                if (suppressFilter) {
                    filterText = "";
                }
            }
        }
        filter.filter(filterText);
    }

    /**
     * Converts touch coordinates to a character offset. It subtracts the padding, clamps into the
     * content box, adds the scroll, then asks the Layout for the line and the horizontal offset.
     * For example, y = 5 with top padding 12 clamps to 0 and maps to the first line. It returns -1
     * before the view has a layout.
     */
    public int getOffsetForPosition(TextView textView, float x, float y) {
        if (textView.getLayout() == null) {
            return -1;
        }
        float clampedY = Math.max(0.0F, y - textView.getTotalPaddingTop());
        clampedY = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, clampedY) + textView.getScrollY();
        int line = textView.getLayout().getLineForVertical((int) clampedY);
        float clampedX = Math.max(0.0F, x - textView.getTotalPaddingLeft());
        clampedX = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, clampedX) + textView.getScrollX();
        return textView.getLayout().getOffsetForHorizontal(line, clampedX);
    }

    /**
     * The common rewrite step. It resets the flags, sets the text with the watcher detached,
     * empties whitespace-only text, moves the caret to the end and recomputes lastChipIndex. When
     * the new text has no chips, it clears the matching selection maps and notifies the mode's
     * adapter instead.
     */
    public void setSpannableText(Spannable spannable) {
        resetFlags();
        suppressFilter = true;
        removeTextChangedListener(textWatcher);
        setText(spannable);
        // Whitespace-only text becomes truly empty, so later isEmpty checks and the zero-length
        // callback behave the same for both.
        if (TextUtils.isEmpty(getText().toString().trim())) {
            setText("");
        }
        suppressFilter = false;
        addTextChangedListener(textWatcher);
        setCursorVisible(true);
        // The caret always ends up at the end of the text; onSelectionChanged also keeps it from
        // resting inside chips.
        setSelection(getText().toString().length());
        if (isLocation) {
            LocationClickableSpan[] spans = spannable.getSpans(0, spannable.length(), LocationClickableSpan.class);
            // With no location chips, the boundary returns to 0 and Cache.selectedLocation is
            // cleared. The count callback fires only when the text itself is empty, not when only
            // free text remains.
            if (spans.length == 0) {
                lastChipIndex = 0;
                if (spannable.length() == 0) {
                    setSelection(lastChipIndex);
                }
                Cache.selectedLocation.clear();
                if (locationAdapter != null) {
                    locationAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(getText().toString().trim())) {
                        filterAdapters("");
                    }
                }
                if (userCountCallback != null && spannable.length() == 0) {
                    userCountCallback.userCountChange();
                }
                return;
            }
            int chipIndex = 0;
            for (LocationClickableSpan span : spans) {
                // The boundary is the sum of each chip's trimmed name length plus one separator.
                // For example, chips "Ann Lee" and "Bo" give 8 + 3 = 11. This assumes each chip's
                // text is exactly its name followed by one space.
                chipIndex = span.location.getName().trim().length() + chipIndex + 1;
            }
            lastChipIndex = chipIndex;
        } else {
            UserClickableSpan[] spans = spannable.getSpans(0, spannable.length(), UserClickableSpan.class);
            if (spans.length == 0) {
                lastChipIndex = 0;
                if (spannable.length() == 0) {
                    setSelection(lastChipIndex);
                }
                // With no user or project chips, all three selection maps are cleared, not only
                // the one for the current mode.
                Cache.selectedComposeUsers.clear();
                Cache.selectedProjects.clear();
                Cache.selectedLocation.clear();
                updateQuickContactList();
                if (isDirectMessage) {
                    if (coworkerAdapter != null) {
                        coworkerAdapter.notifyAdapters();
                        if (TextUtils.isEmpty(getText().toString().trim())) {
                            filterAdapters("");
                        }
                    }
                } else if (colleagueAdapter != null) {
                    colleagueAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(getText().toString().trim())) {
                        filterAdapters("");
                    }
                } else if (conversationAdapter != null) {
                    conversationAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(getText().toString().trim())) {
                        filterAdapters("");
                    }
                } else if (projectAdapter != null) {
                    projectAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(getText().toString().trim())) {
                        filterAdapters("");
                    }
                }
                if (userCountCallback != null && spannable.length() == 0) {
                    userCountCallback.userCountChange();
                }
                return;
            }
            int chipIndex = 0;
            for (UserClickableSpan span : spans) {
                String name = "";
                if (span.model.objectType == 0) {
                    name = ((EngageUser) span.model).name;
                } else if (span.model.objectType == 1) {
                    name = ((Project) span.model).name;
                }
                chipIndex = name.trim().length() + chipIndex + 1;
            }
            lastChipIndex = chipIndex;
        }
        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("setSpannableTextlastChipIndex::"), lastChipIndex, "CustomTextView");
    }

    /**
     * Appends sp, normally a name plus a space, and turns it into a location chip when the
     * character before the index is a space. For example, "Ann " plus "Bo " gives s "Ann Bo " with
     * index 7, and position 6 is a space, so a chip is built. It returns the new plain text, or ""
     * for a null location.
     */
    public String addChip(CharSequence sp, OfficeLocationModelLite location) {

        if (location != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
            ssb.append(sp);

            setSpannableText(ssb);
            String s = ssb.toString().toString();
            // setSpannableText has just run resetFlags, so this flag is normally false here and
            // the chip step runs.
            if (!isTextAdditionInProgress) {
                if (!(stringLength < s.length()) || TextUtils.isEmpty(s.trim())) {
                    return s;
                }
                int index;
                if (isContactAddedFromDb) {
                    index = s.length();
                } else {
                    index = getSelectionEnd();
                }

                // A caret at 0 or unset means the text was just replaced, so the end of the text
                // is used instead.
                if (getSelectionEnd() <= 0) {
                    index = s.length();
                }
                if (index < 1) {
                    index = 1;
                }

                Character currentCharacter = s.charAt(index - 1);
                if (Character.toString(currentCharacter).equals(" ")) {
                    isTextAdditionInProgress = true;
                    addOrCheckSpannableLocation(getText(), index, location);
                    isTextAdditionInProgress = false;
                }
                return s;
            }
        }
        return "";
    }

    /**
     * Same steps as the location overload, for users (objectType 0) and projects (objectType 1). A
     * null model or any other type changes nothing and returns "".
     */
    public String addChip(CharSequence sp, MModel model) {
        if (model != null) {
            if (model.objectType == 0) {
                EngageUser user = (EngageUser) model;
                SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
                ssb.append(sp);

                setSpannableText(ssb);
                String s = ssb.toString().toString();
                if (!isTextAdditionInProgress) {
                    if (!(stringLength < s.length()) || TextUtils.isEmpty(s.trim())) {
                        return s;
                    }
                    int index;
                    if (isContactAddedFromDb) {
                        index = s.length();
                    } else {
                        index = getSelectionEnd();
                    }

                    if (getSelectionEnd() <= 0) {
                        index = s.length();
                    }
                    if (index < 1) {
                        index = 1;
                    }

                    Character currentCharacter = s.charAt(index - 1);
                    if (Character.toString(currentCharacter).equals(" ")) {
                        isTextAdditionInProgress = true;
                        addOrCheckSpannable(getText(), index, user);
                        isTextAdditionInProgress = false;
                    }
                }
                return s;
            } else if (model.objectType == 1) {
                Project project = (Project) model;
                SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
                ssb.append(sp);

                setSpannableText(ssb);
                String s = ssb.toString().toString();
                if (!isTextAdditionInProgress) {
                    if (!(stringLength < s.length()) || TextUtils.isEmpty(s.trim())) {
                        return s;
                    }
                    int index;
                    if (isContactAddedFromDb) {
                        index = s.length();
                    } else {
                        index = getSelectionEnd();
                    }

                    if (getSelectionEnd() <= 0) {
                        index = s.length();
                    }
                    if (index < 1) {
                        index = 1;
                    }

                    Character currentCharacter = s.charAt(index - 1);
                    if (Character.toString(currentCharacter).equals(" ")) {
                        isTextAdditionInProgress = true;
                        addOrCheckSpannable(getText(), index, project);
                        isTextAdditionInProgress = false;
                    }
                }
                return s;
            }
        }
        return "";
    }

    /**
     * Adds the user to the shared colleagues cache.
     */
    protected void addColleaguesToMaster(EngageUser user) {
        MAColleaguesCache.getInstance();
        MAColleaguesCache.addColleaguetoMaster(user);
    }

    /*
     **      addExistingUsersChip() function adds chip and also add it to spannable .
     */

    public void addExistingUsersChip(MModel modelData) {

        // Only users (objectType 0) are handled; other model types are ignored.
        if (modelData != null) {
            if (modelData.objectType == 0) {

                EngageUser model = (EngageUser) modelData;
                removeTextChangedListener(textWatcher);
                // Toggle rule: a user with a valid e-mail address who is not yet selected gets a
                // chip; otherwise the user's existing chip, if any, is deleted.
                if (model.emailId != null && Utility.isValidEmail(model.emailId) && Cache.selectedComposeUsers.get(model.emailId) == null) {

                    // Free text typed after the last chip is dropped first, so the new chip
                    // follows the previous ones directly.
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }

                    // When exactly one user is already selected, the map is updated before the
                    // chip is drawn; otherwise after.
                    if (Cache.selectedComposeUsers.size() == 1) {
                        addSelectedComposeUser(model);
                        addChip(model.name.trim() + " ", model);
                    } else {
                        addChip(model.name.trim() + " ", model);
                        addSelectedComposeUser(model);
                    }

                    lastChipIndex = getText().toString().length();

                } else {
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }
                    deleteString(getModelChip(model));
                }

                if (colleagueAdapter != null) {
                    colleagueAdapter.notifyDataSetChanged();
                    filterAdapters("");
                } else if (conversationAdapter != null) {
                    conversationAdapter.notifyDataSetChanged();
                    filterAdapters("");
                } else if (projectAdapter != null) {
                    projectAdapter.notifyDataSetChanged();
                    filterAdapters("");
                }

                CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("handleItemUserClick lastChipIndex ::"), lastChipIndex, "CustomTextView");
                removeTextChangedListener(textWatcher);
                addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Wraps the text between the last existing chip and the end position as a new chip for the
     * given user or project. With resetText null, it works on the live text and the caret in a
     * check-only mode. Otherwise end is resetSelectionEnd - 1, the separator's position. For
     * example, "Ann Lee " with 8 gives end 7, a range of 0–7, a chip over "Ann Lee", and then
     * lastChipIndex 8. A null model does nothing.
     */
    public void addOrCheckSpannable(CharSequence resetText, int resetSelectionEnd, MModel modelData) {
        if (modelData != null) {
            if (modelData.objectType == 0) {

                EngageUser model = (EngageUser) modelData;
                CharSequence currentText;
                int end;

                String s;
                boolean resetContent = false;
                // Check-only mode: blank text clears the selected users and returns; otherwise the
                // steps below run without building a chip.
                if (resetText == null) {
                    currentText = getText();
                    end = getSelectionEnd();
                    if (end < 1) {
                        end = 1;
                    }

                    s = getText().toString();
                    if (TextUtils.isEmpty(s.trim())) {
                        Cache.selectedComposeUsers.clear();
                        updateQuickContactList();
                        return;
                    }
                    resetContent = true;
                } else {
                    currentText = resetText;
                    s = resetText.toString();
                    end = resetSelectionEnd - 1;
                }
                // position of the last comma before the cursor, or 0
                int start = 0;
                for (int i = end - 1; i >= 0; i--) {
                    char currentCharacter = s.charAt(i);
                    if (Character.valueOf(currentCharacter) == ',') {
                        start = i;
                        break;
                    }
                }

                int currentCursor = 0;
                Editable resultingText = new SpannableStringBuilder(currentText);

                // When the caret is before the end of s (mServer), only chips up to the last comma
                // are considered; otherwise every chip in the text counts.
                int cursorPosition = getSelectionEnd();
                boolean mServer = cursorPosition < s.length();
                ClickableSpan[] spanList = resultingText.getSpans(0, (mServer ? start : resultingText.length()), ClickableSpan.class);
                boolean addSpace = false;
                if (spanList.length > 0) {
                    int mEnd;
                    int spanEnd = resultingText.getSpanEnd(spanList[spanList.length - 1]);
                    ClickableSpan firstSpan = spanList[0];
                    // currentCursor becomes the largest end offset among those chips, or stays 0
                    // when there are none.
                    currentCursor = spanEnd;
                    for (int i = 0; i < spanList.length; i++) {
                        ClickableSpan span = spanList[i];
                        mEnd = resultingText.getSpanEnd(span);
                        if (currentCursor < mEnd) {
                            currentCursor = mEnd;
                        }
                    }
                    // If the character after the last chip is not a comma, a space is inserted
                    // there and both currentCursor and end shift by one. For example, a chip
                    // ending at 7 in "Ann Lee Bo " gives a cursor of 8 and an end of 11. A comma
                    // is simply stepped over.
                    if (currentCursor < s.length()) {
                        Character spanLastCharacter = s.charAt(currentCursor);
                        if (Character.valueOf(spanLastCharacter) != ',') {
                            resultingText.insert(currentCursor, " ");
                            currentCursor = currentCursor + 1;
                            end = end + 1;
                            addSpace = true;
                        } else {
                            currentCursor = currentCursor + 1;
                        }
                    }
                }
                // Negative positions, such as an end of -1 from resetSelectionEnd 0, stop here.
                if (end <= -1 || currentCursor <= -1) {
                    return;
                }
                //insert "space" automatically
                if (resetContent) {
                    ClickableSpan[] innerSpanList;
                    if (addSpace) {
                        innerSpanList = resultingText.getSpans(currentCursor - 1, end - 1,
                                ClickableSpan.class);
                    } else {
                        innerSpanList = resultingText.getSpans(currentCursor, end,
                                ClickableSpan.class);
                    }
                    if (innerSpanList.length <= 0) {
                        if (end > currentCursor) {
                            resultingText.replace(currentCursor, end, " ");
                        }
                    }
                    return;
                }

                // Only ranges longer than one character are turned into chips.
                if (Math.abs((currentCursor - 1) - end) > 1) {
                    String subStringBreakComma;
                    // s is the text before the inserted space, so with addSpace the label is read
                    // one position earlier.
                    if (addSpace) {
                        subStringBreakComma = s.substring(currentCursor - 1, end - 1);
                    } else {
                        subStringBreakComma = s.substring(currentCursor, end);
                    }

                    // A blank range, together with the separator after it, collapses to a single
                    // space.
                    if (subStringBreakComma.trim().length() == 0) {
                        resultingText.replace(currentCursor, end + 1, " ");
                    } else {
                        if (subStringBreakComma.charAt(subStringBreakComma.length() - 1) == ' ') {
                            int mS = currentCursor - 1;
                            int mE = end - 1;
                            if (mS >= 0 && mE >= 0) {
                                subStringBreakComma = s.substring(currentCursor - 1, end - 1);
                            }
                        }
                        // A chip needs a non-null e-mail that is either valid or paired with a
                        // non-empty id; a user without these has the typed text removed instead.
                        if (model.emailId != null && (Utility.isValidEmail(model.emailId)
                                || (model.id != null && model.id.length() != 0))) {
                            BitmapDrawable chipDrawable = createChipDrawable(subStringBreakComma);
                            chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
                            // ImageSpan and UserClickableSpan cover the same exclusive range, so
                            // typing at either edge stays outside the chip. LinkMovementMethod
                            // lets the clickable span receive clicks.
                            resultingText.setSpan(new ImageSpan(chipDrawable), currentCursor, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setMovementMethod(LinkMovementMethod.getInstance());
                            lastSpanIndex = currentCursor;
                            resultingText.setSpan(new UserClickableSpan(model), currentCursor, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            getText().toString().replace(subStringBreakComma, "");
                            resultingText.replace(currentCursor, end, "");
                        }
                    }
                }
                // The result goes through setSpannableText, which sets lastChipIndex from the
                // chips now present.
                setSpannableText(resultingText);
                isTextAdditionInProgress = false;
            } else if (modelData.objectType == 1) {

                // Project branch: the same range and space steps as for users, but check-only mode
                // clears Cache.selectedProjects, and a chip needs a non-empty project name.
                Project model = (Project) modelData;
                CharSequence currentText;
                int end;

                String s;
                boolean resetContent = false;
                if (resetText == null) {
                    currentText = getText();
                    end = getSelectionEnd();
                    if (end < 1) {
                        end = 1;
                    }

                    s = getText().toString();
                    if (TextUtils.isEmpty(s.trim())) {
                        Cache.selectedProjects.clear();
                        updateQuickContactList();
                        return;
                    }
                    resetContent = true;
                } else {
                    currentText = resetText;
                    s = resetText.toString();
                    end = resetSelectionEnd - 1;
                }
                // position of the last comma before the cursor, or 0
                int start = 0;
                for (int i = end - 1; i >= 0; i--) {
                    char currentCharacter = s.charAt(i);
                    if (Character.valueOf(currentCharacter) == ',') {
                        start = i;
                        break;
                    }
                }

                int currentCursor = 0;
                Editable resultingText = new SpannableStringBuilder(currentText);

                int cursorPosition = getSelectionEnd();
                boolean mServer = cursorPosition < s.length();
                ClickableSpan[] spanList = resultingText.getSpans(0, (mServer ? start : resultingText.length()), ClickableSpan.class);
                boolean addSpace = false;
                if (spanList.length > 0) {
                    int mEnd;
                    int spanEnd = resultingText.getSpanEnd(spanList[spanList.length - 1]);
                    ClickableSpan firstSpan = spanList[0];
                    currentCursor = spanEnd;
                    for (int i = 0; i < spanList.length; i++) {
                        ClickableSpan span = spanList[i];
                        mEnd = resultingText.getSpanEnd(span);
                        if (currentCursor < mEnd) {
                            currentCursor = mEnd;
                        }
                    }
                    if (currentCursor < s.length()) {
                        Character spanLastCharacter = s.charAt(currentCursor);
                        if (Character.valueOf(spanLastCharacter) != ',') {
                            resultingText.insert(currentCursor, " ");
                            currentCursor = currentCursor + 1;
                            end = end + 1;
                            addSpace = true;
                        } else {
                            currentCursor = currentCursor + 1;
                        }
                    }
                }
                if (end <= -1 || currentCursor <= -1) {
                    return;
                }
                //insert "space" automatically
                if (resetContent) {
                    ClickableSpan[] innerSpanList;
                    if (addSpace) {
                        innerSpanList = resultingText.getSpans(currentCursor - 1, end - 1,
                                ClickableSpan.class);
                    } else {
                        innerSpanList = resultingText.getSpans(currentCursor, end,
                                ClickableSpan.class);
                    }
                    if (innerSpanList.length <= 0) {
                        if (end > currentCursor) {
                            resultingText.replace(currentCursor, end, " ");
                        }
                    }
                    return;
                }

                if (Math.abs((currentCursor - 1) - end) > 1) {
                    String subStringBreakComma;
                    if (addSpace) {
                        subStringBreakComma = s.substring(currentCursor - 1, end - 1);
                    } else {
                        subStringBreakComma = s.substring(currentCursor, end);
                    }

                    if (subStringBreakComma.trim().length() == 0) {
                        resultingText.replace(currentCursor, end + 1, " ");
                    } else {
                        if (subStringBreakComma.charAt(subStringBreakComma.length() - 1) == ' ') {
                            int mS = currentCursor - 1;
                            int mE = end - 1;
                            if (mS >= 0 && mE >= 0) {
                                subStringBreakComma = s.substring(currentCursor - 1, end - 1);
                            }
                        }
                        // Projects are tested by name, not by e-mail or id, before the chip is
                        // made.
                        if (model.name != null && model.name.length() > 0) {
                            BitmapDrawable chipDrawable = createChipDrawable(subStringBreakComma);
                            chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
                            resultingText.setSpan(new ImageSpan(chipDrawable), currentCursor, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setMovementMethod(LinkMovementMethod.getInstance());
                            lastSpanIndex = currentCursor;
                            resultingText.setSpan(new UserClickableSpan(model), currentCursor, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            getText().toString().replace(subStringBreakComma, "");
                            resultingText.replace(currentCursor, end, "");
                        }
                    }
                }
                setSpannableText(resultingText);
                isTextAdditionInProgress = false;
            }
        }
    }

    /**
     * Location version of addOrCheckSpannable: the same range, comma and space steps, building a
     * LocationClickableSpan. A chip needs a non-null name and a non-empty id. In check-only mode,
     * blank text clears Cache.selectedComposeUsers and returns.
     */
    public void addOrCheckSpannableLocation(CharSequence resetText, int resetSelectionEnd, OfficeLocationModelLite modelData) {
        if (modelData != null) {

            CharSequence currentText;
            int end;

            String s;
            boolean resetContent = false;
            if (resetText == null) {
                currentText = getText();
                end = getSelectionEnd();
                if (end < 1) {
                    end = 1;
                }

                s = getText().toString();
                if (TextUtils.isEmpty(s.trim())) {
                    Cache.selectedComposeUsers.clear();
                    updateQuickContactList();
                    return;
                }
                resetContent = true;
            } else {
                currentText = resetText;
                s = resetText.toString();
                end = resetSelectionEnd - 1;
            }
            // position of the last comma before the cursor, or 0
            int start = 0;
            for (int i = end - 1; i >= 0; i--) {
                char currentCharacter = s.charAt(i);
                if (Character.valueOf(currentCharacter) == ',') {
                    start = i;
                    break;
                }
            }

            int currentCursor = 0;
            Editable resultingText = new SpannableStringBuilder(currentText);

            int cursorPosition = getSelectionEnd();
            boolean mServer = cursorPosition < s.length();
            ClickableSpan[] spanList = resultingText.getSpans(0, (mServer ? start : resultingText.length()), ClickableSpan.class);
            boolean addSpace = false;
            if (spanList.length > 0) {
                int mEnd;
                int spanEnd = resultingText.getSpanEnd(spanList[spanList.length - 1]);
                ClickableSpan firstSpan = spanList[0];
                currentCursor = spanEnd;
                for (int i = 0; i < spanList.length; i++) {
                    ClickableSpan span = spanList[i];
                    mEnd = resultingText.getSpanEnd(span);
                    if (currentCursor < mEnd) {
                        currentCursor = mEnd;
                    }
                }
                if (currentCursor < s.length()) {
                    Character spanLastCharacter = s.charAt(currentCursor);
                    if (Character.valueOf(spanLastCharacter) != ',') {
                        resultingText.insert(currentCursor, " ");
                        currentCursor = currentCursor + 1;
                        end = end + 1;
                        addSpace = true;
                    } else {
                        currentCursor = currentCursor + 1;
                    }
                }
            }
            // The later steps run only when both positions are non-negative, which matches the
            // early return in the user version.
            if (end > -1 && currentCursor > -1) {
                //insert "space" automatically
                if (resetContent) {
                    ClickableSpan[] innerSpanList;
                    if (addSpace) {
                        innerSpanList = resultingText.getSpans(currentCursor - 1, end - 1,
                                ClickableSpan.class);
                    } else {
                        innerSpanList = resultingText.getSpans(currentCursor, end,
                                ClickableSpan.class);
                    }
                    if (innerSpanList.length <= 0) {
                        if (end > currentCursor) {
                            resultingText.replace(currentCursor, end, " ");
                        }
                    }
                    return;
                }

                if (Math.abs((currentCursor - 1) - end) > 1) {
                    String subStringBreakComma;
                    if (addSpace) {
                        subStringBreakComma = s.substring(currentCursor - 1, end - 1);
                    } else {
                        subStringBreakComma = s.substring(currentCursor, end);
                    }

                    if (subStringBreakComma.trim().length() == 0) {
                        resultingText.replace(currentCursor, end + 1, " ");
                    } else {
                        if (subStringBreakComma.charAt(subStringBreakComma.length() - 1) == ' ') {
                            int mS = currentCursor - 1;
                            int mE = end - 1;
                            if (mS >= 0 && mE >= 0) {
                                subStringBreakComma = s.substring(currentCursor - 1, end - 1);
                            }
                        }
                        if (modelData.getName() != null && modelData.getId() != null && modelData.getId().length() != 0) {
                            BitmapDrawable chipDrawable = createChipDrawable(subStringBreakComma);
                            chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
                            resultingText.setSpan(new ImageSpan(chipDrawable), currentCursor, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setMovementMethod(LinkMovementMethod.getInstance());
                            lastSpanIndex = currentCursor;
                            resultingText.setSpan(new LocationClickableSpan(modelData), currentCursor, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            getText().toString().replace(subStringBreakComma, "");
                            resultingText.replace(currentCursor, end, "");
                        }
                    }
                }
                setSpannableText(resultingText);
                isTextAdditionInProgress = false;
            }
        }
    }

    /**
     * Records the location under its id, tells the count callback and refreshes the mode's adapter
     * with an empty filter. If that adapter is missing, it returns before filtering.
     */
    public void addSelectedComposeLocation(OfficeLocationModelLite model) {
        Cache.selectedLocation.put(model.getId(), model);
        if (userCountCallback != null) {
            userCountCallback.userCountChange();
        }

        if (isLocation) {
            if (locationAdapter == null) {
                return;
            }
            locationAdapter.notifyDataSetChanged();
        } else if (isDirectMessage) {
            if (coworkerAdapter == null) {
                return;
            }
            coworkerAdapter.notifyAdapters();
        } else {
            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
            } else if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            } else if (projectAdapter != null) {
                projectAdapter.notifyDataSetChanged();
            } else {
                return;
            }
        }
        filterAdapters("");

    }

    /**
     * Records the project under its id with its name as value, then notifies in the same way as
     * addSelectedComposeLocation.
     */
    public void addSelectedComposeProject(Project model) {
        Cache.selectedProjects.put(model.id, model.name);
        if (userCountCallback != null) {
            userCountCallback.userCountChange();
        }

        if (isLocation) {
            if (locationAdapter == null) {
                return;
            }
            locationAdapter.notifyDataSetChanged();
        } else if (isDirectMessage) {
            if (coworkerAdapter == null) {
                return;
            }
            coworkerAdapter.notifyAdapters();
        } else {
            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
            } else if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            } else if (projectAdapter != null) {
                projectAdapter.notifyDataSetChanged();
            } else {
                return;
            }
        }
        filterAdapters("");

    }

    /**
     * Records the user as e-mail to name in Cache.selectedComposeUsers, then notifies. There is no
     * location branch here, so location mode falls into the colleague, conversation and project
     * checks.
     */
    public void addSelectedComposeUser(EngageUser model) {
        Cache.selectedComposeUsers.put(model.emailId, model.name);
        if (userCountCallback != null) {
            userCountCallback.userCountChange();
        }

        if (isDirectMessage) {
            if (coworkerAdapter == null) {
                return;
            }

            coworkerAdapter.notifyAdapters();
        } else {
            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
            } else if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            } else if (projectAdapter != null) {
                projectAdapter.notifyDataSetChanged();
            } else {
                return;
            }
        }
        filterAdapters("");
    }

    /**
     * Toggles a user picked from the coworker search list. With from 0, the field and the selected
     * users are cleared first, so only this user stays selected; any other value appends the user.
     * Already selected users, or those without a valid e-mail address, have their chip deleted
     * instead.
     */
    public void addUserFromSearchView(MModel modelData, int from) {
        if (modelData != null) {
            if (modelData.objectType == 0) {

                EngageUser model = (EngageUser) modelData;
                removeTextChangedListener(textWatcher);
                if (model.emailId != null && Utility.isValidEmail(model.emailId) && Cache.selectedComposeUsers.get(model.emailId) == null) {
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }
                    if (from == 0) {
                        Cache.selectedComposeUsers.clear();
                        setText("");
                        addChip(model.name.trim() + " ", model);
                    } else {
                        addChip(model.name.trim() + " ", model);
                        lastChipIndex = getText().toString().length();
                    }
                    addSelectedComposeUser(model);
                } else {
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }
                    deleteString(getModelChip(model));
                }
                if (coworkerAdapter != null) {
                    coworkerAdapter.notifyAdapters();
                    filterAdapters("");
                }
                removeTextChangedListener(textWatcher);
                addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Looks the address up in the shared colleagues cache.
     */
    protected EngageUser getColleagueFromEmailID(String emailID) {
        MAColleaguesCache.getInstance();
        return MAColleaguesCache.getColleagueFromEmailID(emailID);
    }

    /**
     * Finds the location chip whose id equals the model's id, ignoring case. Chips with an empty
     * id never match, and null is returned when nothing matches; deleteString ignores null.
     */
    public LocationClickableSpan getModelChip(OfficeLocationModelLite model) {
        if (model != null) {
            LocationClickableSpan[] currentComposeChips = getSpannable().getSpans(0, getText().length(), LocationClickableSpan.class);

            if (currentComposeChips != null) {
                for (int i = 0; i < currentComposeChips.length; i++) {
                    LocationClickableSpan currentComposeChip = currentComposeChips[i];
                    String chipEmail = currentComposeChip.location.getId();
                    if (chipEmail.length() > 0 && chipEmail.equalsIgnoreCase(model.getId())) {
                        return currentComposeChip;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For users, chips match by e-mail address ignoring case; for projects, by id. Chips of the
     * other type compare against "" and are skipped.
     */
    public UserClickableSpan getModelChip(MModel modelData) {
        if (modelData != null) {
            if (modelData.objectType == 0) {
                EngageUser model = (EngageUser) modelData;

                UserClickableSpan[] currentComposeChips = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);

                if (currentComposeChips != null) {
                    for (int i = 0; i < currentComposeChips.length; i++) {
                        UserClickableSpan currentComposeChip = currentComposeChips[i];
                        String chipEmail = "";
                        if (currentComposeChip.model.objectType == 0) {
                            chipEmail = ((EngageUser) currentComposeChip.model).emailId;
                        }
                        if (chipEmail != null && chipEmail.length() > 0 && chipEmail.equalsIgnoreCase(model.emailId)) {
                            return currentComposeChip;
                        }
                    }
                }
            } else if (modelData.objectType == 1) {
                Project model = (Project) modelData;

                UserClickableSpan[] currentComposeChips = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);

                if (currentComposeChips != null) {
                    for (int i = 0; i < currentComposeChips.length; i++) {
                        UserClickableSpan currentComposeChip = currentComposeChips[i];
                        String chipEmail = "";
                        if (currentComposeChip.model.objectType == 1) {
                            chipEmail = ((Project) currentComposeChip.model).id;
                        }
                        if (chipEmail != null && chipEmail.length() > 0 && chipEmail.equalsIgnoreCase(model.id)) {
                            return currentComposeChip;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the trimmed free text after the last chip. For example, "Ann Lee bo" with
     * lastChipIndex 8 gives "bo". It returns "" when the boundary is -1, the text is empty, or the
     * boundary lies beyond the trimmed text.
     */
    public String getNonChipText() {
        String s = "";
        if (lastChipIndex == -1) {
            s = "";
        } else if (getText().toString().isEmpty()) {
            s = "";
        } else if (lastChipIndex > getText().toString().trim().length()) {
            s = "";
        } else {
            s = getText().toString().substring(lastChipIndex).trim();
        }
        return s;
    }

    /**
     * Collects every chip's model except those whose id is "-12", in text order. If the last word
     * after the chips is a valid e-mail address, a temporary out-of-network user is created for
     * it, recorded in Cache.selectedComposeUsers and added to the result. Each call that finds
     * such a word creates a new temporary id.
     */
    public ArrayList<MModel> getSelectedModels() {
        String spanStr;
        int spanStart = 0;
        ArrayList<MModel> chipList = new ArrayList<>();
        UserClickableSpan[] spans = getSpannable().getSpans(0, getText().length(),
                UserClickableSpan.class);
        for (int i = 0, count = spans.length; i < count; i++) {
            spanStr = "";
            if (spans[i].model.objectType == 0) {
                spanStr = ((EngageUser) spans[i].model).name;
            } else if (spans[i].model.objectType == 1) {
                spanStr = ((Project) spans[i].model).name;
            }
            spanStart = spanStart + spanStr.toString().length() + 1;
            if (!(spans[i].model.id.equals("-12"))) {
                chipList.add(spans[i].model);
            }
        }
        if (spanStart != getText().toString().trim().length()) {
            if (spanStart < getText().toString().length()) {
                String mStr = getText().toString().substring(spanStart).trim();
                if (mStr.contains(" ")) {
                    mStr = mStr.substring(mStr.lastIndexOf(" ")).trim();
                }
                if (Utility.isValidEmail(mStr)) {
                    EngageUser user = new EngageUser(Constants.tempColleagueId-- + "", mStr);
                    user.emailId = mStr.trim();
                    user.presence = 2;
                    user.presenceStr = "Offline";
                    user.isOutOfNetwork = true;
                    user.userType = "";
                    Cache.selectedComposeUsers.put(user.emailId, user.name);
                    chipList.add(user);
                }
            }
        }
        return chipList;
    }

    /**
     * Same collection as getSelectedModels, but a trailing address is first looked up in the
     * colleagues cache. Only a found colleague is written to Cache.selectedComposeUsers; an
     * unknown address yields a bare temporary user with only an id, a name and an e-mail set,
     * which is returned but not recorded.
     */
    public ArrayList<MModel> getSelectedUsersForMA() {
        String spanStr;
        int spanStart = 0;
        ArrayList<MModel> chipList = new ArrayList<>();
        UserClickableSpan[] spans = getSpannable().getSpans(0, getText().length(),
                UserClickableSpan.class);
        for (int i = 0, count = spans.length; i < count; i++) {
            spanStr = "";
            if (spans[i].model.objectType == 0) {
                spanStr = ((EngageUser) spans[i].model).name;
            } else if (spans[i].model.objectType == 1) {
                spanStr = ((Project) spans[i].model).name;
            }
            spanStart = spanStart + spanStr.toString().length() + 1;
            if (!(spans[i].model.id.equals("-12"))) {
                chipList.add(spans[i].model);
            }
        }
        if (spanStart != getText().toString().trim().length()) {
            if (spanStart < getText().toString().length()) {
                String mStr = getText().toString().substring(spanStart).trim();
                if (mStr.contains(" ")) {
                    mStr = mStr.substring(mStr.lastIndexOf(" ")).trim();
                }
                if (Utility.isValidEmail(mStr)) {
                    EngageUser user = MAColleaguesCache.getColleagueFromEmailID(mStr);
                    if (user != null)
                        Cache.selectedComposeUsers.put(user.emailId, user.name);
                    else {
                        user = new EngageUser(Constants.tempColleagueId-- + "", mStr.trim());
                        user.emailId = mStr.trim();
                    }
                    chipList.add(user);
                }
            }
        }

        return chipList;
    }

    /**
     * These getters return the shared Cache maps themselves, so callers that change them change
     * the selection.
     */
    protected HashMap<String, OfficeLocationModelLite> getSeletcedLocationHashMap() {
        return Cache.selectedLocation;
    }

    protected HashMap<String, String> getSeletcedProjectHashMap() {
        return Cache.selectedProjects;
    }

    protected HashMap<String, String> getSeletcedUserHashMap() {
        return Cache.selectedComposeUsers;
    }

    /**
     * The field's own Editable, so spans read here are the live chips.
     */
    public Spannable getSpannable() {
        return getText();
    }

    /**
     * Toggles the child at the given position of conversationAdapter, which must be set. A user is
     * added when its e-mail is non-null and either valid or paired with a non-empty id, and it is
     * not yet selected; otherwise its chip is removed. Projects toggle on Cache.selectedProjects.
     */
    public void handleItemClick(int groupPosition, int childPosition) {

        MModel model = conversationAdapter.getChild(groupPosition, childPosition);
        if (model != null) {

            if (model.objectType == 0) {
                removeTextChangedListener(textWatcher);
                EngageUser colleague = (EngageUser) model;
                if (colleague.emailId != null && (Utility.isValidEmail(colleague.emailId)
                        || (colleague.id != null && colleague.id.length() != 0))
                        && Cache.selectedComposeUsers.get(colleague.emailId) == null) {

                    // Free text after the last chip is dropped before either adding or removing.
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }

                    if (Cache.selectedComposeUsers.size() == 1) {
                        addSelectedComposeUser(colleague);
                        addChip(colleague.name.trim() + " ", colleague);
                    } else {
                        addChip(colleague.name.trim() + " ", colleague);
                        addSelectedComposeUser(colleague);
                    }
                    lastChipIndex = getText().toString().length();

                } else {
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }
                    deleteString(getModelChip(colleague));
                }
                if (conversationAdapter != null) {
                    conversationAdapter.notifyDataSetChanged();
                    filterAdapters("");
                }

                CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("handleItemUserClick lastChipIndex ::"), lastChipIndex, "CustomTextView");
                removeTextChangedListener(textWatcher);
                addTextChangedListener(textWatcher);
            } else if (model.objectType == 1) {

                removeTextChangedListener(textWatcher);
                Project project = (Project) model;

                if (Cache.selectedProjects.get(project.id) == null) {

                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }

                    if (Cache.selectedProjects.size() == 1) {
                        addSelectedComposeProject(project);
                        addChip(project.name.trim() + " ", project);
                    } else {
                        addChip(project.name.trim() + " ", project);
                        addSelectedComposeProject(project);
                    }
                    lastChipIndex = getText().toString().length();

                } else {
                    if (getText().toString().trim().length() - lastChipIndex > 0) {
                        Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        setSpannableText(ssb);
                    }
                    deleteString(getModelChip(project));
                }
                if (conversationAdapter != null) {
                    conversationAdapter.notifyDataSetChanged();
                    filterAdapters("");
                }

                CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("handleItemUserClick lastChipIndex ::"), lastChipIndex, "CustomTextView");
                removeTextChangedListener(textWatcher);
                addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Toggles a location chip. A location not yet selected is added; with from 0 it replaces the
     * whole selection. A null or already selected location goes to removal, where a null model
     * finds no chip.
     */
    public void handleItemLocationClick(OfficeLocationModelLite model, int from) {

        removeTextChangedListener(textWatcher);
        if (model != null && Cache.selectedLocation.get(model.getId()) == null) {

            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                setSpannableText(ssb);
            }

            if (from == 0) {
                Cache.selectedLocation.clear();
                setText("");
                addChip(model.getName().trim() + " ", model);
                addSelectedComposeLocation(model);
            } else {
                if (Cache.selectedLocation.size() == 1) {
                    addSelectedComposeLocation(model);
                    addChip(model.getName().trim() + " ", model);
                } else {
                    addChip(model.getName().trim() + " ", model);
                    addSelectedComposeLocation(model);
                }
            }
            lastChipIndex = getText().toString().length();

        } else {
            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                setSpannableText(ssb);
            }
            deleteString(getModelChip(model));
        }

        if (locationAdapter != null) {
            filterAdapters("");
            locationAdapter.notifyDataSetChanged();
        }

        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("handleItemLocationClick lastChipIndex ::"), lastChipIndex, "CustomTextView");
        removeTextChangedListener(textWatcher);
        addTextChangedListener(textWatcher);
    }

    /**
     * Project version of handleItemLocationClick: from 0 keeps only this project, other values
     * append, and an already selected project has its chip removed.
     */
    public void handleItemProjectClick(Project project, int from) {

        removeTextChangedListener(textWatcher);
        if (project != null && Cache.selectedProjects.get(project.id) == null) {

            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                setSpannableText(ssb);
            }

            if (from == 0) {
                Cache.selectedProjects.clear();
                setText("");
                addChip(project.name.trim() + " ", project);
                addSelectedComposeProject(project);
            } else {
                if (Cache.selectedProjects.size() == 1) {
                    addSelectedComposeProject(project);
                    addChip(project.name.trim() + " ", project);
                } else {
                    addChip(project.name.trim() + " ", project);
                    addSelectedComposeProject(project);
                }
            }
            lastChipIndex = getText().toString().length();

        } else {
            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                setSpannableText(ssb);
            }
            deleteString(getModelChip(project));
        }

        if (projectAdapter != null) {
            filterAdapters("");
            projectAdapter.notifyData();
        }

        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("handleItemUserClick lastChipIndex ::"), lastChipIndex, "CustomTextView");
        removeTextChangedListener(textWatcher);
        addTextChangedListener(textWatcher);
    }

    /**
     * Toggles the child at the given position of colleagueAdapter, which must be set. Non-user
     * children are ignored, and a user needs a valid e-mail address to be added.
     */
    public void handleItemUserClick(int groupPosition, int childPosition) {

        MModel model = colleagueAdapter.getChild(groupPosition, childPosition);
        if (model != null) {
            if (model.objectType != 0) {
                return;
            }
            removeTextChangedListener(textWatcher);
            EngageUser colleague = (EngageUser) model;
            if (colleague.emailId != null && Utility.isValidEmail(colleague.emailId)
                    && Cache.selectedComposeUsers.get(colleague.emailId) == null) {

                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    setSpannableText(ssb);
                }

                if (Cache.selectedComposeUsers.size() == 1) {
                    addSelectedComposeUser(colleague);
                    addChip(colleague.name.trim() + " ", colleague);
                } else {
                    addChip(colleague.name.trim() + " ", colleague);
                    addSelectedComposeUser(colleague);
                }
                lastChipIndex = getText().toString().length();

            } else {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable text = getText().replace(lastChipIndex, getText().toString().length(), "");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    setSpannableText(ssb);
                }
                deleteString(getModelChip(colleague));
            }

            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
                filterAdapters("");
            }

            CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("handleItemUserClick lastChipIndex ::"), lastChipIndex, "CustomTextView");
            removeTextChangedListener(textWatcher);
            addTextChangedListener(textWatcher);
        }
    }

    /**
     * Forwards a user item from coworkerAdapter, which must be set, to addUserFromSearchView;
     * other model types are ignored.
     */
    public void handleSectionItemClick(int position, int from) {
        MModel model = coworkerAdapter.getItem(position);
        if (model != null) {
            if (model.objectType == 0) {
                addUserFromSearchView((EngageUser) model, from);
            }
        }
    }

    /**
     * Attaches the watcher once, configures multi-line e-mail input without suggestions or an
     * extract UI, and routes gestures to this view. The long-click listener returns true, so the
     * view's default long-click handling does not run and chips are handled in onLongPress
     * instead.
     */
    public void init(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addTextChangedListener(textWatcher);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setSingleLine(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setHorizontallyScrolling(false);
        gestureDetector = new GestureDetector(context, this);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Only the bits under IME_MASK_ACTION are compared, so other option flags do not affect
        // the check.
        final int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (imeActions == EditorInfo.IME_ACTION_NEXT) {
            // replace the action with "next" or "done"
            outAttrs.imeOptions ^= imeActions;

            // Since the action bits were just cleared by the XOR, OR-ing in one action leaves
            // exactly that action.
            outAttrs.imeOptions |= showNextInIme ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        }

        // Clearing NO_ENTER_ACTION, which init sets, lets the keyboard show the chosen action on
        // its enter key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return ic;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        if (isLocation) {
            addOrCheckSpannableLocation(null, 0, null);
        } else {
            addOrCheckSpannable(null, 0, null);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is consumed, so a hardware enter key never adds a newline; afterTextChanged strips
        // newlines that arrive as text.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Empty text has no chips to act on.
        if (getText().toString().trim() == null || getText().toString().length() == 0) {
            return;
        }

        // The touch point becomes a text offset, moved back off plain spaces so a press just after
        // a chip still finds it.
        int offset = getOffsetForPosition(this, e.getX(), e.getY());
        offset = findNonChipOffset(offset);

        if (isLocation) {
            LocationClickableSpan[] spans = getSpannable().getSpans(0, getText().length(),
                    LocationClickableSpan.class);
            LocationClickableSpan currentSpan = null;
            for (int i = 0; i < spans.length; i++) {
                LocationClickableSpan span = spans[i];
                int start = getChipStart(span);
                int end = getChipEnd(span);
                if (offset >= start && offset <= end) {
                    currentSpan = span;
                    break;
                }
            }

            // Only a chip containing the offset, and whose location id is not "-12", gets the
            // delete dialog.
            if (currentSpan == null || currentSpan.location.getId().equals("-12")) {
                return;
            }

            final String[] items = new String[]{"Delete"};

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(currentSpan.location.getName());

            final LocationClickableSpan span = currentSpan;
            // Confirming runs deleteString for that chip; any exception is logged and the dialog
            // still closes.
            builder.setPositiveButton(R.string.str_delete, (dialog, which) -> {
                try {
                    deleteString(span);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                dialog.dismiss();
            });

            // Create and show the alert dialog
            AlertDialog dialog = builder.create();
            dialog.show();
            // The cancel listener is set on the dialog itself, so cancelling restores the cursor.
            dialog.setOnCancelListener(dialog1 -> {
                setCursorVisible(true);
                setSelection(getText().length());
            });
        } else {
            // User and project chips use the inclusive search of findUserSpanAt; chips whose model
            // id is "-12" are left alone.
            UserClickableSpan currentSpan = findUserSpanAt(offset);

            if (currentSpan != null) {

                String id = "";
                if (currentSpan.model.objectType == 0) {
                    id = ((EngageUser) currentSpan.model).id;
                } else if (currentSpan.model.objectType == 1) {
                    id = ((Project) currentSpan.model).id;
                }
                if (id.equals("-12")) {
                    return;
                }

                final String[] items = new String[]{"Delete"};

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String mName = "";
                if (currentSpan.model.objectType == 0) {
                    mName = ((EngageUser) currentSpan.model).name;
                } else if (currentSpan.model.objectType == 1) {
                    mName = ((Project) currentSpan.model).name;
                }
                // The dialog title is the chip's user or project name, and its single item is
                // handed to ChipDeleteClickListener with this view and the chip.
                builder.setTitle(mName);

                // Removing People/coworker
                builder.setItems(items, new ChipDeleteClickListener(this, currentSpan));

                // Create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
                builder.setOnCancelListener(new ChipDialogCancelListener(this));
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // In direct-message mode, a tap on a chip deletes it at once, without a dialog, unless its
        // id is "-12".
        if (isDirectMessage) {
            if (getText().toString().trim() == null || getText().toString().length() == 0) {
                return false;
            }

            int offset = getOffsetForPosition(this, e.getX(), e.getY());
            UserClickableSpan currentSpan = findUserSpanAt(findNonChipOffset(offset));

            if (currentSpan != null) {
                String id = "";
                if (currentSpan.model.objectType == 0) {
                    id = ((EngageUser) currentSpan.model).id;
                } else if (currentSpan.model.objectType == 1) {
                    id = ((Project) currentSpan.model).id;
                }
                if (!id.equals("-12")) {
                    deleteString(currentSpan);
                }
            }
        } else {
            // In other modes, a tap opens the same delete dialog as a long press.
            onLongPress(e);
        }
        return true;
    }

    /**
     * Takes focus, hands the event to the gesture detector for chip taps and long presses, then
     * moves the caret to the end of the trimmed text. For example, "Ann Lee " puts the caret at 7.
     * Returning true keeps the superclass from placing the caret or starting selection itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isFocused()) {
            requestFocus();
        }
        if (getText().toString().trim() != null || getText().toString().trim().length() != 0) {
            gestureDetector.onTouchEvent(event);
        }
        setCursorVisible(true);
        setFocusableInTouchMode(true);
        setSelection(getText().toString().trim().length());
        return true;
    }

    /**
     * Keeps the caret out of the middle of the text. Selections touching the start or end are left
     * as they are, except a caret at 0 while user chips exist; everything else jumps to the end.
     * For example, with length 11, (5,5) moves to 11 and (11,11) stays. The setSelection call
     * re-enters this method with 11, which returns at once.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {

        if (getText().toString().trim() == null && getText().toString().trim().length() == 0) {
            return;
        }

        if ((selStart == 0 || selStart >= getText().length() || selEnd == 0 || selEnd >= getText().length())
                && !(selStart == 0
                && selEnd == 0
                && getSpannable().getSpans(0, getText().length(), UserClickableSpan.class).length > 0)) {
            return;
        }
        setCursorVisible(true);
        setSelection(getText().length());
    }

    /**
     * Removes a location chip together with the one character after it, usually its separator
     * space. For example, "Ann Bo " with a chip over 4–6 becomes "Ann ". When that character lies
     * past the end, only the chip range is removed. The text is rewritten, lastSpanIndex is moved
     * to the last remaining chip, and the location is dropped from Cache.selectedLocation.
     */
    public void deleteString(LocationClickableSpan selectedChip) {
        if (selectedChip != null) {
            String spanText = selectedChip.location.getName();
            String id = selectedChip.location.getId();
            int removeCursor = getSpannable().getSpanStart(selectedChip);
            removeCursor = getSpannable().getSpanEnd(selectedChip);
            // Both flags make the watcher skip this edit; they are set again after
            // setSpannableText and cleared at the end.
            isTextDeletedFromTouch = true;
            isTextAdditionInProgress = true;

            SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
            removeCursor = removeCursor + 1;
            boolean validStartAndEndValue = false;
            try {
                // The probe subSequence throws when the extended end exceeds the text length,
                // which selects the fallback of removing the chip alone.
                CharSequence removeText = ssb.subSequence(Math.min(getSpannable().getSpanStart(selectedChip), removeCursor),
                        Math.max(getSpannable().getSpanStart(selectedChip), removeCursor));
                validStartAndEndValue = true;
            } catch (Exception e) {
                validStartAndEndValue = false;
            }
            ssb.replace(Math.min(getSpannable().getSpanStart(selectedChip),
                    (validStartAndEndValue ? removeCursor : getSpannable().getSpanEnd(selectedChip))),
                    Math.max(getSpannable().getSpanStart(selectedChip),
                            (validStartAndEndValue ? removeCursor : getSpannable().getSpanEnd(selectedChip))), "");
            removeTextChangedListener(textWatcher);
            setSpannableText(ssb);
            removeTextChangedListener(textWatcher);
            addTextChangedListener(textWatcher);

            LocationClickableSpan[] spans = ssb.getSpans(0, ssb.length(), LocationClickableSpan.class);
            if (spans.length > 0) {
                LocationClickableSpan recentSpan = spans[spans.length - 1];
                String chipText = recentSpan.location.getName();
                // lastSpanIndex becomes the trimmed length minus the last chip's name. For
                // example, "Ann " with chip "Ann" gives 0.
                lastSpanIndex = ssb.toString().trim().length() - chipText.length();

            } else {
                if (userCountCallback != null) {
                    userCountCallback.userCountChange();
                }

            }

            deleteFromHashMap(spanText, -1, id);
            isTextDeletedFromTouch = false;
            isTextAdditionInProgress = false;
        }
    }

    /**
     * Removes entries for a deleted chip from the selection maps. It iterates over clones because
     * removeSelectedComposeUser changes the originals during the loop. Locations match on id.
     * Users (type 0) match on display name, so every selected user with that name is removed.
     * Projects (type 1) must match both id and name.
     */
    protected void deleteFromHashMap(String deleteChip, int type, String id) {
        HashMap<String, OfficeLocationModelLite> hMap = null;
        HashMap<String, String> uMap = null;
        if (isLocation) {
            // Location mode takes this branch regardless of type, and the else-if below is then
            // skipped.
            hMap = (HashMap<String, OfficeLocationModelLite>) getSeletcedLocationHashMap().clone();
        }
        if (type == 0) {
            uMap = (HashMap<String, String>) getSeletcedUserHashMap().clone();
        } else if (type == 1) {
            uMap = (HashMap<String, String>) getSeletcedProjectHashMap().clone();
        }

        if (hMap != null) {
            Iterator<Map.Entry<String, OfficeLocationModelLite>> iter = hMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, OfficeLocationModelLite> entry = iter.next();
                if ((id.trim()).equals(entry.getKey())) {
                    removeSelectedComposeUser(entry.getKey(), type);
                }
            }
        } else if (uMap != null) {
            Iterator<Map.Entry<String, String>> iter = uMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (type == 0) {
                    if (deleteChip.trim().equals(entry.getValue().trim())) {
                        removeSelectedComposeUser(entry.getKey(), type);
                    }
                } else if (id.equals(entry.getKey())) {
                    if (deleteChip.trim().equals(entry.getValue().trim())) {
                        removeSelectedComposeUser(entry.getKey(), type);
                    }

                }

            }
        }
        // Whatever was removed, the caret goes back to the end of the text.
        updateQuickContactList();
        setCursorVisible(true);
        setSelection(getText().length());
    }

    /**
     * Same removal as the location deleteString, for user and project chips. mTag 0 or 1 tells
     * deleteFromHashMap which map to search, and -1, for other model types, searches none.
     */
    public void deleteString(UserClickableSpan selectedChip) {
        if (selectedChip != null) {
            String spanText = "";
            String id = "";
            int mTag = -1;
            if (selectedChip.model.objectType == 0) {
                mTag = 0;
                spanText = ((EngageUser) selectedChip.model).name;
                id = ((EngageUser) selectedChip.model).id;
            } else if (selectedChip.model.objectType == 1) {
                mTag = 1;
                spanText = ((Project) selectedChip.model).name;
                id = ((Project) selectedChip.model).id;
            }
            int removeCursor = getSpannable().getSpanStart(selectedChip);
            removeCursor = getSpannable().getSpanEnd(selectedChip);
            isTextDeletedFromTouch = true;
            isTextAdditionInProgress = true;

            SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
            removeCursor = removeCursor + 1;
            boolean validStartAndEndValue = false;
            try {
                CharSequence removeText = ssb.subSequence(Math.min(getSpannable().getSpanStart(selectedChip), removeCursor),
                        Math.max(getSpannable().getSpanStart(selectedChip), removeCursor));
                validStartAndEndValue = true;
            } catch (Exception e) {
                validStartAndEndValue = false;
            }
            ssb.replace(Math.min(getSpannable().getSpanStart(selectedChip),
                    (validStartAndEndValue ? removeCursor : getSpannable().getSpanEnd(selectedChip))),
                    Math.max(getSpannable().getSpanStart(selectedChip),
                            (validStartAndEndValue ? removeCursor : getSpannable().getSpanEnd(selectedChip))), "");
            removeTextChangedListener(textWatcher);
            setSpannableText(ssb);
            removeTextChangedListener(textWatcher);
            addTextChangedListener(textWatcher);

            UserClickableSpan[] spans = ssb.getSpans(0, ssb.length(), UserClickableSpan.class);
            if (spans.length > 0) {
                UserClickableSpan recentSpan = spans[spans.length - 1];
                String mStr = "";
                if (recentSpan.model.objectType == 0) {
                    mStr = ((EngageUser) recentSpan.model).name;
                } else if (recentSpan.model.objectType == 1) {
                    mStr = ((Project) recentSpan.model).name;
                }

                // lastSpanIndex is the trimmed length minus the last remaining chip's name; for
                // example, "Ann Lee " gives 0.
                lastSpanIndex = ssb.toString().trim().length() - mStr.length();

            } else {
                if (userCountCallback != null) {
                    userCountCallback.userCountChange();
                }
            }

            deleteFromHashMap(spanText, mTag, id);
            isTextDeletedFromTouch = false;
            isTextAdditionInProgress = false;
        }
    }

    /**
     * The key is an e-mail address for users and an id for projects and locations. After removal,
     * the count callback and the mode's adapter are notified, and the filter is reset when an
     * adapter exists.
     */
    protected void removeSelectedComposeUser(String email, int type) {
        if (isLocation) {
            Cache.selectedLocation.remove(email);
        } else if (type == 0) {
            Cache.selectedComposeUsers.remove(email);
        } else if (type == 1) {
            Cache.selectedProjects.remove(email);
        }

        if (userCountCallback != null) {
            userCountCallback.userCountChange();
        }

        if (isLocation) {
            if (locationAdapter == null) {
                return;
            }
            locationAdapter.notifyDataSetChanged();
        } else if (isDirectMessage) {
            if (coworkerAdapter == null) {
                return;
            }
            coworkerAdapter.notifyAdapters();
        } else {
            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
            } else if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            } else if (projectAdapter != null) {
                projectAdapter.notifyData();
            } else {
                return;
            }
        }
        filterAdapters("");
    }

    /**
     * Returns the watcher-related flags to their idle state; setSpannableText runs this before
     * every rewrite.
     */
    public void resetFlags() {
        isContactAddedFromDb = false;
        isTextAdditionInProgress = false;
        checkValidation = true;
        changeBeforeIndex = true;
    }

    public void setCountChangeListener(IUserCountChangeCallback countInterface) {
        this.userCountCallback = countInterface;
    }

    /**
     * Copies the given models into the field's own list and sets the coworker adapter used in
     * direct-message mode and as the last fallback.
     */
    public void setCustomAdapter(AddCoworkerListAdapter adapter, ArrayList<MModel> modelList) {
        this.modelList.clear();
        this.modelList.addAll(modelList);
        this.coworkerAdapter = adapter;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are visible here.
     */
    public void setData(MASelectColleagueExpandableListAdapter mAdapter, ArrayList<MModel> modelList) {
        this.modelList = modelList;
        this.colleagueAdapter = mAdapter;
    }

    /**
     * Only the adapter is kept; the location list is not stored.
     */
    public void setData(@Nullable LocationAdapterLite mAdapter, @NotNull ArrayList<OfficeLocationModelLite> modelList) {
        this.locationAdapter = mAdapter;
    }

    public void setData(SelectConversationExpandableListAdapter mAdapter, ArrayList<MModel> modelList) {
        this.modelList = modelList;
        this.conversationAdapter = mAdapter;
    }

    /**
     * Projects are copied into the shared model list, replacing its earlier contents.
     */
    public void setData(SelectProjectRecyclerAdapter mAdapter, List<Project> modelList) {
        this.modelList.clear();
        this.modelList.addAll(modelList);
        this.projectAdapter = mAdapter;
    }

    public void setIsDirectMessage(boolean isDirectMessage) {
        this.isDirectMessage = isDirectMessage;
    }

    public void setIsLocation(boolean isLocation) {
        this.isLocation = isLocation;
    }

    /**
     * The argument is ignored; the current Editable is returned.
     */
    public Spannable setSpannable(String recipientsStr) {
        return getText();
    }

    public void showNextinIME(boolean show) {
        showNextInIme = show;
    }

    /**
     * Explains that the typed address cannot be invited, using a different message when the access
     * value is "M". The dialog cannot be dismissed by cancelling; its OK button removes the typed
     * range through removeTextRange.
     */
    public void showUnauthorizeToInviteDialog(final int startCursor, final int endCursor, final String filterText) {
        String message = context.getString(R.string.error_not_authorized_to_invite);
        if (Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M")) {
            message = context.getString(R.string.error_not_authorized_to_invite_moderate);
        }

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeTextRange(startCursor, endCursor, filterText);
            }
        });
        alertDialog.create().show();
    }

    public void updateFromInviteFlag(boolean inviteOptionAvailable) {
        inviteFlag = inviteOptionAvailable;
    }

    /**
     * Has no body here; the selection-changing paths call it, and a subclass may override it.
     */
    public void updateQuickContactList() {
    }

    /**
     * Marks a location chip's range and carries its model. Clicks do nothing, and the covered text
     * is painted transparent without underline; the ImageSpan on the same range supplies what is
     * seen.
     */
    public class LocationClickableSpan extends ClickableSpan {
        OfficeLocationModelLite location;

        public LocationClickableSpan(OfficeLocationModelLite loc) {
            location = loc;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.TRANSPARENT);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Marks a user or project chip's range and carries its MModel, which objectType tells apart.
     * Clicks do nothing, and the text is painted transparent under the chip image.
     */
    public class UserClickableSpan extends ClickableSpan {
        MModel model;

        public UserClickableSpan(MModel _model) {
            super();
            model = _model;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.TRANSPARENT);
            ds.setUnderlineText(false);
        }
    }
}
