/*
 * Holds the four views of one filter row; the adapter stores it as the row's tag and fills its
 * fields again on each bind.
 */
package com.ms.engage.reactactivity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class EventFilterListViewItemViewHolder {

    public CheckBox itemCheckbox;
    public TextView  itemTextView;
    public ImageView itemImageView;
    public TextView subCategory;

}
