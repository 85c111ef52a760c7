/*
 * Draws a file's metadata fields as rows of label and value, wiring each editable value box to the
 * model it came from. onCreate draws any fields the cached document already holds, then sends the
 * details request for docId. cacheModified posts the answer of request type 86 to the handler, and
 * handleUI rereads the cache and redraws every row through showFields. fieldView picks each row's
 * editor from the field's type and options. The date, choice and text editors all write into the
 * row's FileSubfieldModel rather than into a copy.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.model.FileSubfieldModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * A file's metadata fields (extra "docId"), read with request 86 into the cached MFile's
 * subfields. Each field is edited in place by its type: a date picker
 * (DocMetadataDateClickListener), a one-choice or several-choice list
 * (SingleChoiceClickListener, MultiChoiceClickListener) or free text; the view-only fields are
 * shown as they are. The edits stay on the cached file's fields.
 */
public class DocMetadataView extends EngageBaseActivity {

	/**
	 * Weak reference to this activity; the toolbar, the request and the liveness check are given
	 * instance.get() in place of this.
	 */
	private WeakReference<DocMetadataView> instance;
	private String docId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.doc_metadata_view);
		// docId may be null; the header then falls back to the generic metadata title, and no
		// request is sent, so only an empty screen shows.
		docId = getIntent().getStringExtra("docId");
		MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		// Only an MFile carries subfields. A missing document, or one of another type, leaves file
		// null, and no rows appear until the answer puts an MFile in the cache.
		AdvancedDocument document = docId != null ? DocsCache.masterDocsList.get(docId) : null;
		headerBar.setActivityName(document != null && document.name != null ? document.name : getString(R.string.uirest2_metadata), instance.get(), true);

		MFile file = document instanceof MFile ? (MFile) document : null;
		// Cached fields are drawn at once so the screen is not blank while the request runs; a
		// file with no fields waits for the answer.
		if (file != null && (!file.subfields.isEmpty() || !file.viewOnlySubFields.isEmpty()))
			showFields(file);
		if (docId != null) {
			findViewById(R.id.metadata_progress).setVisibility(View.VISIBLE);
			// With no cached file the version is sent as an empty string.
			RequestUtility.sendDocMetaDataDetailsRequest(docId, file != null ? file.versionNumber : "", instance.get());
		}
	}

	private void showFields(MFile file) {
		LinearLayout container = findViewById(R.id.metadata_fields);
		// Old rows are removed first, so the redraw in handleUI replaces the rows instead of
		// appending a second set.
		container.removeAllViews();
		// Editable subfields come first, then the view-only ones, which are drawn disabled.
		for (FileSubfieldModel model : file.subfields)
			container.addView(fieldView(container, model, true));
		for (FileSubfieldModel model : file.viewOnlySubFields)
			container.addView(fieldView(container, model, false));
		// The empty label shows only when both lists produced no row.
		findViewById(R.id.metadata_empty).setVisibility(container.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private View fieldView(LinearLayout container, final FileSubfieldModel model, boolean editable) {
		View row = LayoutInflater.from(this).inflate(R.layout.doc_metadata_field, container, false);
		((TextView) row.findViewById(R.id.label)).setText(model.required ? model.name + " *" : model.name);
		TextInputEditText value = row.findViewById(R.id.value);
		// Lowercasing with Locale.US keeps the matching below independent of the device language.
		// A null type becomes "", which matches no branch and so gets a free-text box.
		String type = model.type != null ? model.type.toLowerCase(Locale.US) : "";
		value.setText(displayValue(model, type));
		// View-only rows return before any listener is attached, so they can never change their
		// model.
		if (!editable) {
			value.setEnabled(false);
			return row;
		}
		// Each option shows its label, or its value when the label is null or empty. For example,
		// label "" with value "A" lists "A".
		ArrayList<String> labels = new ArrayList<>();
		if (model.options != null) {
			for (KeyValue option : model.options)
				labels.add(option.label != null && !option.label.isEmpty() ? option.label : option.value);
		}
		// The checks run in order: "date" wins over "multi" or "check", and any options list means
		// single choice only when the type matched neither. A type containing both "multi" and
		// "date" gets the date picker.
		if (type.contains("date")) {
			// Picker rows are made unfocusable so that a tap fires the click listener instead of
			// opening the keyboard.
			value.setFocusable(false);
			value.setOnClickListener(new DocMetadataDateClickListener(model, row, this));
		} else if (type.contains("multi") || type.contains("check")) {
			value.setFocusable(false);
			value.setOnClickListener(new MultiChoiceClickListener(model, labels, row, this));
		} else if (!labels.isEmpty()) {
			value.setFocusable(false);
			value.setOnClickListener(new SingleChoiceClickListener(model, labels, row, this));
		} else {
			if (type.contains("number"))
				value.setInputType(InputType.TYPE_CLASS_NUMBER);
			value.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every edit writes the whole current text into the model, so the model always
					// matches the box.
					model.userSelectedValue = s.toString();
				}
			});
		}
		return row;
	}

	/** Dates are stored as seconds (or milliseconds) and shown as a date. */
	private static String displayValue(FileSubfieldModel model, String type) {
		String value = model.userSelectedValue;
		if (value == null || value.isEmpty())
			return "";
		if (type.contains("date")) {
			try {
				long time = Long.parseLong(value);
				// Up to ten characters is read as seconds, so "1700000000" is shown as
				// 1700000000000 ms; longer values are already milliseconds. A non-numeric date is
				// shown raw.
				return TimeUtility.formatTimeOfFeedToString(value.length() <= 10 ? time * 1000 : time, "");
			} catch (NumberFormatException e) {
				return value;
			}
		}
		return value;
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		// Only unhandled answers of type 86 are forwarded: arg2 is 4 on error and 3 otherwise, and
		// obj carries the error string.
		if (!response.isHandled && transaction.requestType == 86) {
			mHandler.sendMessage(mHandler.obtainMessage(1, 86, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1 || msg.arg1 != 86) {
			super.handleUI(msg);
			return;
		}
		// The activity may have closed while the request was running; then nothing is touched.
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		// The progress bar is hidden for both outcomes.
		findViewById(R.id.metadata_progress).setVisibility(View.GONE);
		if (msg.arg2 == 4) {
			// A blank error string shows no toast; on any error the rows already drawn stay as
			// they are.
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		// The document is looked up again because the answer may have put it in the cache or
		// replaced it.
		AdvancedDocument document = DocsCache.masterDocsList.get(docId);
		if (document instanceof MFile)
			showFields((MFile) document);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
