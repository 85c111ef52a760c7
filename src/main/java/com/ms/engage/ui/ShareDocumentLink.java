/*
 * Shows a "get link" screen for one document, folder or wiki page passed in through intent extras,
 * and lets the user copy the link or send it by share sheet, email or SMS. onCreate reads the
 * extras and looks the document id up in DocsCache, first in the master list and then in the
 * search list. It then shows the entry's name, an icon and a permission hint. If no entry is
 * found, or there is neither an id nor the wiki flag, the activity finishes at once. All four
 * buttons send the same docLink string. The activity registers with PushService in onResume and
 * unregisters in onStop, but gotPush ignores what it receives.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextDrawable;

import app.text.CommonHelpers;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareDocumentLink extends EngageBaseActivity implements IPushNotifier, View.OnClickListener {
    /**
     * Static weak handle set in each onCreate; the toolbar, drawables and click listeners are all
     * given activityRef.get() rather than this.
     */
    private static WeakReference<ShareDocumentLink> activityRef;
    private TextView fileNameView;
    /**
     * Stays empty when the intent has no extras, so the buttons would then copy or send an empty
     * string.
     */
    private String docLink = "";
    private String docId = "";
    private String wikiName = "";
    private boolean fromWiki;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);

        setContentView(R.layout.share_doc_link_layout);

        Toolbar header_bar = this.findViewById(R.id.headerBar);
        MAToolBar toolBar = new MAToolBar(activityRef.get(), header_bar);
        toolBar.setActivityName(getString(R.string.str_get_link), activityRef.get(), true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            docLink = CommonHelpers.newBuilderFromString("").append(extras.getString("docLink")).toString();
            docId = extras.getString("docId", "");
            fromWiki = extras.getBoolean("fromWiki");
            wikiName = CommonHelpers.newBuilderFromString("").append(extras.getString("wiki_name")).toString();
            docLink = CommonHelpers.newBuilderFromString("").append(extras.getString("docLink")).toString();
            if (!docId.isEmpty()) {
                // A document id is looked up in the master list first and in the search list only
                // as a fallback; a miss in both finishes the screen below.
                AdvancedDocument mFile = DocsCache.masterDocsList.get(docId);

                if (mFile == null)
                    mFile = DocsCache.searchDocsList.getElement(docId);

                if (mFile != null) {
                    fileNameView = this.findViewById(R.id.file_name_view);
                    fileNameView.setText(mFile.name);
                    SimpleDraweeView mAvatarImg = this.findViewById(R.id.profile_img);

                    if (mFile.isFolder) {
                        // Clears any image URI first so that the placeholder set next is what the
                        // view shows.
                        mAvatarImg.setImageURI(Uri.EMPTY);

                        Drawable mDefaultDrawable;
                        int width = UiUtility.dpToPx(activityRef.get(), 35.0F);
                        // The folder glyph is drawn on a 35 dp square; radius is width / 2 as a
                        // double, so a 105 px width gives 52.5 rather than a truncated 52.
                        mDefaultDrawable = TextDrawable.createDrawableWithoutBold(activityRef.get(), "fal_fa_folder", (double) width / 2, ContextCompat.getColor(activityRef.get(), R.color.folder_color), width, ContextCompat.getColor(activityRef.get(), R.color.white), Utility.getPhotoShape(activityRef.get()), false);
                        mAvatarImg.getHierarchy().setPlaceholderImage(mDefaultDrawable);
                    } else {
                        mAvatarImg.setImageURI(Uri.EMPTY);
                        // Every non-folder entry is assumed to be an MFile; any other
                        // AdvancedDocument subtype throws ClassCastException here.
                        MFile file = (MFile) mFile;
                        // The tag keeps the preview URL as it was before the spaces are encoded on
                        // the next lines.
                        mAvatarImg.setTag(file.docPreviewUrl);
                        if (file.docPreviewUrl != null)
                            file.docPreviewUrl = file.docPreviewUrl.replaceAll(" ", "%20");

                        // A remote preview is loaded only when the URL is non-empty and the file
                        // name has an image extension; every other file gets a glyph icon chosen
                        // by its extension.
                        if (file.docPreviewUrl != null && !file.docPreviewUrl.isEmpty() && FileUtility.isImageExtension(mFile.name)) {

                            try {
                                int mDocIcon = FileUtility.getImageForExtension(mFile.name);
                                mAvatarImg.getHierarchy().setPlaceholderImage(activityRef.get().getResources().getDrawable(mDocIcon));
                                mAvatarImg.setImageURI(Uri.parse(file.docPreviewUrl.replaceAll(" ", "%20")));

                            } catch (Exception e) {
                                // On any failure while setting the preview, the view falls back to
                                // the extension placeholder with no image URI.
                                int mDocIcon = FileUtility.getImageForExtension(mFile.name);
                                mAvatarImg.getHierarchy().setPlaceholderImage(activityRef.get().getResources().getDrawable(mDocIcon));
                                mAvatarImg.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            // The first element is a resource id whose resource name is drawn as
                            // the glyph text; the second goes into the same colour slot that the
                            // folder branch fills with folder_color.
                            int arr[] = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile(mFile.name));
                            Drawable mDefaultDrawable;
                            int width = UiUtility.dpToPx(activityRef.get(), 40.0F);
                            mDefaultDrawable = TextDrawable.createDrawableWithoutBold(activityRef.get(), getResources().getResourceName(arr[0]), (double) width / 2, arr[1], width, ContextCompat.getColor(activityRef.get(), R.color.white), Utility.getPhotoShape(activityRef.get()), true);
                            mAvatarImg.setImageDrawable(mDefaultDrawable);

                            mAvatarImg.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Nothing was found in either list; the flag is set before the screen closes,
                    // as on every other exit path here.
                    isActivityPerformed = true;
                    finish();
                }

                // This is checked again because finish() above does not stop onCreate, which keeps
                // running to the end.
                if (mFile != null) {
                    TextView mFileDescTxt = this.findViewById(R.id.file_desc_txt);
                    // Both placeholders in the hint string get the same lowercase word, either
                    // "folder" or "file", and the result is rendered as HTML.
                    mFileDescTxt.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.file_desc_hint_text), mFile.isFolder ? getString(R.string.folder).toLowerCase() : getString(R.string.file).toLowerCase(), mFile.isFolder ? getString(R.string.folder).toLowerCase() : getString(R.string.file).toLowerCase())));
                }
            } else if (fromWiki) {
                fileNameView = this.findViewById(R.id.file_name_view);
                fileNameView.setText(wikiName);
                fileNameView.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.attachment_grey));
                SimpleDraweeView mAvatarImg = this.findViewById(R.id.profile_img);
                mAvatarImg.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon);
                mAvatarImg.setImageURI(Uri.EMPTY);
                TextView mFileDescTxt = this.findViewById(R.id.file_desc_txt);
                mFileDescTxt.setText(KUtility.INSTANCE.fromHtml(getString(R.string.wiki_link_permission)));
                // Only the copy button stays visible for wiki links.
                findViewById(R.id.share_btn).setVisibility(View.GONE);
                findViewById(R.id.sms_btn).setVisibility(View.GONE);
                findViewById(R.id.email_btn).setVisibility(View.GONE);
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
        // Listeners are attached on every path, including when extras are missing or the screen is
        // already finishing, because the layout was inflated before any branch.
        this.findViewById(R.id.copy_btn).setOnClickListener(activityRef.get());
        this.findViewById(R.id.share_btn).setOnClickListener(activityRef.get());
        this.findViewById(R.id.email_btn).setOnClickListener(activityRef.get());
        this.findViewById(R.id.sms_btn).setOnClickListener(activityRef.get());
    }

    @Override
    public void gotPush(HashMap hashMap) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.copy_btn) {
            // The toast appears only when Utility.copytext reports success.
            if (Utility.copytext(docLink, activityRef.get())) {
                MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.email_btn) {
            // The flag is raised before each button that hands the link to another app or
            // composer.
            isActivityPerformed = true;
            Utility.launchEmailComposer(activityRef.get(), docLink);
        } else if (id == R.id.sms_btn) {
            isActivityPerformed = true;
            Utility.sendSMS("", activityRef.get(), docLink);
        } else if (id == R.id.share_btn) {

            // Plain-text ACTION_SEND wrapped in a chooser, so any app that accepts text can
            // receive the link.
            Intent shareIntent = CommonHelpers.buildTypedIntent(Intent.ACTION_SEND, "text/plain");
            isActivityPerformed = true;
            shareIntent.putExtra(Intent.EXTRA_TEXT, docLink);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.str_share)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up/home closes the screen, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushService mPushService = PushService.getPushService();
        if (mPushService != null) {
            // Paired with the unregister in onStop, so the activity is registered only between
            // resume and stop.
            mPushService.registerPushNotifier(activityRef.get());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService mPushService = PushService.getPushService();
        if (mPushService != null) {
            mPushService.unRegisterPushNotifier(activityRef.get());
        }
    }
}
