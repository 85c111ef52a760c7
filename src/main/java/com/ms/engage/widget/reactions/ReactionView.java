/*
 * A six-slot reaction picker. The constructor stores the emoticon list and listener, then init
 * inflates the layout, fills slots 0 to 5 from emoticons 0 to 5, and fills three parallel lists
 * (images, labels, containers) that share one index per slot. One touch listener on the emoticon
 * row sends every event to dispatchTouch, which tracks the image under the finger in selectedView.
 * Moving onto a new slot shrinks the old image and grows the new one by 85 pixels over 50 ms, and
 * shows only that slot's label once the growth ends. Lifting the finger inside the selected slot
 * passes a name and the emoticon to the listener.
 */
package com.ms.engage.widget.reactions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactionView  extends FrameLayout {

	LinearLayout containerEmoticons, containerOne, containerTwo, containerThree, containerFour,
	containerFive, containerSix;

	//images
	ImageView imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix;

	//names
	TextView labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix;

	//Containers of the images and titles
	List<LinearLayout> containers = new ArrayList<>();
	//Containers of the images
	List<ImageView> images = new ArrayList<>();
	//Titles
	List<TextView> labels = new ArrayList<>();

	/**
	 * Must hold at least six entries, because init reads indexes 0 to 5 directly. Fewer throws
	 * IndexOutOfBoundsException. The order of the list decides which drawable and title each slot
	 * gets.
	 */
	List<Emoticon> emoticons;

	//Animator into action
	private AnimatorSet animatorSet = new AnimatorSet();

	/**
	 * Resting image size, read from the first image's layout params in init. It is the start of
	 * every grow and the end of every shrink, for all six slots.
	 */
	private int itemHeight, itemWidth;

	/**
	 * The image currently grown, or null when none. It is always an element of images, so
	 * images.indexOf gives its slot.
	 */
	private View selectedView;

	/**
	 * Not null-checked before use in dispatchTouch, so it must be supplied through the
	 * constructor.
	 */
	private SelectedReactionListener listener;

	//Vibrate when the emoticon changes
	private Vibrator vibrator;

	//Default value
	private boolean vibrationEnabled = false;


	/**
	 * Grows view from the resting size to 85 pixels larger on both axes in 50 ms, optionally after
	 * a 50 ms vibration. Each of the two animators rebuilds the params and keeps the other axis's
	 * current value, so both axes change in step. The new set replaces animatorSet so that the
	 * next shrink can cancel it.
	 */
	private void expandEmoticon(final View view, final int index) {

		if (vibrationEnabled) {
			vibrator.vibrate(50);
		}

		ValueAnimator height = ValueAnimator.ofInt(itemHeight, 85 + itemHeight);
		ValueAnimator width = ValueAnimator.ofInt(itemWidth, 85 + itemWidth);

		height.setDuration(50);
		width.setDuration(50);

		height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// A fresh LinearLayout.LayoutParams carries only width and height, so each frame
				// sets the image's params to exactly these two values.
				view.setLayoutParams(new LinearLayout.LayoutParams(view.getLayoutParams().width,
				                                                   (Integer) animation
						                                                   .getAnimatedValue()));
			}
		});

		width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setLayoutParams(new LinearLayout.LayoutParams(
						(Integer) animation.getAnimatedValue(),
						view.getLayoutParams().height));
			}
		});

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(height, width);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {

				// When the grow finishes, every label except the one at index is hidden, then that
				// one is shown with its emoticon's title background. TextView uses identity
				// equality, so indexOf maps each label to its own slot.
				for (TextView textView : labels) {
					if (labels.indexOf(textView) != index) {
						textView.setVisibility(GONE);
					}
				}
				labels.get(index).setVisibility(VISIBLE);
				labels.get(index).setBackgroundResource(emoticons.get(index).getTitleBackground());
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				// This runs when shrinkEmoticon cancels a grow that has not finished, so a
				// cut-short grow leaves no label visible.
				for (TextView textView : labels) {
					textView.setVisibility(GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet.start();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.reaction_view_custom, this, true);

		/*Image Initialization*/

		imageOne = view.findViewById(R.id.emoticon_one_img);
		imageTwo = findViewById(R.id.emoticon_two_img);
		imageThree = findViewById(R.id.emoticon_three_img);
		imageFour = findViewById(R.id.emoticon_four_img);
		imageFive = findViewById(R.id.emoticon_five_img);
		imageSix = findViewById(R.id.emoticon_six_img);

		imageOne.setImageResource(emoticons.get(0).getDrawable());
		imageTwo.setImageResource(emoticons.get(1).getDrawable());
		imageThree.setImageResource(emoticons.get(2).getDrawable());
		imageFour.setImageResource(emoticons.get(3).getDrawable());
		imageFive.setImageResource(emoticons.get(4).getDrawable());
		imageSix.setImageResource(emoticons.get(5).getDrawable());

		// The order of the adds fixes the shared index: images, labels and containers at position
		// i all belong to slot i. dispatchTouch relies on this when it translates a container into
		// an image and back.
		images.add(imageOne);
		images.add(imageTwo);
		images.add(imageThree);
		images.add(imageFour);
		images.add(imageFive);
		images.add(imageSix);

		/*Label Initialization*/

		labelOne = view.findViewById(R.id.emoticon_one_label);
		labelTwo = view.findViewById(R.id.emoticon_two_label);
		labelThree = view.findViewById(R.id.emoticon_three_label);
		labelFour = view.findViewById(R.id.emoticon_four_label);
		labelFive = view.findViewById(R.id.emoticon_five_label);
		labelSix = view.findViewById(R.id.emoticon_six_label);

		labelOne.setText(emoticons.get(0).getTitle());
		labelTwo.setText(emoticons.get(1).getTitle());
		labelThree.setText(emoticons.get(2).getTitle());
		labelFour.setText(emoticons.get(3).getTitle());
		labelFive.setText(emoticons.get(4).getTitle());
		labelSix.setText(emoticons.get(5).getTitle());

		labels.add(labelOne);
		labels.add(labelTwo);
		labels.add(labelThree);
		labels.add(labelFour);
		labels.add(labelFive);
		labels.add(labelSix);

		/*Container of image and label Initialization*/

		containerOne = findViewById(R.id.emoticon_one_container);
		containerTwo = findViewById(R.id.emoticon_two_container);
		containerThree = findViewById(R.id.emoticon_three_container);
		containerFour = findViewById(R.id.emoticon_four_container);
		containerFive = findViewById(R.id.emoticon_five_container);
		containerSix = findViewById(R.id.emoticon_six_container);

		containers.add(containerOne);
		containers.add(containerTwo);
		containers.add(containerThree);
		containers.add(containerFour);
		containers.add(containerFive);
		containers.add(containerSix);

		itemHeight = imageOne.getLayoutParams().height;
		itemWidth = imageOne.getLayoutParams().width;

		containerEmoticons = view.findViewById(R.id.container_emoticons);
		// Returning true consumes the gesture, so MOVE and UP keep arriving after DOWN. Event
		// coordinates are relative to containerEmoticons. isPointInside compares them with each
		// container's getX and getY, which are relative to that container's parent.
		containerEmoticons.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				dispatchTouch(motionEvent);
				return true;
			}
		});

		// Obtained up front but used only after setVibration(true).
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public ReactionView(Context context, List<Emoticon> emoticons, SelectedReactionListener listener) {
		super(context);
		this.emoticons = emoticons;
		this.listener = listener;
		init();
	}

	/**
	 * DOWN and MOVE select the container under the finger. The previous image shrinks and the new
	 * one grows, and staying on the same one changes nothing. UP reports the selection only if the
	 * finger is still inside its container, then always shrinks it and clears the selection. CANCEL
	 * (a parent took the gesture) shrinks it and clears the selection without reporting.
	 */
	private void dispatchTouch(MotionEvent motionEvent) {

		switch (motionEvent.getAction()) {
			//When first touch
			case MotionEvent.ACTION_DOWN:

				// Every container is tested, and the test includes edges. On a shared edge both
				// neighbours match and the later one wins. Example: with slots spanning x 0–100
				// and 100–200, a touch at x=100 first grows slot 0, then shrinks it and grows slot
				// 1.
				for (LinearLayout linearLayout : containers) {
					if (isPointInside(linearLayout, (int) motionEvent.getX(), (int) motionEvent
							.getY())) {

						int index = containers.indexOf(linearLayout);
						View view = images.get(index);

						if (selectedView != null && selectedView != view) {
							int oldIndex = images.indexOf(selectedView);
							shrinkEmoticon(selectedView, oldIndex);
							expandEmoticon(view, index);
						} else if (selectedView == null) {
							expandEmoticon(view, index);
							selectedView = view;
						}
						selectedView = view;
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				for (LinearLayout linearLayout : containers) {

					if (isPointInside(linearLayout, (int) motionEvent.getX(), (int) motionEvent
							.getY())) {
						int index = containers.indexOf(linearLayout);
						View view = images.get(index);

						if (selectedView != null && selectedView != view) {
							int oldIndex = images.indexOf(selectedView);
							shrinkEmoticon(selectedView, oldIndex);
							expandEmoticon(view, index);
						} else if (selectedView == null) {
							expandEmoticon(view, index);
							selectedView = view;
						}
						selectedView = view;
					}
				}
				break;
			case MotionEvent.ACTION_UP:

				if (selectedView != null) {
					int index = images.indexOf(selectedView);

					// A MOVE outside every container changes nothing, so the last slot touched
					// stays selected. If the finger is lifted below the row, this test fails:
					// nothing is reported, but the image still shrinks.
					if (isPointInside(containers.get(index), (int) motionEvent.getX(),
					                  (int) motionEvent.getY())) {
						// The name given to the listener is chosen by slot position from fixed
						// strings, not from the emoticon's own title. Slot 1 yields a two-line
						// name.
						String title = null;
						switch (index) {
							case 0:
								title = "Like";
								break;
							case 1:
								title = "Super\nLike";
								break;
							case 2:
								title = "HaHa";
								break;
							case 3:
								title = "Wow";
								break;
							case 4:
								title = "Yay";
								break;
							case 5:
								title = "Sad";
								break;
						}
						listener.onSelectReaction(title, emoticons.get(index));
					}

					// Runs whether or not a reaction was reported. Clearing selectedView makes the
					// next DOWN start with no selection.
					shrinkEmoticon(selectedView, index);
					selectedView = null;
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				if (selectedView != null) {
					shrinkEmoticon(selectedView, images.indexOf(selectedView));
					selectedView = null;
				}
				break;
		}
	}

	/**
	 * First cancels the running grow, which hides all labels through onAnimationCancel, then hides
	 * this slot's label and animates back to the resting size in 50 ms. The shrink always starts
	 * from the full +85 size, whatever size the cancelled grow had reached.
	 */
	private void shrinkEmoticon(final View view, int index) {
		animatorSet.cancel();
		labels.get(index).setVisibility(GONE);
		ValueAnimator h = ValueAnimator.ofInt(itemHeight + 85, itemHeight);
		ValueAnimator w = ValueAnimator.ofInt(itemWidth + 85, itemWidth);

		h.setDuration(50);
		w.setDuration(50);

		h.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setLayoutParams(new LinearLayout.LayoutParams(view.getLayoutParams().width,
				                                                   (Integer) animation
						                                                   .getAnimatedValue()));
			}
		});

		w.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setLayoutParams(new LinearLayout.LayoutParams(
						(Integer) animation.getAnimatedValue(),
						view.getLayoutParams().height));
			}
		});

		// Kept local rather than stored in animatorSet, so a later shrinkEmoticon cancels only
		// grows, never earlier shrinks.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(h, w);
		set.start();
	}

	/**
	 * Tests bounds in the parent's coordinates, including all four edges. Example: a view at x=10
	 * with width 50 spans 10 to 60, so x=60 counts as inside.
	 */
	private boolean isPointInside(View view, int x, int y) {
		int left = (int) view.getX();
		int top = (int) view.getY();
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();

		return x >= left && x <= right && y >= top && y <= bottom;
	}


	/*
	 * Option for when user wants to enable vibration when the emoticon changes
	 * @param isToBeReproduced if true vibrate when the emoticon changes, else don't vibrate
	 * */
	public void setVibration(boolean isToBeReproduced) {
		this.vibrationEnabled = isToBeReproduced;
	}

	/**
	 * Data for one slot: a drawable resource for the image, a title for the label, and a
	 * background resource applied to the label when the slot is grown.
	 */
	public static class Emoticon {
		private int drawable;
		private String title;
		private int titleBackground;
		private Map actionMap;

		public Emoticon(String title, int drawable, int titleBackground) {
			this.title = title;
			this.drawable = drawable;
			this.titleBackground = titleBackground;
		}

		public Map getActionMap() {
			return actionMap;
		}

		public int getDrawable() {
			return drawable;
		}

		public String getTitle() {
			return title;
		}

		public int getTitleBackground() {
			return titleBackground;
		}

		public void setActionMap(Map actionMap) {
			this.actionMap = actionMap;
		}

		public void setDrawable(int drawable) {
			this.drawable = drawable;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleBackground(int titleBackground) {
			this.titleBackground = titleBackground;
		}

	}

	public class EmoticonListSizeExceededException extends Exception {
		public EmoticonListSizeExceededException(int number) {
			super("The emoticons list should not be greater than " + number + " emoticons");
		}
	}

	/**
	 * Listener when an emoticon is selected
	 */
	public interface SelectedReactionListener {
		/**
		 * Called only on ACTION_UP inside the selected slot. name is the fixed name for that slot
		 * position, and emoticon is the list entry at that position.
		 */
		void onSelectReaction(String name, Emoticon emoticon);
	}

}
