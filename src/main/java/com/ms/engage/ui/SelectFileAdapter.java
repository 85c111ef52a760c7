/*
 * Renders rows for a file picker whose base class supplies the context, layout ids and MSFile
 * items. getView inflates a row for each position, picks a leading icon from the entry type and
 * file extension, and picks a trailing indicator from the selection state. The four setters choose
 * chat icons, the OfficeChat check style, multi-select mode and the shared selection list, and
 * they affect only rows drawn after they are called. In multi-select mode each file's selected
 * flag is rebuilt from the shared list on every draw.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.model.MSFile;
import ms.imfusion.ui.FileChooserAdapter;

/**
 * This class extends FileChooserAdapter and adds some business logic on the top of it
 * like adding folder and normal file icon. It also selects the file which is selected by user
 */
public class SelectFileAdapter extends FileChooserAdapter {
	/**
	 * Stores the list of files selected till now
	 */
	private ArrayList<CustomGalleryItem> selectedList;
	/**
	 * Determine whether multiple file selection is allowed or not
	 */
	private boolean multipleSelection;
	/**
	 * Determine whether request is from chat or not
	 */
	private boolean fromChat = false;
	/**
	 * Determine whether Adapter is used for Officechat or not.
	 */
	private boolean isOfficeChat;

	public SelectFileAdapter(Context context, int itemLayoutId, int nameViewId, int infoViewId,
							 int headerLayoutResId, List<MSFile> items) {
		super(context, itemLayoutId, nameViewId, infoViewId, headerLayoutResId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// c, id, name, info and items come from FileChooserAdapter; id is the row layout and name
		// and info are the text view ids.
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(c.getResources().getLayout(id), parent, false);
		MSFile efi = items.get(position);
		
		if (efi != null) {
			ImageView imageview 	= view.findViewById(R.id.image);
			ImageView editImageview = view.findViewById(R.id.chkBox);

			// The parent-directory entry always shows the up-folder icon and no indicator. Folders
			// keep the layout's default icon, and only other types get an extension-based icon.
			if (efi.getType().equalsIgnoreCase("Parent Directory")) {
				imageview.setImageResource(R.drawable.folder_up);
				editImageview.setVisibility(View.GONE);
			} else if (!efi.getType().equals("folder")) {
				if(fromChat)
					imageview.setImageResource(FileUtility.getChatImageFromExtension(efi.getPath()));
				else
					imageview.setImageResource(FileUtility.getImageForExtension(efi.getPath()));
			}
			
			TextView nameView 	= view.findViewById(name);
			TextView type 	= view.findViewById(info);
			
			if (nameView != null) {
				nameView.setText(efi.getName());
			}
			
			if (type != null) {
				type.setText(efi.getExtra());
			}

			// The file's flag is cleared first and set again only if some selected item matches
			// both name and path. A file that matches by name alone, such as "a.pdf" in another
			// folder, stays unselected, and a file removed from selectedList loses its check on
			// the next draw.
			if (multipleSelection && efi.getType().equalsIgnoreCase("file") && selectedList!=null) {
				efi.setSelected(false);
				for(CustomGalleryItem customGalleryItem : selectedList){
					if(customGalleryItem.fileName.equals(efi.getName()) && customGalleryItem.sdcardPath.equals(efi.getPath()))
						efi.setSelected(true);
				}
			}

			if (efi.isSelected()) {
				// OfficeChat uses a plain check drawable; other modes use the Material check
				// drawable tinted with the theme colour.
				if (isOfficeChat){
					editImageview.setImageResource(R.drawable.check);
				}
				else {
					editImageview.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
					Drawable drawable = editImageview.getDrawable();
					// SRC_ATOP recolours only the drawable's opaque pixels, so the check mark
					// takes the theme colour while its transparent background stays clear.
					drawable.setColorFilter(new
							PorterDuffColorFilter(ContextCompat.getColor(c, R.color.theme_color),
							PorterDuff.Mode.SRC_ATOP));
				}
				editImageview.setVisibility(View.VISIBLE);
			} else {
				// Unselected rows show an up icon with no indicator for the parent entry, a grey
				// arrow for folders, and an empty tinted box for files only when multi-select is
				// on outside OfficeChat.
				if (efi.getType().equalsIgnoreCase("Parent Directory")) {
					imageview.setImageResource(R.drawable.folder_up);
					editImageview.setVisibility(View.GONE);
				} else if (efi.getType().equals("folder")) {
					editImageview.setVisibility(View.VISIBLE);
					editImageview.setImageResource(R.drawable.right_arrow_grey);
				} else {
					if (isOfficeChat || !multipleSelection) {
						editImageview.setVisibility(View.GONE);
					} else {
						editImageview.setImageResource(R.drawable.abc_btn_check_material);
						Drawable drawable = editImageview.getDrawable();
						drawable.setColorFilter(new
								PorterDuffColorFilter(ContextCompat.getColor(c, R.color.theme_color),
								PorterDuff.Mode.SRC_ATOP));
						editImageview.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		return view;
	}

	public void setFromChat(boolean fromChat) {
		this.fromChat = fromChat;
	}

	public void setIsOfficeChat(boolean isOfficeChat) {
		this.isOfficeChat = isOfficeChat;
	}

	public void setMultipleSelection(boolean multipleSelection) {
		this.multipleSelection = multipleSelection;
	}

	/**
	 * Stored by reference and read on each getView, so changes the caller makes to this list
	 * appear when the list is next redrawn.
	 */
	public void setSelectedList(ArrayList<CustomGalleryItem> selectedList) {
		this.selectedList = selectedList;
	}
}
