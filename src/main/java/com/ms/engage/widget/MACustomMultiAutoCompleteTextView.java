/*
 * A recipient field that turns typed or picked users and projects into chips. Each chip is an
 * ImageSpan bitmap, with a clickable span over the same range that carries the model object. Edits
 * go through textWatcher: onTextChanged filters the adapter and, when a space ends a token,
 * converts it into a chip, with a placeholder user for an unknown email. afterTextChanged catches
 * a backspace into the last chip and removes the whole chip. Picks are mirrored into
 * Cache.selectedComposeUsers or Cache.selectedProjects, with the name as the map value.
 * setSpannableText is the shared write path and recomputes lastChipIndex, the offset where free
 * typing begins.
 */
package com.ms.engage.widget;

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
import android.text.style.CharacterStyle;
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
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.ProjectPickerAdapter;
import com.ms.engage.ui.UserPickerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.model.MModel;

/**
 * Implements OnGestureListener so that the GestureDetector fed from onTouchEvent can send single
 * taps and long presses to the chip delete dialog.
 */
public class MACustomMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView implements GestureDetector.OnGestureListener{

    /**
     * Set in init; used for dialogs, resources and inflating chip views.
     */
    private Context context;
    /**
     * Built in init with this view as its listener, and fed every touch event from onTouchEvent.
     */
    private GestureDetector gestureDetector;

    /**
     * Maps a touch point to a character offset: first the layout line from y, then the offset
     * inside that line from x. Returns -1 while the view has no layout yet.
     */
    public int getOffsetForPosition(TextView textView, float x, float y) {
        if (textView.getLayout() == null) {
            return -1;
        }
        final int line = getLineAtCoordinate(textView, y);
        final int offset = getOffsetAtCoordinate(textView, line, x);
        return offset;
    }

