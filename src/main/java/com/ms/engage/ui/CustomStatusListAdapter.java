/*
 * Lists the user's custom statuses in a RecyclerView and adds one footer row after them. Each
 * status row has remove and edit buttons and a check mark on the status now in use. Removing asks
 * for confirmation first. A yes deletes the database record and drops the entry from
 * Cache.customStatusOptions. It also clears the user's status when that status was in use. Footer,
 * edit and row taps all go to the click listener passed in.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Positions 0 to size-1 are status rows and position size is the footer, so three statuses give
 * items at 0-2 and the footer at 3.
 */
public class CustomStatusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected final View.OnClickListener clickListener;
	private final Context context;
	private final int itemLayoutRes;
	private final LayoutInflater inflater;
	private final Activity activity;
	private final IHttpTransactionListener httpListener;
	int TYPE_ITEM = 1;
	int TYPE_FOOTER = 2;
	private Vector<CustomStatusModel> statuses;

	public CustomStatusListAdapter(Context context, int layoutId, Vector<CustomStatusModel> statuses, View.OnClickListener clickListener, IHttpTransactionListener httpListener) {
		this.clickListener = clickListener;
		// The context has to be an Activity; dialogs and setResult depend on it.
		this.activity =  ((Activity) context);
		this.context = context;
		this.statuses = statuses;
		this.itemLayoutRes = layoutId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.httpListener = httpListener;
	}





	/**
	 * pos indexes both statuses and Cache.customStatusOptions, so the two lists must hold the same
	 * entries in the same order. A position of -1 shows no dialog.
	 */
	private void confirmDelete(final int pos) {
		if (pos == -1)
			return;

		// Not cancelable, so the dialog closes only through yes or no.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("");
		builder.setCancelable(false);
		StringBuilder message =  new StringBuilder();
		CommonHelpers.appendContextStringAndText(context,R.string.delete_alert_are_you_sure_you, message," ");
		builder.setMessage(message.append(context.getString(R.string.str_custom_status)).toString());
		builder.setPositiveButton(activity.getResources().getString(R.string.yes_txt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs under the shared cache lock; the database is closed in
						// finally even if the delete throws.
						synchronized (Cache.lock) {
							SQLiteDatabase dbase = null;
							try {
								dbase = new DBManager(context).getWritableDatabase();
								CustomStatusTable.deleteRecord(dbase, Cache.customStatusOptions.get(pos));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (dbase != null) {
									dbase.close();
									dbase = null;
								}
							}
						}
						// If the deleted status is the one in use, the user's status is cleared to
						// empty and the activity reports RESULT_OK.
						if (Cache.customStatusOptions.get(pos).toString().equals(Engage.myCustomStatus)) {
							Utility.updateCustomStatusOnUI(Engage.myUser.presence, "", activity, httpListener);
							activity.setResult(Activity.RESULT_OK);
						}
						// Removing from the cache after the database delete keeps the list and the
						// stored records in step.
						Cache.customStatusOptions.remove(pos);
						CustomStatusListAdapter.this.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(
				activity.getResources().getString(R.string.no_txt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Redraws so the row hidden by the remove tap shows again.
						CustomStatusListAdapter.this.notifyDataSetChanged();
					}
				});
		androidx.appcompat.app.AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Replaces the list reference without copying it and redraws.
	 */
	public void changeData(Vector<CustomStatusModel> statuses) {
		this.statuses = statuses;
		notifyDataSetChanged();
	}

	/**
	 * Only resets each model's flag; nothing is redrawn until the caller notifies the adapter.
	 */
	public void clearVisibility() {
		for (int i = 0, len = statuses.size(); i < len; i++) {
			CustomStatusModel status = statuses.get(i);
			status.setVisible(false);
		}
	}

	public CustomStatusModel getItem(int position) {
		return statuses.get(position);
	}

	@Override
	public int getItemCount() {
		// The extra item is the footer.
		return statuses.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return (statuses.size() == position)
				? TYPE_FOOTER
				: TYPE_ITEM;

	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {

		// Status rows and the footer need different bindings, chosen by the holder's view type.
		if(TYPE_ITEM == viewholder.getItemViewType()){
		Holder holder = (Holder) viewholder;
		// A new listener is set on each bind; it reads the position from the button's tag set
		// further down, not from the bind argument.
		holder.btn_remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				statuses.get(position).setVisible(false);
				confirmDelete(position);
			}
		});
		holder.btn_edit.setOnClickListener(clickListener);
		CustomStatusModel status = getItem(position);
		holder.name.setText(status.name);
		if (status.name.equals(Engage.myCustomStatus)) {
			holder.checkView.setVisibility(View.VISIBLE);
			// The check mark is tinted with the theme color for every app type except 6.
			if (EngageApp.getAppType() != 6)
				holder.checkView.getDrawable().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_color),PorterDuff.Mode.SRC_IN));
		} else
			holder.checkView.setVisibility(View.GONE);

		// set the tag and position
		holder.btn_remove.setTag(position);
		holder.btn_edit.setTag(position);

		// The holder is stored on the content view so the shared click listener can find which row
		// was tapped.
		holder.smContentView.setTag(viewholder);

		// set the click listener

		if (clickListener != null) {
			holder.smContentView.setOnClickListener(clickListener);
		}}
		else {
			FooterHolder footerHolder = (FooterHolder) viewholder;
			footerHolder.clearStatusView.setOnClickListener(clickListener);
			footerHolder.newStatusView.setOnClickListener(clickListener);
			boolean isYmca = activity.getResources().getBoolean(R.bool.isYMCAApp);
			// The clear text takes a different color when the isYMCAApp resource is true.
			footerHolder.clearStatusView.setTextColor(isYmca?ContextCompat.getColor(activity, R.color.pie_c5):ContextCompat.getColor(activity, R.color.red));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (TYPE_ITEM == viewType) {
			// Rows are inflated without a parent view.
			return new Holder(inflater.inflate(itemLayoutRes, null));

		} else {
			return new FooterHolder(inflater.inflate(R.layout.custom_status_list_footer, null));
		}
	}

	public static class Holder extends RecyclerView.ViewHolder {

		public TextView name;
		public ImageView checkView;
		public Button btn_remove;
		public Button btn_edit;
		public View smContentView;
		public Holder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.custom_status_text_view);
			checkView = (ImageView) itemView.findViewById(R.id.custom_status_checked_view);
			btn_remove = (Button) itemView.findViewById(R.id.btn_remove);
			btn_edit = (Button) itemView.findViewById(R.id.btn_edit);
			smContentView = itemView.findViewById(R.id.smContentView);
		}

	}

	public static class FooterHolder extends RecyclerView.ViewHolder {

		TextView clearStatusView,newStatusView;
		public FooterHolder(View itemView) {
			super(itemView);
			clearStatusView = (TextView) itemView.findViewById(R.id.clear_status);
			newStatusView = (TextView) itemView.findViewById(R.id.new_status);
		}

	}


}
