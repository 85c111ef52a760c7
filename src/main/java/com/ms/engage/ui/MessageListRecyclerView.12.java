package com.ms.engage.ui;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.DottedProgressBar;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;

/**
 * Adapter for the message list, with one holder type per kind of message row. It also listens for
 * file downloads and uploads and for image availability, so those events reach the same object
 * that owns the rows.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener,ImageAvailableNotifier {

	/**
	 * Holder constructors are inner classes and read this field directly. It must be assigned
	 * before the first holder is created, or the font and theme-colour lookups fail.
	 */
	protected Context context;



	/**
	 * Holder for an acknowledgement row. Every view is looked up once here, so binding never has
	 * to search the tree again.
	 */
	public class AckChatItemHolder extends RecyclerView.ViewHolder {
		TextView ackTimeText, ackBottomText, ackSenderName;
		LinearLayout ackBubbleLayout, ackDecisionLayout;
		SimpleDraweeView ackProfileImage;
		DottedProgressBar ackProgressBar;
		CheckBox ackCheckBox;
		View rootView;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		public AckChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			ackTimeText  = itemView.findViewById(R.ViewIds.ack_time_txt);
			ackBottomText  = itemView.findViewById(R.ViewIds.ack_txt_bottom);
			LinearLayout leftAckNoteLayout  = itemView.findViewById(R.ViewIds.lyt_ack_note);
			LinearLayout ackLayout  = itemView.findViewById(R.ViewIds.left_ack_layout);
			ackProfileImage  = itemView.findViewById(R.ViewIds.ack_profile_image);
			ackBubbleLayout  = itemView.findViewById(R.ViewIds.ack_bubble_main_layout);
			ackSenderName  = itemView.findViewById(R.ViewIds.ack_sender_name_txt);
			ackProgressBar  = itemView.findViewById(R.ViewIds.ack_progress_bar);
			ackCheckBox  = itemView.findViewById(R.ViewIds.ack_check);
			ackDecisionLayout   = itemView.findViewById(R.ViewIds.ack_decision_layout);
			// Theme colour is applied at creation time. Rebinding a recycled holder does not need
			// to repeat it.
			MAThemeUtil.INSTANCE.setCheckBoxColor(ackCheckBox);
			// Every holder type looks up its reaction views under the same ids. The lookup only
			// searches this row's own view tree, so each layout must contain these ids for the
			// fields to be non-null.
			reactionViewHolder   = itemView.findViewById(R.ViewIds.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.ViewIds.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.ViewIds.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.ViewIds.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.ViewIds.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.ViewIds.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.ViewIds.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.ViewIds.reaction_count_total);
		}
	}

	/**
	 * Holder for an incoming text message row. Besides the message it carries acknowledgement,
	 * decision, important-note, mark-as-read, reply and reaction views.
	 */
	public class LeftChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView replayButton;
		TextView leftMessageText, leftTimeText, leftBottomText, leftAckCountText, leftImportantAckCountText,leftAckTimeText, leftSenderName ;
		LinearLayout ackDecisionLayout,important_notes_layout,mark_as_read_layout;
		LinearLayout leftAckVisibilityLayout, leftAckNoteLayout, leftAckLayout,leftBubbleInnerLayout;
		SimpleDraweeView leftProfileImage;
		CheckBox leftCheckBox;
		ProgressBar leftAckProgressBar;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		public LeftChatItemHolder(View itemView) {
			super(itemView);

			// The root view is kept so binding code can reach the whole row, for example to change
			// its background or handle clicks.
			rootView = itemView;
			leftMessageText  = itemView.findViewById(R.ViewIds.left_msg_txt);
			leftTimeText  = itemView.findViewById(R.ViewIds.left_time_txt);
			leftBottomText  = itemView.findViewById(R.ViewIds.left_txt_bottom);
			leftAckCountText  = itemView.findViewById(R.ViewIds.left_ack_count_text);
			leftImportantAckCountText  = itemView.findViewById(R.ViewIds.left_important_ack_count_text);
			leftAckVisibilityLayout  = itemView.findViewById(R.ViewIds.left_ack_visibility_layout);
			leftAckNoteLayout  = itemView.findViewById(R.ViewIds.left_lyt_ack_note);
			leftAckLayout  = itemView.findViewById(R.ViewIds.left_ack_layout);
			leftBubbleInnerLayout= itemView.findViewById(R.ViewIds.left_bubble_inner_layout);
			leftProfileImage  = itemView.findViewById(R.ViewIds.left_profile_image);
			leftSenderName  = itemView.findViewById(R.ViewIds.left_sender_name_txt);
			leftCheckBox  = itemView.findViewById(R.ViewIds.left_chat_check);
			ImageView ackDecisionIcon = itemView.findViewById(R.ViewIds.left_decision_icon);
			ackDecisionLayout   = itemView.findViewById(R.ViewIds.left_decision_layout);
			important_notes_layout = itemView.findViewById(R.ViewIds.left_chat_important_notes);
			TextAwesome ta = itemView.findViewById(R.ViewIds.left_chat_important_icon);

			// Uses the adapter's context rather than itemView.getContext(), so it depends on that
			// field being set already. The icon view is typed as TextAwesome and only shows
			// correctly once this icon font is applied.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			mark_as_read_layout = itemView.findViewById(R.ViewIds.chat_mark_as_read);
			leftAckProgressBar  = itemView.findViewById(R.ViewIds.left_chat_ack_progress_bar);
			leftAckTimeText  = itemView.findViewById(R.ViewIds.left_ack_time);
			replayButton =  itemView.findViewById(R.ViewIds.replay_btn_spl_msg);
			reactionViewHolder   = itemView.findViewById(R.ViewIds.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.ViewIds.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.ViewIds.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.ViewIds.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.ViewIds.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.ViewIds.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.ViewIds.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.ViewIds.reaction_count_total);
			// The replay icon is tinted in code, so any replacement drawable gets the theme colour
			// automatically. The call assumes the resource exists, because the result is used
			// without a null check.
			Drawable drawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_replay_black_18dp);
			// SRC_ATOP paints the theme colour over the icon's opaque pixels and keeps its
			// transparency. The icon's shape stays the same and only its colour changes.
			drawable.setColorFilter(new PorterDuffColorFilter(
					itemView.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP)
			);
			replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			// The progress bar, check box and count texts take the theme colour once here, instead
			// of on every bind.
			MAThemeUtil.INSTANCE.setProgressBarColor(leftAckProgressBar);
			MAThemeUtil.INSTANCE.setCheckBoxColor(leftCheckBox);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(leftImportantAckCountText);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(leftAckCountText);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(replayButton);
		}
	}

	/**
	 * Holder for an incoming image message row. The preview, download and progress views let
	 * upload and download callbacks update the row in place.
	 */
	public class LeftImageChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		LinearLayout importantNotesLayout;
		LinearLayout decision_Layout;
		LinearLayout mark_as_read_layout;
		TextView leftImageMessageText, leftImageTimeText, leftImageBottomText, leftImageAckCountText, leftImageSenderName ;
		LinearLayout leftImageAckVisibilityLayout, leftImageAckLayout, leftImageMessageLayout;
		ImageView leftImageCancelButton,decision_icon;
		LinearLayout leftImageAttachmentProgress, leftImageDownloadLayout;
		CustomImageView leftImagePreview;
		SimpleDraweeView leftImageProfileImage;
		View leftImageSeparator;
		CheckBox leftImageCheckBox;
		ProgressBar leftImageAckProgressBar;
		CardView leftImageInnerCard;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		public LeftImageChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			TextAwesome ta;
			leftImageMessageText  = itemView.findViewById(R.ViewIds.left_image_msg_txt);
			leftImageTimeText  = itemView.findViewById(R.ViewIds.left_image_time_txt);
			leftImageBottomText  = itemView.findViewById(R.ViewIds.left_image_txt_bottom);
			leftImageAckCountText  = itemView.findViewById(R.ViewIds.left_image_ack_count_text);
			leftImageAckVisibilityLayout  = itemView.findViewById(R.ViewIds.left_image_ack_visibility_layout);
			leftImageAckLayout  = itemView.findViewById(R.ViewIds.left_image_ack_layout);
			leftImageSeparator  = itemView.findViewById(R.ViewIds.left_image_separator);
			leftImagePreview  = itemView.findViewById(R.ViewIds.left_attachment_preview);
			leftImageAttachmentProgress  = itemView.findViewById(R.ViewIds.left_image_attachment_progress);
			leftImageCancelButton  = itemView.findViewById(R.ViewIds.left_image_file_cancel_btn);
			leftImageDownloadLayout = itemView.findViewById(R.ViewIds.left_image_download_attachment);
			leftImageMessageLayout  = itemView.findViewById(R.ViewIds.left_image_msg_txt_layout);
			leftImageProfileImage  = itemView.findViewById(R.ViewIds.left_image_profile_image);
			leftImageSenderName  = itemView.findViewById(R.ViewIds.left_image_sender_name_txt);
			leftImageCheckBox  = itemView.findViewById(R.ViewIds.left_image_check);
			leftImageInnerCard  = itemView.findViewById(R.ViewIds.left_image_inner_layout);
			decision_icon = itemView.findViewById(R.ViewIds.left_image_decision_icon);
			decision_Layout = itemView.findViewById(R.ViewIds.left_image_decision_layout);
			importantNotesLayout = itemView.findViewById(R.ViewIds.left_image_important_notes);
			ta = itemView.findViewById(R.ViewIds.left_image_important_icon);
			// Same font setup as the plain left row. It depends on the adapter context being set
			// before this holder is constructed.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			mark_as_read_layout = itemView.findViewById(R.ViewIds.image_mark_as_read);
			leftImageAckProgressBar  = itemView.findViewById(R.ViewIds.left_image_ack_progress_bar);
			reactionViewHolder   = itemView.findViewById(R.ViewIds.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.ViewIds.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.ViewIds.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.ViewIds.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.ViewIds.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.ViewIds.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.ViewIds.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.ViewIds.reaction_count_total);
			// Theme colours are applied once per holder, for the same reason as on the text row.
			MAThemeUtil.INSTANCE.setProgressBarColor(leftImageAckProgressBar);
			MAThemeUtil.INSTANCE.setCheckBoxColor(leftImageCheckBox);
		}
	}

	// left audio chat
	public class LeftAudioChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		LinearLayout importantNotesLayout;
		LinearLayout decisionLayout;
		LinearLayout mark_as_read_layout;
		TextView leftAudioMessageText, leftAudioTimeText, leftAudioBottomText, leftAudioAckCountText, leftAudioSenderName ;
		LinearLayout leftAudioAckVisibilityLayout, leftAudioAckLayout, leftAudioMessageLayout;
		ImageView leftAudioCancelButton,leftAudioPlayButton, decision_icon;
		LinearLayout leftAudioAttachmentProgress, leftAudioInnerLayout;
		WaveFormView leftAudioWaveForm;
		CustomImageView leftAudioPreview;
		SimpleDraweeView leftAudioProfileImage;
		View leftAudioSeparator;
		CheckBox leftAudioCheckBox;
		ProgressBar leftAudioAckProgressBar;
		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		/**
		 * Builds the incoming audio row. Views with play, waveform and cancel controls are looked
		 * up alongside the shared acknowledgement and reaction views.
		 */
		public LeftAudioChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			TextAwesome ta;
			leftAudioMessageText  = itemView.findViewById(R.ViewIds.left_audio_msg_txt);
			leftAudioTimeText  = itemView.findViewById(R.ViewIds.left_audio_time_txt);
			leftAudioBottomText  = itemView.findViewById(R.ViewIds.left_audio_txt_bottom);
			leftAudioAckCountText  = itemView.findViewById(R.ViewIds.left_audio_ack_count_text);
			leftAudioAckVisibilityLayout  = itemView.findViewById(R.ViewIds.left_audio_ack_visibility_layout);
			leftAudioAckLayout  = itemView.findViewById(R.ViewIds.left_audio_ack_layout);
			leftAudioSeparator  = itemView.findViewById(R.ViewIds.left_audio_separator);
			leftAudioAttachmentProgress  = itemView.findViewById(R.ViewIds.left_audio_attachment_progress);
			leftAudioCancelButton  = itemView.findViewById(R.ViewIds.left_audio_cancel_btn);
			leftAudioMessageLayout  = itemView.findViewById(R.ViewIds.left_audio_msg_txt_layout);
			leftAudioPreview  = itemView.findViewById(R.ViewIds.left_audio_preview);
			LinearLayout leftInnerLayout =  itemView.findViewById(R.ViewIds.left_inner_layout);
			leftAudioPlayButton = itemView.findViewById(R.ViewIds.left_audio_play_btn);
			leftAudioWaveForm = itemView.findViewById(R.ViewIds.left_waveView);
			leftAudioProfileImage  = itemView.findViewById(R.ViewIds.left_audio_profile_image);
			leftAudioSenderName  = itemView.findViewById(R.ViewIds.left_audio_sender_name_txt);
			leftAudioCheckBox  = itemView.findViewById(R.ViewIds.left_audio_check);
			leftAudioInnerLayout  = itemView.findViewById(R.ViewIds.left_audio_inner_layout);
			decision_icon = itemView.findViewById(R.ViewIds.left_audio_decision_icon);
			decisionLayout = itemView.findViewById(R.ViewIds.left_audio_decision_layout);
			importantNotesLayout = itemView.findViewById(R.ViewIds.left_audio_important_notes);
			ta = itemView.findViewById(R.ViewIds.left_audio_important_icon);
			// Needs the adapter context set before construction, like the other important-note
			// icons.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			mark_as_read_layout = itemView.findViewById(R.ViewIds.audio_mark_as_read);
			leftAudioAckProgressBar  = itemView.findViewById(R.ViewIds.left_audio_ack_progress_bar);
			// The progress bar must be looked up before it is coloured, so this stays after its
			// findViewById.
			MAThemeUtil.INSTANCE.setProgressBarColor(leftAudioAckProgressBar);
			// getDrawable() is only non-null if the layout gives the preview an image, so this
			// line relies on that. MULTIPLY blends the theme colour into the icon's own shading
			// instead of replacing it.
			leftAudioPreview.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(context), PorterDuff.Mode.MULTIPLY);
			MAThemeUtil.INSTANCE.setCheckBoxColor(leftAudioCheckBox);

			// Reaction views use the same ids as every other row type.
			reactionViewHolder   = itemView.findViewById(R.ViewIds.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.ViewIds.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.ViewIds.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.ViewIds.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.ViewIds.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.ViewIds.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.ViewIds.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.ViewIds.reaction_count_total);
		}
	}

	//right audio chat
	public class RightAudioChatItemHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView rightAudioMessageText;
		TextView rightAudioTimeText, rightAudioBottomText, rightAudioAckCountText, rightAudioAckTimeText;
		LinearLayout rightAudioAckVisibilityLayout, rightAudioAckLayout, rightMessageLayout;
		ImageView rightAudioCancelButton, rightAudioPlayButton, rightAudioFailImage;
		LinearLayout rightAudioAttachmentProgress;
		WaveFormView rightAudioWaveForm;
		CustomImageView rightAudioPreview;
		View rightAudioSeparator;
		LinearLayout rightImportantNotesLayout;
		LinearLayout rightAudioAudioInnerLayout, rightAudioFailVisibilityLayout;
		TextAwesome rightAudioAcknowledgeIcon;
		CheckBox rightAudioCheckBox;

		LinearLayout reactionViewHolder;
		ImageView reactionLikeImage;
		ImageView reactionSuperlikeImage;
		ImageView reactionHahaImage;
		ImageView reactionWowImage;
		ImageView reactionYayImage;
		ImageView reactionSadImage;
		TextView reactionCountText;

		/**
		 * Builds the outgoing audio row. It has a failure indicator and an acknowledgement icon
		 * that the incoming row lacks, but no sender name or profile image.
		 */
		public RightAudioChatItemHolder(View itemView)  {
			super(itemView);
			rootView = itemView;
			TextAwesome ta;
			rightAudioMessageText  = itemView.findViewById(R.ViewIds.right_audio_msg_txt);
			rightAudioTimeText  = itemView.findViewById(R.ViewIds.right_audio_time_txt);
			rightAudioBottomText  = itemView.findViewById(R.ViewIds.right_audio_txt_bottom);
			rightAudioAckCountText  = itemView.findViewById(R.ViewIds.right_audio_ack_count_text);
			rightAudioAckVisibilityLayout  = itemView.findViewById(R.ViewIds.right_audio_ack_visibility_layout);
			rightAudioAckLayout  = itemView.findViewById(R.ViewIds.right_audio_ack_layout);
			rightAudioFailVisibilityLayout  = itemView.findViewById(R.ViewIds.right_audio_fail_visibility_layout);
			rightAudioAcknowledgeIcon  = itemView.findViewById(R.ViewIds.right_audio_acknowledge);
			rightAudioSeparator  = itemView.findViewById(R.ViewIds.right_audio_separator);
			rightAudioAttachmentProgress  = itemView.findViewById(R.ViewIds.right_audio_attachment_progress);
			rightAudioCancelButton  = itemView.findViewById(R.ViewIds.right_audio_cancel_btn);
			rightMessageLayout  = itemView.findViewById(R.ViewIds.right_audio_msg_txt_layout);
			rightAudioPreview  = itemView.findViewById(R.ViewIds.right_audio_preview);
			LinearLayout rightInnerLayout =  itemView.findViewById(R.ViewIds.right_inner_layout);
			rightAudioPlayButton = itemView.findViewById(R.ViewIds.right_audio_play_btn);
			rightAudioWaveForm = itemView.findViewById(R.ViewIds.right_waveView);
			rightAudioCheckBox = itemView.findViewById(R.ViewIds.right_audio_check);
			rightAudioAudioInnerLayout  = itemView.findViewById(R.ViewIds.right_audio_inner_layout);
			rightAudioFailImage  = itemView.findViewById(R.ViewIds.right_audio_fail_msg);
			rightImportantNotesLayout = itemView.findViewById(R.ViewIds.right_audio_important_notes);
			ta = itemView.findViewById(R.ViewIds.right_audio_important_icon);
			// Needs the adapter context set before construction, like the other important-note
			// icons.
			ta.setTypeface(ResourcesCompat.getFont(context,R.font.fa_solid_900));
			rightAudioAckTimeText  = itemView.findViewById(R.ViewIds.right_audio_ack_time);
			// Only the right-hand waveform gets the theme colour here. The left waveform keeps
			// whatever colour the view gives it by default.
			rightAudioWaveForm.setWaveColor(MAThemeUtil.INSTANCE.getThemeColor(context));
			// MULTIPLY blends the theme colour into the icon's shading, as on the left audio row.
			// The call relies on the layout giving the preview an image.
			rightAudioPreview.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor( context), PorterDuff.Mode.MULTIPLY);
			MAThemeUtil.INSTANCE.setCheckBoxColor(rightAudioCheckBox);

			//reaction
			reactionViewHolder   = itemView.findViewById(R.ViewIds.reaction_view_holder);
			reactionLikeImage   = itemView.findViewById(R.ViewIds.reaction_like_img);
			reactionSuperlikeImage  = itemView.findViewById(R.ViewIds.reaction_superlike_img);
			reactionHahaImage   = itemView.findViewById(R.ViewIds.reaction_haha_img);
			reactionWowImage   = itemView.findViewById(R.ViewIds.reaction_wow_img);
			reactionYayImage  = itemView.findViewById(R.ViewIds.reaction_yay_img);
			reactionSadImage  = itemView.findViewById(R.ViewIds.reaction_sad_img);
			reactionCountText  = itemView.findViewById(R.ViewIds.reaction_count_total);
		}
	}

}
