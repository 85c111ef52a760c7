/*
 * Positions popup windows next to an anchor view in two independent ways. The static helper reads
 * the anchor's screen position, picks x from the screen width and a requested right padding,
 * places the popup above or below whichever side has more room, shifts an arrow image by its
 * margin, and shows the window at absolute coordinates. The showOnAnchor overloads all end in the
 * six-argument form, which measures the content view from the window's width and height, offsets x
 * and y by the chosen vertical and horizontal positions, then shows it as a drop-down or at window
 * coordinates.
 */
package com.ms.engage.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RelativePopupWindow extends PopupWindow {

	/*
	 * Positions the arrow of the popup view relative to the anchor view.
	 */
	public static void showPopupAtLocation(Context context, PopupWindow popupWindow, View popupView, View anchorView,
										   int padingRight, int popupHeight) {
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		int sdkVersion = Build.VERSION.SDK_INT;

		// The rect's bottom is stretched 25 pixels below the anchor, so a popup placed below sits
		// that much lower and the room check below counts that gap.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
				location[1] + anchorView.getHeight() + 25);

		popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int screenWidth = UiUtility.getDisplayPixelWidth(context);
		int screenHeight = UiUtility.getDisplayPixelHeight(context);

		int xPos = 0, arrowPos = 0, yPos = 0;
		// When the anchor's left plus padingRight passes the screen width, the popup's right edge
		// is lined up with the anchor's right edge: left 900, anchor width 100 and padingRight 300
		// give virtualEXTRA 200 and xPos 700, clamped at 0.
		if ((anchorRect.left + padingRight) > screenWidth) {
			int virtualEXTRA = padingRight - anchorView.getWidth();
			xPos = (anchorRect.left - virtualEXTRA);
			if (xPos < 0) {
				xPos = 0;
			}
			// arrowPos is the anchor's centre measured from the popup's left edge, less 10; in the
			// example 950 - 700 - 10 = 240.
			arrowPos = (anchorRect.centerX() - xPos)-10;
		} else {
			// Otherwise an anchor wider than padingRight gets the popup centred on the anchor's
			// centre, while a narrower one starts the popup at the anchor's left edge.
			xPos = (anchorView.getWidth() > padingRight) ? (anchorRect.centerX() - padingRight / 2) : anchorRect.left;
			arrowPos = (anchorRect.centerX() - xPos);
		}
		// Handle top screen
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
		// The popup goes above when the room above the anchor exceeds the room below the stretched
		// rect, and is lifted by popupHeight only if that height fits; top 1500, bottom 1625,
		// screen 1920 and height 400 give y 1100.
		yPos = onTop ? anchorRect.top : anchorRect.bottom;
		if (onTop && (popupHeight <= anchorRect.top)) {
			yPos = anchorRect.top - popupHeight;
		}
		ImageView arrowIcon = (ImageView) popupView.findViewById(R.id.arrow_up);

		if (arrowIcon != null) {
			int arrowWidth = arrowIcon.getMeasuredWidth();
			arrowIcon.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowIcon.getLayoutParams();
			// The arrow's left margin is arrowPos minus its measured width, e.g. 240 - 30 = 210
			// for a 30-pixel arrow.
			param.leftMargin = arrowPos - arrowWidth;
		}
		// The coordinates are screen coordinates, and NO_GRAVITY makes them the popup's top-left
		// corner.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Source-retained IntDef, so lint checks that vertPos gets one of these five values; they mean
	 * nothing beyond the switch in showOnAnchor.
	 */
	@IntDef({VerticalPosition.ABOVE, VerticalPosition.ALIGN_BOTTOM, VerticalPosition.ALIGN_TOP, VerticalPosition.BELOW, VerticalPosition.CENTER})
	@Retention(RetentionPolicy.SOURCE)
	public @interface VerticalPosition {
		int CENTER = 0;
		int ABOVE = 1;
		int BELOW = 2;
		int ALIGN_TOP = 3;
		int ALIGN_BOTTOM = 4;
	}

	/**
	 * Same lint check for horizPos; the values only select a case in the horizontal switch of
	 * showOnAnchor.
	 */
	@IntDef({HorizontalPosition.CENTER, HorizontalPosition.LEFT, HorizontalPosition.RIGHT, HorizontalPosition.ALIGN_LEFT, HorizontalPosition.ALIGN_RIGHT})
	@Retention(RetentionPolicy.SOURCE)
	public @interface HorizontalPosition {
		int CENTER = 0;
		int LEFT = 1;
		int RIGHT = 2;
		int ALIGN_LEFT = 3;
		int ALIGN_RIGHT = 4;
	}

	public RelativePopupWindow() {
		super();
	}

	public RelativePopupWindow(Context context) {
		super(context);
	}

	public RelativePopupWindow(int width, int height) {
		super(width, height);
	}

	public RelativePopupWindow(View contentView) {
		super(contentView);
	}

	public RelativePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public RelativePopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public RelativePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RelativePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RelativePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Zero offsets; ends in the six-argument form with fitInScreen true.
	 */
	public void showOnAnchor(@NonNull View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos) {
		showOnAnchor(anchor, vertPos, horizPos, 0, 0);
	}

	/**
	 * Defaults fitInScreen to true, so x and y stay offsets from the anchor's drop-down position.
	 */
	public void showOnAnchor(@NonNull View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos, int x, int y) {
		showOnAnchor(anchor, vertPos, horizPos, x, y, true);
	}

	public void showOnAnchor(@NonNull View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos, boolean fitInScreen) {
		showOnAnchor(anchor, vertPos, horizPos, 0, 0, fitInScreen);
	}

	/**
	 * Show the popup window at the specified location, relative to the specified
	 * anchor. The content view of the popup window must have specific size (use
	 * fixed size or {@link ViewGroup.LayoutParams#WRAP_CONTENT} or
	 * {@link ViewGroup.LayoutParams#MATCH_PARENT}).
	 */
	public void showOnAnchor(@NonNull View anchor, @VerticalPosition int vertPos, @HorizontalPosition int horizPos, int x, int y, boolean fitInScreen) {
		// fitInScreen also sets clipping: true keeps the popup inside the screen, false lets it
		// extend past the edges.
		setClippingEnabled(fitInScreen);

		final View contentView = getContentView();

		final int widthSpec;
		final int heightSpec;
		final int width = getWidth();
		// A WRAP_CONTENT width measures the content unconstrained; any other width is treated as
		// an exact size, and the height below follows the same rule.
		widthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(width), width != ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);

		final int height = getHeight();
		heightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(height), height != ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);

		contentView.measure(widthSpec, heightSpec);
		int measuredWidth = contentView.getMeasuredWidth();

		int measuredHeight = contentView.getMeasuredHeight();
		int[] mTmpArray = new int[2];
		// Without fitInScreen the position is absolute in the window, so adding the anchor's
		// window origin and its height turns x and y into the point below the anchor's
		// bottom-left, the same origin a drop-down uses.
		if (!fitInScreen) {
			anchor.getLocationInWindow(mTmpArray);
			x += mTmpArray[0];
			y += mTmpArray[1] + anchor.getHeight();
		}

		// Vertical cases shift y from that below-anchor origin: BELOW keeps it, ABOVE subtracts
		// anchor height plus popup height, so anchor 50 and popup 200 give y - 250; unknown values
		// fall to default and act as BELOW.
		switch (vertPos) {
			case VerticalPosition.ALIGN_BOTTOM:
				y -= measuredHeight;
				break;
			case VerticalPosition.ALIGN_TOP:
				y -= anchor.getHeight();
				break;
			case VerticalPosition.BELOW:
			default:
				break;
			case VerticalPosition.ABOVE:
				y -= (anchor.getHeight() + measuredHeight);
				break;
			case VerticalPosition.CENTER:
				y -= (anchor.getHeight() / 2 + measuredHeight / 2);
				break;
		}

		// Horizontal cases shift x from the anchor's left edge; CENTER adds half the anchor width
		// minus half the popup width, so anchor 100 and popup 300 give x - 100; unknown values act
		// as ALIGN_LEFT.
		switch (horizPos) {
			case HorizontalPosition.ALIGN_RIGHT:
				x -= (measuredWidth - anchor.getWidth());
				break;
			case HorizontalPosition.ALIGN_LEFT:
			default:
				break;
			case HorizontalPosition.RIGHT:
				x += anchor.getWidth();
				break;
			case HorizontalPosition.LEFT:
				x -= measuredWidth;
				break;
			case HorizontalPosition.CENTER:
				x += (anchor.getWidth() / 2 - measuredWidth / 2);
				break;
		}

		if (fitInScreen) {
			// showAsDropDown takes offsets from the anchor's bottom-left corner, which is why this
			// branch leaves x and y unconverted.
			PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
		} else {
			showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}
	}
}