    private int getOffsetAtCoordinate(TextView textView, int line, float x) {
        x = convertToLocalHorizontalCoordinate(textView,x);
        return textView.getLayout().getOffsetForHorizontal(line, x);
    }
    /**
     * Turns a view x into layout space: it removes the left padding, clamps into the content
     * width, then adds the horizontal scroll. For example, with 16 px padding a touch at x=10
     * becomes -6, is clamped to 0, then shifted by getScrollX.
     */
    private float convertToLocalHorizontalCoordinate(TextView textView,float x) {
        x -= textView.getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        x = Math.max(0.0f, x);
        // The minus one keeps the point inside the last usable column, so getOffsetForHorizontal
        // never receives a value on the right padding.
        x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, x);
        x += textView.getScrollX();
        return x;
    }
    /**
     * Vertical version of the same clamp-and-scroll conversion; the result is passed to
     * Layout.getLineForVertical to find the line under the touch.
     */
    private int getLineAtCoordinate(TextView textView, float y) {
        y -= textView.getTotalPaddingTop();
        // Clamp the position to inside of the view.
        y = Math.max(0.0f, y);
        y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, y);
        y += textView.getScrollY();
        return textView.getLayout().getLineForVertical((int) y);
    }
    /**
     * Keeps the caret out of the chips. Any selection strictly inside the text, or a caret at 0
     * while user chips exist, is moved to the end. The setSelection call re-enters this method
     * with selStart equal to the length, which fails both conditions, so it stops after one pass.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if(getText().toString().trim() != null || getText().toString().trim().length() != 0){
        // Example: in "Ann Bob " (length 8), a tap that selects offset 3 passes 3 != 0 and 3 < 8,
        // so the caret jumps to 8.
        if ((selStart != 0 && selStart < getText().length() && selEnd != 0 && selEnd < getText().length())
                || (selStart == 0 && selEnd == 0  && getSpannable().getSpans(0, getText().length(), UserClickableSpan.class).length > 0)) {
            setCursorVisible(true);
            setSelection(getText().length());
        }
        }
    }
    /**
     * Consumes the tap whenever the field has text. If a chip lies under the touch, it opens a
     * dialog titled with that chip's name, holding one Delete item. Long presses arrive here too
     * through onLongPress.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(getText().toString().trim() != null && getText().toString().length() != 0){
            int offset = getOffsetForPosition(this, e.getX(), e.getY());
            // Inside the text (without trailing spaces), step back over spaces to the nearest chip
            Editable text = getText();
            // Measures the text without trailing blanks. For "Ann " the length becomes 3, so taps
            // in the empty tail after the last chip are not walked back.
            int textLength = text.length();
            for (int i = textLength - 1; i >= 0 && text.charAt(i) == ' '; i--) {
                textLength--;
            }
            // For a tap inside the text, step left over separator spaces not covered by a span. A
            // tap in the gap between two chips then lands on the chip to its left.
            if (offset < textLength) {
                while (offset >= 0 && text.charAt(offset) == ' ' && getSpanAtOffset(offset) == null) {
                    offset--;
                }
            }
            // Whichever span is found, the title is read as a project or a user name, depending on
            // isProjectMode.
            ClickableSpan clickableSpan = getSpanAtOffset(offset);
            if(clickableSpan != null) {
                // With a single item, the only choice the click listener can get is the Delete
                // entry; it receives this view and the tapped span.
                String items[] = new String[] { "Delete" };
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle(isProjectMode?((ProjectClickableSpan)clickableSpan).project.name:((UserClickableSpan)clickableSpan).user.name);
                adb.setItems(items, new ChipDeleteClickListener(this,clickableSpan));
                // This is set before create(), so the built dialog gets the listener through the
                // builder.
                adb.setOnCancelListener(new ChipDeleteCancelListener(this));
                adb.create().show();
            }
            return true;
        }
        return false;
    }

    /**
     * Linear scan of every ClickableSpan, matching inclusively at both ends. An offset equal to a
     * chip's end, which is the separator space after it, still selects that chip. Example: "Ann
     * Bob " with chips [0,3) and [4,7): offset 3 gives Ann and offset 4 gives Bob. Where two
     * ranges touch, the first span in getSpans order wins.
     */
    private ClickableSpan getSpanAtOffset(int offset) {
        ClickableSpan[] spans = getSpannable().getSpans(0, getText().length(), ClickableSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ClickableSpan span = spans[i];
            int start = getSpannable().getSpanStart(span);
            int end = getSpannable().getSpanEnd(span);
            if(offset >= start  && offset <= end){
                return span;
            }
        }
        return null;
    }

    /**
     * Marker span that holds the EngageUser for one chip, over the same range as the chip's
     * ImageSpan. onClick does nothing because taps are handled by the gesture detector.
     * updateDrawState makes the text transparent and removes the underline, so the default
     * ClickableSpan link look is not painted.
     */
    public class UserClickableSpan extends ClickableSpan{
        /**
         * Read by getSelectedUsers, the tap dialog title and the backspace delete path, which
         * matches on user.name.
         */
        EngageUser user;


        public UserClickableSpan(EngageUser toUser) {
            this.user = toUser;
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
     * Project counterpart of UserClickableSpan. It carries the Project shown by a chip and paints
     * nothing of its own.
     */
    public class ProjectClickableSpan extends ClickableSpan{
        /**
         * Its name is matched against typed text during deletion and summed to compute
         * lastChipIndex.
         */
        Project project;


        public ProjectClickableSpan(Project project) {
            this.project = project;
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



    public boolean isCharaterAdded           = true;
    /**
     * When true, the add logic takes the text length as the insert position instead of the
     * selection end; set only while a known colleague's chip is being inserted.
     */
    public boolean isContactAddedFromDb      = false;
    /**
     * Guard that makes the watcher skip its add and delete logic while this class edits the text
     * itself; resetFlags clears it on each setSpannableText call.
     */
    public boolean isTextAdditionInProgress    = false;
    /**
     * Set false in replaceText and back to true in resetFlags; this class does not read it
     * otherwise.
     */
    public boolean checkValidation = true;
    /**
     * Set while a chip is being removed, so the text shrinking from that removal is not handled
     * again as a user deletion.
     */
    public boolean isTextDeletedFromTouch = false;
    /**
     * Selection start captured in beforeTextChanged; on a backspace this is the end of the token
     * that was being deleted into.
     */
    public int beforeChangeIndex=0;
    public int afterChangeIndex=0;
    public LayoutInflater layoutInflater;
    /**
     * The add logic runs only when the new text is longer than this. This class only reads it, so
     * at its initial 0 any non-blank text qualifies.
     */
    public int stringLength = 0;

    /**
     * Text as it was before the current change; a shorter new text signals a deletion, and the
     * deleted chip name is sliced out of this string.
     */
    private String previousText="";
    /**
     * Offset where free typing starts: the sum of each chip name's trimmed length plus one
     * separator. Chips "Ann" and "Bob" give 4 + 4 = 8.
     */
    public int lastChipIndex = 0;

    /**
     * Start offset of the last chip, used to slice previousText when a backspace reaches that
     * chip; updated when a chip is built or removed.
     */
    int tokenStartIndex = 0;
    /**
     * Set when afterTextChanged strips a trailing newline; that pass then skips the deletion
     * logic.
     */
    boolean newlineHandled = false;
    /**
     * Source lists passed to Utility.getUsers or Utility.getProject when updateQuickContactList
     * refreshes the adapter.
     */
    private ArrayList<EngageUser> userList = new ArrayList<>();
    private ArrayList<Project> projectList = new ArrayList<>();
    /**
     * Chooses which span class, cache map and adapter cast every method uses; set by the
     * setAdapter overloads.
     */
    boolean isProjectMode = false;
    private boolean isDirectMessage;
    /**
     * When true, an unknown email typed by a user who is not an admin and lacks "A" invite access
     * brings up the unauthorized dialog instead of a chip.
     */
    private boolean isFromInviteFlag = false;
    /**
     * When true, spaces belong to an entry and only a trailing "/" completes it.
     */
    public boolean isAllowSpace= false;
    /**
     * Decides whether an IME NEXT action stays NEXT or becomes DONE in onCreateInputConnection.
     */
    private boolean showNextInIme = true;
    /**
     * When true, the adapter is filtered with everything typed after the last chip rather than
     * just the last character.
     */
    public boolean fromAddMember = false;

    /**
     * Each method of this watcher removes and re-adds the watcher around its own edits. Otherwise
     * setText or replace would call back into it while it is still running.
     */
    TextWatcher textWatcher = new TextWatcher(){


        @Override
        public void afterTextChanged(Editable s) {
            // A newline typed at the end is cut out right away; without removing the watcher
            // first, that replace would re-enter this method.
            if (s.length() != 0 && s.subSequence(s.length()-1, s.length()).toString().equals("\n")) {
                newlineHandled = true;
                removeTextChangedListener(textWatcher);
                s.replace(s.length()-1, s.length(),"");
                addTextChangedListener(textWatcher);
            } else
                newlineHandled = false;
            afterChangeIndex = getSelectionEnd();
            if(!newlineHandled)
            if(!isTextDeletedFromTouch && getText().toString().length()<previousText.length() && !isTextAdditionInProgress ){
                // The text from tokenStartIndex to the caret before the edit is the last chip's
                // name as it stood. Example: previousText "Ann Bob ", tokenStartIndex 4, caret 8
                // gives "Bob ", which trims to "Bob". If the slice throws, fullText stays empty
                // and nothing below runs.
                int deleteIndex = beforeChangeIndex;
                String fullText = "" ;
                try {
                    if (tokenStartIndex != -1)
                        fullText = previousText.substring(tokenStartIndex,deleteIndex);
                    else
                        fullText = previousText;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Text made only of spaces is reduced to empty, so a deleted separator alone
                // triggers no chip removal.
                if(fullText.trim().length() == 0){
                    fullText = fullText.replace(" ","");
                }
                if(!TextUtils.isEmpty(fullText.trim())){
                    // Only the text before the new caret is searched for chips; the same prefix is
                    // written back when no chip name matches.
                    int position = getSelectionEnd();
                    if(position==-1)return;
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getText().subSequence(0, position));
                    boolean foundUserToDelete = false;
                    // The loop only checks whether any chip's name equals the deleted token. The
                    // chip that is removed is the last one before the caret.
                    if(isProjectMode) {
                        ProjectClickableSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), ProjectClickableSpan.class);
                        if (spans.length > 0) {
                            for (ProjectClickableSpan span : spans) {
                                if(fullText!=null && fullText.trim().equalsIgnoreCase(span.project.name)){
                                    ProjectClickableSpan clickableSpan = spans[spans.length - 1];
                                    // Offsets are read from the live text before it is replaced,
                                    // because the builder copy below is the one that gets edited.
                                    int spanStart = getSpanStartPosition(clickableSpan);
                                    int spanEnd = getSpanEndPosition(clickableSpan);
                                    // These flags mark a chip removal in progress while
                                    // deleteFromHashMap and setSpannableText run. setSpannableText
                                    // clears isTextAdditionInProgress itself through resetFlags.
                                    isTextDeletedFromTouch = true;
                                    isTextAdditionInProgress = true;
                                    SpannableStringBuilder builder = new SpannableStringBuilder(getText());
                                    // deleteFromHashMap compares its argument against map values,
                                    // and selectedProjects holds project names as values, so
                                    // the project name is passed here.
                                    deleteFromHashMap(clickableSpan.project.name);
                                    String text = "";
                                    boolean showError = false;
                                    try {
                                        // The first attempt removes the chip plus the one
                                        // character after it, the separating space. If that range
                                        // runs past the text end, subSequence throws and the
                                        // chip's exact range is removed instead. Example: chip
                                        // [4,7) in the 7-character "Ann Bob" gives [4,8), which is
                                        // out of range, so [4,7) is used.
                                        text = builder.subSequence(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1)).toString();
                                        showError = false;
                                    } catch (Exception e) {
                                        showError = true;
                                    }
                                    if (!showError) {
                                        builder.replace(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1), "");
                                    } else {
                                        builder.replace(Math.min(spanStart, spanEnd), Math.max(spanStart, spanEnd), "");
                                    }
                                    removeTextChangedListener(textWatcher);
                                    setSpannableText(builder);
                                    addTextChangedListener(textWatcher);
                                    // Points tokenStartIndex at the new last chip: the trimmed
                                    // text length minus that chip's name length. Example: "Ann "
                                    // trims to 3, and 3 - 3 = 0.
                                    ProjectClickableSpan[] spans1 = builder.getSpans(0, builder.length(), ProjectClickableSpan.class);
                                    if (spans1.length > 0) {
                                        ProjectClickableSpan clickableSpan1 = spans1[spans1.length - 1];
                                        tokenStartIndex = builder.toString().trim().length() - clickableSpan1.project.name.length();
                                    }
                                    isTextDeletedFromTouch = false;
                                    isTextAdditionInProgress = false;
                                    foundUserToDelete = true;
                                    break;

                                }
                            }
                        }
                    } else {
                        // User-mode version of the project branch above, matching fullText against
                        // each user's name.
                        UserClickableSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), UserClickableSpan.class);
                        if (spans.length > 0) {
                            for (UserClickableSpan span : spans) {
                                if (fullText!=null && fullText.trim().equalsIgnoreCase(span.user.name)) {
                                    UserClickableSpan clickableSpan = spans[spans.length - 1];
                                    int spanStart = getSpanStartPosition(clickableSpan);
                                    int spanEnd = getSpanEndPosition(clickableSpan);
                                    isTextDeletedFromTouch = true;
                                    isTextAdditionInProgress = true;
                                    SpannableStringBuilder builder = new SpannableStringBuilder(getText());
                                    // The cache maps hold names as values, so the user's name is
                                    // what deleteFromHashMap compares.
                                    deleteFromHashMap(clickableSpan.user.name);
                                    String text = "";
                                    boolean showError = false;
                                    try {
                                        text = builder.subSequence(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1)).toString();
                                        showError = false;
                                    } catch (Exception e) {
                                        showError = true;
                                    }
                                    if (!showError) {
                                        builder.replace(Math.min(spanStart, spanEnd + 1), Math.max(spanStart, spanEnd + 1), "");
                                    } else {
                                        builder.replace(Math.min(spanStart, spanEnd), Math.max(spanStart, spanEnd), "");
                                    }
                                    removeTextChangedListener(textWatcher);
                                    setSpannableText(builder);
                                    addTextChangedListener(textWatcher);
                                    UserClickableSpan[] spans1 = builder.getSpans(0, builder.length(), UserClickableSpan.class);
                                    if (spans1.length > 0) {
                                        UserClickableSpan clickableSpan1 = spans1[spans1.length - 1];
                                        tokenStartIndex = builder.toString().trim().length() - clickableSpan1.user.name.length();
                                    }
                                    isTextDeletedFromTouch = false;
                                    isTextAdditionInProgress = false;
                                    foundUserToDelete = true;
                                    break;
                                }
                            }
                        }
                    }
                        // If no chip name matched, only plain text was deleted. The text is cut
                        // back to the part before the caret and rewritten, which also recounts
                        // lastChipIndex.
                        if(!foundUserToDelete) {
                            try {
                                removeTextChangedListener(textWatcher);
                                setSpannableText(stringBuilder);
                                addTextChangedListener(textWatcher);
                            } catch (Exception e) {
                            }
                        }

                    }
                }

        }
        // Records the caret and the full text before each change, for the deletion check in
        // afterTextChanged.
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after){
            beforeChangeIndex = getSelectionStart();
            previousText = s.toString();
        }
        // Add path: it filters the suggestions and, when a space ends the text, tries to turn the
        // token after the last chip into a chip.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count){
            String mData = s.toString();
            boolean isAllowLocalContacts = true;
            // when spaces are allowed, only a trailing "/" completes a typed entry
            if (mData.endsWith("/") && isAllowSpace) {
                mData = mData.replace("/", " ");
                isAllowLocalContacts = true;
            } else if(isAllowSpace){
                isAllowLocalContacts = false;
            } else {
                isAllowLocalContacts = true;
            }
                // Runs only for non-blank text that grew, and not during this class's own edits.
                if(!isTextAdditionInProgress && stringLength < mData.length() && !TextUtils.isEmpty(mData.trim()) ){// initial member add
                    // Clamped to 1 so that charAt(position - 1) stays in range when the caret is
                    // at 0.
                    int position = isContactAddedFromDb ? mData.length() : getSelectionEnd();
                    if(position<1){
                        position = 1;
                    }
                    String lastChar = Character.toString(mData.charAt(position - 1));
                    // Example with fromAddMember: lastChipIndex 4 and text "Ann jo" filter on
                    // "jo". Without it the filter gets only the last typed character, here "o".
                    if(fromAddMember){
                        String searchStr;
                        if(lastChipIndex!=-1 ){
                            if(lastChipIndex < mData.length()){
                                searchStr = mData.substring(lastChipIndex);
                            }else {
                                searchStr = "";
                            }
                        }else {
                            searchStr =mData;
                        }
                        filterContacts(searchStr);
                    }else {
                        filterContacts(lastChar);
                    }

                    // An entry is complete when the character before the caret is a space and the
                    // text ends with one. The candidate is the text after the last chip, and when
                    // it holds inner spaces, only its last word.
                    if (lastChar.equals(" ") && (mData.endsWith(" ")) && ((lastChipIndex != -1) || getText().toString().equals(mData))) {
                        String addContact = mData;
                        if(lastChipIndex!=-1){
                            if(lastChipIndex<mData.length()){
                                addContact = mData.substring(lastChipIndex);
                                String spaceStr = addContact.trim();
                                if(spaceStr.contains(" ")){
                                    addContact = spaceStr.substring(spaceStr.lastIndexOf(" ")).trim();
                                }
                            }
                        }
                        // Outside direct messages and project mode, and when local contacts are
                        // allowed, only a valid email becomes a chip here.
                        if(!isDirectMessage && !isProjectMode && isAllowLocalContacts) {
                            if(Utility.isValidEmail(addContact)){
                                isTextAdditionInProgress = true;
                                // A known colleague is reused from the colleague cache; otherwise
                                // a placeholder out-of-network user is built from the email.
                                EngageUser user = getColleagueFromEmailID(addContact.trim());
                                if(user == null) {
                                    // Returns before any chip is built; the dialog's OK handler
                                    // removes the typed text.
                                    if(isFromInviteFlag && !Engage.isAdmin && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A")) {
                                        showUnauthorizeToInviteDialog(lastChipIndex, position);
                                        return;
                                    }
                                    // Each placeholder takes the current Constants.tempColleagueId
                                    // and decrements it, so consecutive placeholders get different
                                    // ids. It is marked offline and out of network.
                                    user = new EngageUser(String.valueOf(Constants.tempColleagueId--), addContact.trim());
                                    user.emailId =addContact.trim();
                                    user.presence =2;
                                    user.presenceStr ="Offline";
                                    user.isOutOfNetwork = true;
                                    user.userType ="";
                                    removeTextChangedListener(textWatcher);
                                    try {
                                        // Replaces the typed token with the user's name plus a
                                        // space, so the chip is drawn from the name. The position
                                        // is then recomputed from the rewritten text.
                                        if (position > lastChipIndex) {
                                            Editable editable = getText().replace(lastChipIndex, position, user.name + " ");
                                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                                            setSpannableText(stringBuilder);
                                            position = isContactAddedFromDb ? mData.length() : getSelectionEnd();
                                            if (position < 1) {
                                                position = 1;
                                            }
                                        } else if (position == lastChipIndex && !(getText().toString().trim().equals(addContact.trim()))) {
                                            Editable editable = getText().replace(lastChipIndex - 1, position, "");
                                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                                            setSpannableText(stringBuilder);
                                            position = isContactAddedFromDb ? mData.length() : getSelectionEnd();
                                            if (position < 1) {
                                                position = 1;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Registering the placeholder in the colleague master cache
                                    // makes later getColleagueFromEmailID calls for this email
                                    // find it.
                                    addColleaguesToMaster(user);
                                    try {
                                        // Builds the chip over the token ending just before
                                        // position; failures are swallowed so the watcher is still
                                        // re-added below.
                                        addOrCheckSpannable(s, position, user);
                                    }catch (Exception e){
                                    }
                                    addTextChangedListener(textWatcher);
                                }else {
                                    removeTextChangedListener(textWatcher);
                                    if (position > lastChipIndex) {
                                        Editable editable = getText().replace(lastChipIndex, position, user.name + " ");
                                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                                        setSpannableText(stringBuilder);
                                        // Forces position to the full edited length for this
                                        // insertion; the flag is cleared again once the chip is
                                        // built.
                                        isContactAddedFromDb = true;
                                        position =  isContactAddedFromDb ? editable.length() : getSelectionEnd();
                                        if(position<1){
                                            position = 1;
                                        }
                                    }else if(position == lastChipIndex){
                                        Editable editable = getText().replace(lastChipIndex-1, position, "");
                                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                                        setSpannableText(stringBuilder);
                                        isContactAddedFromDb = true;
                                        position =  isContactAddedFromDb ? editable.length() : getSelectionEnd();
                                        if(position<1){
                                            position = 1;
                                        }
                                    }

                                    try {
                                        addOrCheckSpannable(s, position, user);
                                    }catch (Exception e){
                                    }
                                    isContactAddedFromDb =false;
                                    addTextChangedListener(textWatcher);
                                }
                            }else if(lastChipIndex!=-1){
                                if(lastChipIndex<getText().length() && position > lastChipIndex) {
                                    removeTextChangedListener(textWatcher);
                                    Editable editable = getText();
                                    editable = editable.replace(lastChipIndex, position, " ");
                                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                                    setSpannableText(stringBuilder);
                                    addTextChangedListener(textWatcher);
                                }
                            } else {
                                // When lastChipIndex is -1, the field is emptied, the selected
                                // users are cleared and the suggestion list is refreshed.
                                setText("");
                                Cache.selectedComposeUsers.clear();
                                updateQuickContactList();
                            }
                        }else if(lastChipIndex!=-1){

                            // Direct-message, project-mode or space-allowed entries are not
                            // chipped from typing here. The typed part collapses to a single
                            // space, and chips come only from picks in the dropdown.
                            if(isAllowLocalContacts && lastChipIndex<getText().length() && position > lastChipIndex) {
                                isTextAdditionInProgress = true;
                                removeTextChangedListener(textWatcher);
                                Editable editable = getText();
                                editable = editable.replace(lastChipIndex, position, " ");
                                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                                setSpannableText(stringBuilder);
                                addTextChangedListener(textWatcher);
                                isTextAdditionInProgress = false;
                            }
                        } else {
                            setText("");
                            Cache.selectedComposeUsers.clear();
                            updateQuickContactList();
                        }
                    }
                }

        }
    };

    /**
     * Reads from the live text, so callers must get the offset before they replace that text.
     */
    private int getSpanEndPosition(ClickableSpan clickableSpan){
        return getSpannable().getSpanEnd(clickableSpan);
    }

    /**
     * Renders a chip: it inflates R.layout.textview, sets the label, adds the close_coworker icon
     * on the right, and colors the background, which is cast to GradientDrawable. The view is then
     * turned into a BitmapDrawable through FileUtility. layoutInflater must already be set by
     * init.
     */
    private BitmapDrawable createChipDrawable(String searchedContact) {
        TextView chipTextViewCity = (TextView) layoutInflater.inflate(R.layout.textview,null);
        chipTextViewCity.setText(searchedContact);
        // App type 6 outside direct messages gets black text on white; every other case gets white
        // text on chip_bg_color.
        if(!isDirectMessage && EngageApp.getAppType() == 6) {
            chipTextViewCity.setTextColor(context.getResources().getColor(R.color.black));
            chipTextViewCity.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.close_coworker), null);
            ((GradientDrawable)chipTextViewCity.getBackground()).setColor(context.getResources().getColor(R.color.white));
        } else {
            chipTextViewCity.setTextColor(context.getResources().getColor(R.color.white));
            chipTextViewCity.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.close_coworker), null);
            ((GradientDrawable)chipTextViewCity.getBackground()).setColor(context.getResources().getColor(R.color.chip_bg_color));
        }
        return (BitmapDrawable) FileUtility.extractBitmapFromTextView(context.getResources(),chipTextViewCity);
    }

    private int getSpanStartPosition(ClickableSpan clickableSpan){
        return getSpannable().getSpanStart(clickableSpan);
    }
    /**
     * Passes the query to the adapter's contactFilter, casting the adapter according to the
     * current mode. It returns without filtering when there is no adapter or no filter.
     */
    private void filterContacts(String mData){
        Filter contactFilter;
        if(isProjectMode){
            if(getAdapter() != null && ((ProjectPickerAdapter)getAdapter()).contactFilter != null){
                contactFilter = ((ProjectPickerAdapter)getAdapter()).contactFilter;
            }else return;
        }else {
            if(getAdapter() != null && ((UserPickerAdapter)getAdapter()).contactFilter != null){
                contactFilter = ((UserPickerAdapter)getAdapter()).contactFilter;
            }else return;
        }

        contactFilter.filter(mData);
    }
    /**
     * Appends the contact text and writes it back, which recounts the chips. If the character
     * before the caret is then a space, it chips the token and records the user. Example: "Ann "
     * plus "Bob " gives "Ann Bob ", the caret is at 8, the character at 7 is a space, so "Bob"
     * becomes a chip. The full text is returned either way.
     */
    public String addChip(CharSequence contact, EngageUser engageContact) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getText());
        stringBuilder.append(contact);
        setSpannableText(stringBuilder);
        String s = stringBuilder.toString().toString();
        if(!isTextAdditionInProgress && stringLength < s.length() && !TextUtils.isEmpty(s.trim())){
            int position = isContactAddedFromDb ? s.length() : getSelectionEnd();
            // An unset caret or a caret at 0 is treated as being at the end of the text.
            if(getSelectionEnd() <= 0)
                position = s.length();
            if(position<1){
                position = 1;
            }
            String lastChar = Character.toString(s.charAt(position - 1));
            // Text whose last character before the caret is not a space stays plain, and no
            // selection is recorded.
            if (!lastChar.equals(" ")) {
                return s;
            }
            isTextAdditionInProgress = true;
            addOrCheckSpannable(getText(),position, engageContact); // Add Engage Contact
            addSelectedComposeUser(engageContact); // Add Engage Contact to list
            isTextAdditionInProgress = false;
        }
        return s;
    }
    /**
     * Project version of addChip: the same append-then-chip flow, recording the project in
     * Cache.selectedProjects.
     */
    public String addChip(CharSequence contact, Project project) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getText());
        stringBuilder.append(contact);
        setSpannableText(stringBuilder);
        String s = stringBuilder.toString().toString();
        if(!isTextAdditionInProgress && stringLength < s.length() && !TextUtils.isEmpty(s.trim())){
            int position = isContactAddedFromDb ? s.length() : getSelectionEnd();
            if(getSelectionEnd() <= 0)
                position = s.length();
            if(position<1){
                position = 1;
            }
            String lastChar = Character.toString(s.charAt(position - 1));
            if (!lastChar.equals(" ")) {
                return s;
            }
            isTextAdditionInProgress = true;
            addOrCheckSpannable(getText(),position, project); // Add project chip
            addSelectedComposeProject(project); // Add project to list
            isTextAdditionInProgress = false;
        }
        return s;
    }

    /**
     * Adds the user to the shared colleague master through MAColleaguesCache.
     */
    protected void addColleaguesToMaster(EngageUser user) {
        MAColleaguesCache.getInstance();
        MAColleaguesCache.addColleaguetoMaster(user);
    }

    /**
     * Has two modes. With a null CharSequence it checks the text against existing chips (fix mode,
     * run on focus changes), and a blank field clears both selection caches. Otherwise it chips
     * the token that ends just before start, which is the index after its trailing space.
     */
    public void addOrCheckSpannable(CharSequence s, int start, Object engageContact) {
        boolean isFixMode = false; // true: check existing chips (called without text), false: add a chip
        int position;
        if(s == null) {
            s = getText();
            position = getSelectionEnd();
            if (position < 1) {
                position = 1;
            }
            if (TextUtils.isEmpty(getText().toString().trim())) {
                Cache.selectedComposeUsers.clear();
                Cache.selectedProjects.clear();
                updateQuickContactList();
                return;
            }
            isFixMode = true;
        } else {
            position = start-1;
        }
        String sText = s.toString();
        // In add mode the token ends at the trailing space. Example: "Ann Bob " with start 8 gives
        // position 7.
        int tokenEndPosition = position;
        // Walk back to the previous comma, or to the start of the text
        int tokenStartPosition = position - 1;
        while (true) {
            if (tokenStartPosition < 0) {
                tokenStartPosition = 0;
                break;
            }
            Character currentCharater = sText.charAt(tokenStartPosition);
            if (currentCharater.charValue()==',' ) {
                break;
            }
            tokenStartPosition--;
        }
        boolean findComma = false;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
        // When the caret is not at the end, only chips before the token start are considered.
        boolean oneSelectionUsed = getSelectionEnd() >= sText.length() ? false : true;
        ClickableSpan[] allSpans = stringBuilder.getSpans(0, oneSelectionUsed ? tokenStartPosition : stringBuilder.length(), ClickableSpan.class);
        if (allSpans.length > 0) {
            // The new token starts right after the furthest chip end. If the character there is
            // not a comma, a space is inserted into the builder and both token bounds shift right
            // by one.
            int lastSpanEndPanel = stringBuilder.getSpanEnd(allSpans[allSpans.length - 1]);
            ClickableSpan targetSpan = allSpans[0];
            int tStartPos =0;
            for (int i = 0; i < allSpans.length; i++) {
                int tEndPos = stringBuilder.getSpanEnd(allSpans[i]);
                if(tStartPos < tEndPos){
                    tStartPos = tEndPos;
                }
            }
            if(tStartPos<sText.length()) {
                int tCharInt = sText.charAt(tStartPos);
                Character oneInWhile = Character.valueOf((char) tCharInt);
                if (oneInWhile.charValue() != ',') {
                    stringBuilder.insert(tStartPos, " ");
                    tStartPos++;
                    tokenEndPosition++;
                    findComma = true;
                } else {
                    tStartPos++;
                }
            }
            tokenStartPosition=tStartPos;

        }

        if(tokenEndPosition>-1 && tokenStartPosition>-1) {
            ClickableSpan[] clickableSpans = null;
            if(isFixMode){
                if(findComma) {
                    clickableSpans = stringBuilder.getSpans(tokenStartPosition-1, tokenEndPosition-1, ClickableSpan.class);
                }else {
                    clickableSpans = stringBuilder.getSpans(tokenStartPosition, tokenEndPosition, ClickableSpan.class);
                }
                // In fix mode, a token range holding no chip is replaced by a space in the local
                // builder, and the method returns.
                if(clickableSpans.length <= 0) {
                    if(tokenEndPosition>tokenStartPosition)
                        stringBuilder.replace(tokenStartPosition, tokenEndPosition, " ");
                }
                return;
            }else {
                // Example with the first chip, "Ann " and the caret at 4: the token is [0,3),
                // tStartPos is -1, the gap of 4 is more than 1, and the substring is "Ann", so a
                // chip is set over [0,3). The size check skips an empty token.
                int tStartPos = tokenStartPosition-1;
                if (Math.abs(tStartPos - tokenEndPosition) > 1) {
                    String oneIntoATokens = "";
                    if(findComma) {
                        oneIntoATokens = sText.substring(tStartPos, tokenEndPosition-1);
                    }else if (oneSelectionUsed) {
                        oneIntoATokens = sText;
                    } else {
                        oneIntoATokens = sText.substring(tokenStartPosition, tokenEndPosition);
                    }
                    // A blank token, together with its trailing space, is replaced by one space.
                    if (oneIntoATokens != null && ((oneIntoATokens.trim().length() == 0)) ) {
                        stringBuilder.replace(tokenStartPosition, tokenEndPosition + 1, " ");
                    } else {
                        if (oneIntoATokens!=null && (oneIntoATokens.charAt(oneIntoATokens.length() - 1) == ' ') && (tStartPos >= 0 && tokenEndPosition - 1 >= 0)) {
                            oneIntoATokens = sText.substring(tStartPos, tokenEndPosition - 1);
                        }
                        if(engageContact instanceof  EngageUser) {
                            EngageUser user = (EngageUser) engageContact;
                            // A user gets a chip only with a valid email or a non-empty id;
                            // otherwise the token text is removed.
                            if ((user.emailId != null && Utility.isValidEmail(user.emailId)) || (user.id != null && user.id.length()!= 0)) {
                                BitmapDrawable drawable = createChipDrawable(oneIntoATokens);
                                ImageSpan chip = new ImageSpan(drawable);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                // The ImageSpan draws the chip, and a clickable span over the same
                                // range carries the model. EXCLUSIVE_EXCLUSIVE keeps text typed at
                                // either edge out of the chip.
                                stringBuilder.setSpan(chip, tokenStartPosition, tokenEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // LinkMovementMethod lets clickable spans in this view receive
                                // touch events.
                                setMovementMethod(LinkMovementMethod.getInstance());
                                tokenStartIndex = tokenStartPosition;
                                UserClickableSpan userSpan = new UserClickableSpan(user);
                                stringBuilder.setSpan(userSpan, tokenStartPosition, tokenEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                String backSection = getText().toString().replace(oneIntoATokens, "");
                                stringBuilder.replace(tokenStartPosition, tokenEndPosition, "");
                            }
                        }else if(engageContact instanceof  Project) {
                            Project project = (Project) engageContact;
                            if (project.name != null) {
                                BitmapDrawable drawable = createChipDrawable(oneIntoATokens);
                                ImageSpan chip = new ImageSpan(drawable);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                stringBuilder.setSpan(chip, tokenStartPosition, tokenEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                setMovementMethod(LinkMovementMethod.getInstance());
                                tokenStartIndex = tokenStartPosition;
                                ProjectClickableSpan userSpan = new ProjectClickableSpan(project);
                                stringBuilder.setSpan(userSpan, tokenStartPosition, tokenEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else {
                                String backSection = getText().toString().replace(oneIntoATokens, "");
                                stringBuilder.replace(tokenStartPosition, tokenEndPosition, "");
                            }
                        }else {
                            String backSection = getText().toString().replace(oneIntoATokens, "");
                            stringBuilder.replace(tokenStartPosition, tokenEndPosition, "");
                        }

                    }
                }
            }
            // Writing back through setSpannableText resets the flags and recounts lastChipIndex
            // from the spans.
            setSpannableText(stringBuilder);
            isTextAdditionInProgress = false;
        }
    }


    /**
     * Keyed by project id with the name as value; deleteFromHashMap later finds the entry by that
     * name.
     */
    protected void addSelectedComposeProject(Project project) {
        Cache.selectedProjects.put(project.id, project.name);
    }


    /**
     * Keyed by email with the name as value, so a second user with the same email overwrites the
     * first.
     */
    protected void addSelectedComposeUser(EngageUser user) {
        Cache.selectedComposeUsers.put(user.emailId, user.name);
    }
    /**
     * Removes every CharacterStyle span, which includes the ClickableSpan and ImageSpan chips,
     * then empties the field. The selection caches are not touched here.
     */
    public void clearAll(){
        Spannable span = getText();
        Object[] allSpans = span.getSpans(0, getText().length(),
                Object.class);

        for(Object object: allSpans){
            if(object instanceof CharacterStyle){
                getSpannable().removeSpan(object);
            }
        }
        setText("");
    }

    /**
     * Iterates over a clone of the mode's cache map, so removing entries from the real map does
     * not disturb the loop. Every entry whose value equals the trimmed name is removed, including
     * duplicates. It then turns filtering off, refreshes and clears the suggestions, and moves the
     * caret to the end.
     */
    protected void deleteFromHashMap(String contactName){
        HashMap<String, String> selectedUserHash = (HashMap<String, String>) getSeletcedUserHashMap().clone();
        for(Map.Entry<String, String> hashEntry : selectedUserHash.entrySet()){
            if(contactName.trim().equals(hashEntry.getValue())){
                removeSelectedComposeUser(hashEntry.getKey());
            }

        }
        // Casts the adapter to the picker type of the current mode.
        if(isProjectMode){
            if (((ProjectPickerAdapter)getAdapter()).contactFilter != null) {
                ((ProjectPickerAdapter)getAdapter()).contactFilter.isFilteringON = false;
            }
        }else if((((UserPickerAdapter)getAdapter()).contactFilter) != null){
            ((UserPickerAdapter)getAdapter()).contactFilter.isFilteringON = false;
        }
        updateQuickContactList();
        filterContacts("");
        updateQuickContactList();
        setCursorVisible(true);
        setSelection(getText().length());

    }
    /**
     * Looks up a colleague by email in the shared colleague cache; a null result is treated as an
     * unknown contact.
     */
    protected EngageUser getColleagueFromEmailID(String emailid) {
        MAColleaguesCache.getInstance();
        return MAColleaguesCache.getColleagueFromEmailID(emailid);
    }

    /**
     * Returns the projects of all chips in span order; the text itself is not read.
     */
    public ArrayList<Project> getSelectedProject(){
        ArrayList<Project> returnVal = new ArrayList<Project>();
        ProjectClickableSpan allSpans[] = getSpannable().getSpans(0, getText().length(), ProjectClickableSpan.class);
        int count = 0;
        for (int i = 0; i < allSpans.length; i++) {
            ProjectClickableSpan clickableSpan = allSpans[i];
            count += clickableSpan.project.name.toString().length() + 1;
            returnVal.add(clickableSpan.project);
        }

        return returnVal;
    }


    /**
     * Returns the users of all chips. A last word typed after them that is a valid email is added
     * as a new placeholder user, even though no chip exists for it.
     */
    public ArrayList<EngageUser> getSelectedUsers(){
        ArrayList<EngageUser> returnVal = new ArrayList<EngageUser>();
        UserClickableSpan allSpans[] = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);
        int count = 0;
        for (int i = 0; i < allSpans.length; i++) {
            UserClickableSpan clickableSpan = allSpans[i];
            count += clickableSpan.user.name.toString().length() + 1;
            returnVal.add(clickableSpan.user);
        }if(allSpans.length != 0){
            count +=1;
        }
        if(count != getText().toString().trim().length() && count < getText().toString().length())
        {
            String email = getText().toString().substring(count);
            email = email.trim();
            if(email.contains(" ")){
                email = email.substring(email.lastIndexOf(" ")).trim();
            }
            if(Utility.isValidEmail(email)) {
                EngageUser user = new EngageUser(String.valueOf(Constants.tempColleagueId--), email);
                user.emailId =email;
                user.presence =2;
                user.presenceStr ="Offline";
                user.isOutOfNetwork = true;
                user.userType ="";
                returnVal.add(user);
            }
        }
        return returnVal;
    }
    /**
     * Returns the live cache map for the current mode, so callers that change it change the shared
     * selection.
     */
    protected HashMap<String, String> getSeletcedUserHashMap(){
        return isProjectMode?Cache.selectedProjects:Cache.selectedComposeUsers;
    }

    /**
     * The text is already an Editable, so the same object serves as the Spannable for span
     * queries.
     */
    public Spannable getSpannable(){
        return getText();
    }

    /**
     * Handles a dropdown pick with the watcher detached. A project is chipped only when its name
     * is not an email and at most one project is selected; otherwise its new entry is removed
     * again. A user pick clears the typed query, records the user and chips it.
     */
    protected void handleItemClick(int position) {
        if(isProjectMode){
            removeTextChangedListener(textWatcher);
            Project item = ((Project) getAdapter().getItem(position));
            addSelectedComposeProject(item);
            if (!Utility.isValidEmail(item.name) && Cache.selectedProjects.size() <= 1) {
                addChip(item.name+" ", item);

            }else {
                Cache.selectedProjects.remove(item.id);
                updateQuickContactList();
                filterContacts("");
            }
            if (((ProjectPickerAdapter)getAdapter()).contactFilter != null) {
                ((ProjectPickerAdapter)getAdapter()).contactFilter.isFilteringON = false;
            }
        }else{
            removeTextChangedListener(textWatcher);
            EngageUser item = ((EngageUser) getAdapter().getItem(position));
            // Example: "Ann jo" with lastChipIndex 4 gives 6 - 4 = 2, so the query "jo" is removed
            // before the chip is added.
            int length =getText().toString().trim().length()- lastChipIndex ;
            if(length>0) {
                Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                setSpannableText(stringBuilder);
            }
            addSelectedComposeUser(item);
            // A user is chipped when the name is not an email or the user has a non-empty id.
            if (!Utility.isValidEmail(item.name) || (item.id != null && item.id.length() != 0)) {
                addChip(item.name+" ", item);
            }
            filterContacts("");
            if ((((UserPickerAdapter)getAdapter()).contactFilter) != null) {
                ((UserPickerAdapter)getAdapter()).contactFilter.isFilteringON = false;
            }
        }

        updateQuickContactList();
        addTextChangedListener(textWatcher);
    }

    /**
     * Shared setup for all three constructors. It attaches the watcher, installs the space
     * tokenizer, configures email-style multi-line input, and sends dropdown picks to
     * handleItemClick.
     */
    public void init(Context context){
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addTextChangedListener(textWatcher);

        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after a
        // single character.
        setThreshold(0);
        CustomCommaTokenizer commaTokenize = new CustomCommaTokenizer();
        setTokenizer(commaTokenize);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        );
        setSingleLine(false);
        // IME_FLAG_NO_ENTER_ACTION set here is removed again in onCreateInputConnection.
        setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        setHorizontallyScrolling(false);
        gestureDetector = new GestureDetector(context,this);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });
        // Consuming long clicks suppresses the default selection handling; long presses still
        // reach onLongPress through the gesture detector.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Each constructor runs init after super, so the watcher and tokenizer exist before any text
     * is set.
     */
    public MACustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MACustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MACustomMultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }



    /**
     * Adjusts the EditorInfo the IME receives. An action of NEXT is cleared by XOR and set back as
     * NEXT or DONE according to showNextInIme. Example: with showNextInIme false, NEXT becomes
     * DONE.
     */
    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);

        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (imeActions == EditorInfo.IME_ACTION_NEXT) {
            outAttrs.imeOptions ^= imeActions;

            if (showNextInIme) {
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
            } else {
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
            }
        }
        // Clearing this flag lets the IME's enter key show the chosen action instead of a plain
        // enter.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }


        return conn;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * Runs fix mode before the superclass handles focus, so a blank field clears both selection
     * caches whenever focus changes.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        addOrCheckSpannable(null, 0, null);

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Enter key events are swallowed; an IME that inserts "\n" as text is handled by
        // afterTextChanged instead.
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * A long press shows the same chip delete dialog as a tap.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Takes focus, forwards the event to the gesture detector and puts the caret at the trimmed
     * end. super.onTouchEvent is not called, and false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!this.isFocused())
            this.requestFocus();
        if(getText().toString().trim() != null || getText().toString().trim().length() != 0){
            gestureDetector.onTouchEvent(event);
        }
        setCursorVisible(true);
        // Uses the trimmed length, so the caret lands before any trailing spaces; for "Ann " it
        // goes to 3.
        setSelection(getText().toString().trim().length());
        return false;
    }
    /**
     * Removes by key: an email in user mode, a project id in project mode.
     */
    protected void removeSelectedComposeUser(String contactKey){
        (isProjectMode?Cache.selectedProjects:Cache.selectedComposeUsers).remove(contactKey);
    }
    /**
     * Called by the superclass when a dropdown item is chosen, before the item click listener
     * runs.
     */
    @Override
    protected void replaceText(CharSequence text) {
        checkValidation = false;
        super.replaceText(text);
    }
    /**
     * Clears the insert flags; called at the start of every setSpannableText.
     */
    public void resetFlags() {
        isContactAddedFromDb = false;
        isTextAdditionInProgress = false;
        checkValidation = true;
    }
    /**
     * Switches to user mode. The list given here is what updateQuickContactList filters.
     */
    public <T extends ListAdapter & Filterable> void setAdapter (T  adapter,ArrayList<EngageUser> userList) {
        isProjectMode = false;
        super.setAdapter(adapter);
        this.userList = userList;
    }
    /**
     * Switches to project mode; the boolean argument only selects this overload and is not read.
     */
    public <T extends ListAdapter & Filterable> void setAdapter (T  adapter,ArrayList<Project> projectList,boolean isProject) {
        super.setAdapter(adapter);
        this.projectList = projectList;
        isProjectMode = true;
    }
    public void setIsDirectMessage(boolean directMessage) {
        isDirectMessage = directMessage;
    }

    /**
     * The argument is not used; it returns the live text.
     */
    public Spannable setSpannable(String spannable) {
        return getText();
    }

    /**
     * Common write path. It resets the flags, sets the text, turns blank text into "" and moves
     * the caret to the end. Then it recomputes lastChipIndex from the chips in the given
     * spannable.
     */
    public void setSpannableText(Spannable spannable){
        resetFlags();
        setText(spannable);
        setCursorVisible(true);
        if(TextUtils.isEmpty(getText().toString().trim())){
            setText("");
        }
        setSelection(getText().toString().length());
        int chipsLength=0;
        if(isProjectMode) {
            ProjectClickableSpan[] allSpans = spannable.getSpans(0, spannable.length(), ProjectClickableSpan.class);
            // With no chips, lastChipIndex becomes 0, Cache.selectedProjects is cleared and the
            // suggestion list is refreshed.
            if (allSpans.length == 0) {
                lastChipIndex = 0;
                if(spannable.length()==0)
                    setSelection(lastChipIndex);
                Cache.selectedProjects.clear();
                updateQuickContactList();
                return;
            }

            for (int i = 0; i < allSpans.length; i++) {
                ProjectClickableSpan clickableSpan = allSpans[i];
                // Example: project chips "Alpha" and "Beta" give 6 + 5 = 11, the offset just after
                // the second chip's separator.
                chipsLength += clickableSpan.project.name.toString().trim().length() + 1;
            }
        }else {
            UserClickableSpan[] allSpans = spannable.getSpans(0, spannable.length(), UserClickableSpan.class);
            if (allSpans.length == 0) {
                lastChipIndex = 0;
                if(spannable.length()==0)
                    setSelection(lastChipIndex);
                Cache.selectedProjects.clear();
                updateQuickContactList();
                return;
            }
            for (int i = 0; i < allSpans.length; i++) {
                UserClickableSpan clickableSpan = allSpans[i];
                chipsLength += clickableSpan.user.name.toString().trim().length() + 1;
            }
        }
        lastChipIndex = chipsLength;
    }

    public void showNextinIME(boolean showNext) {
        showNextInIme = showNext;
    }
    /**
     * Non-cancelable error dialog; an access value of "M" selects the moderated-invite message. On
     * OK it removes the typed range lastIndex..position, or clears everything when lastIndex is
     * -1.
     */
    public void showUnauthorizeToInviteDialog(final int lastIndex, final int position){
        String title = context.getString(R.string.error_not_authorized_to_invite);

        if(Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M"))
            title = context.getString(R.string.error_not_authorized_to_invite_moderate);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(lastIndex == -1){
                    setText("");
                    Cache.selectedComposeUsers.clear();
                    updateQuickContactList();
                }else if(lastIndex<getText().length() && position > lastIndex) {
                    removeTextChangedListener(textWatcher);
                    Editable editable = getText();
                    editable = editable.replace(lastIndex, position, "");
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editable);
                    setSpannableText(stringBuilder);
                    addTextChangedListener(textWatcher);
                }
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public void updateFromInviteFlag(boolean fromInviteFlag) {
        isFromInviteFlag = fromInviteFlag;
    }


    /**
     * Pushes the mode's source list, processed by Utility.getProject or Utility.getUsers, into the
     * adapter; it does nothing without an adapter.
     */
    public void updateQuickContactList() {
        if(isProjectMode){
            ArrayList<Project> list = Utility.getProject(projectList);
            if(getAdapter() != null)
                ((ProjectPickerAdapter)getAdapter()).setContactList(list);
        }else {
            ArrayList<EngageUser> list = Utility.getUsers(userList);
            if(getAdapter() != null)
                ((UserPickerAdapter)getAdapter()).setContactList(list);
        }
    }
    /**
     * Installs a fresh tokenizer, the same kind init sets.
     */
    public void updateTokenizer(){
        CustomCommaTokenizer commaTokenize = new CustomCommaTokenizer();
        setTokenizer(commaTokenize);
    }


    /**
     * Splits entries on spaces rather than commas; the superclass uses it to find the query token
     * and to finish a completion.
     */
    public class CustomCommaTokenizer
            implements Tokenizer {

        /**
         * Walks back to just after the previous space, then forward over leading spaces. Example:
         * "Ann jo" with the caret at 6 returns 4.
         */
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        /**
         * Returns the index of the next space at or after the caret, or the text length when there
         * is none.
         */
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        /**
         * Ends the completed text with a trailing space, which the watcher treats as the end of an
         * entry. Spans of Spanned input are copied onto the new SpannableString so they are kept.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text.subSequence(0, text.length()-1);
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class,sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }


    }


}
