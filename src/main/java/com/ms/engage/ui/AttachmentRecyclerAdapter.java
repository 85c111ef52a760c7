/*
 * Binds a list of attachments into rows, loading image previews through Fresco, showing
 * placeholder icons for other files and repository links, and playing videos inline. Inline video
 * uses at most one ExoPlayer, held in a static field shared by every adapter instance. A tap on a
 * video row either starts its streaming URL or first requests one. onPlayerError then walks a
 * fixed chain of fallback sources recorded in playbackSource. The static playingUrl and the
 * playPosition index tell onBindViewHolder which row to rebind with the live player. Scroll
 * listeners release the player once less than 45 percent of its view is visible, and the host
 * calls the IReleasePlayer methods to clean up.
 */
package com.ms.engage.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.story.ShareStoriesActivity;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RecyclerViewTouchEventBlocker;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.exoplyer2.EventLogger;
import com.ms.engage.widget.exoplyer2.IReleasePlayer;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.loader.FadingCircle;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class AttachmentRecyclerAdapter extends RecyclerView.Adapter<AttachmentRecyclerAdapter.AttachmentViewHolder>
        implements Player.Listener, IReleasePlayer, IHttpListener {


    protected SoftReference<CustomImageView> imageViewReference;

    protected ArrayList<Attachment> list;
    /**
     * Records which source URL the current playback attempt uses; onPlayerError moves through
     * STREAMING, M3U8, MP4 and STATUS_LAST in that order, then to null, where it gives up and
     * restores the thumbnail.
     */
    enum PlaybackSource {
        STREAMING,
        M3U8,
        MP4,
        STATUS_LAST

    }
    /**
     * Set by onItemClick before playback starts and advanced only by onPlayerError; it is null
     * before any video is tapped and after the last fallback.
     */
    PlaybackSource playbackSource;
    /**
     * Static, so one player is shared across all adapter instances and survives rebinding.
     * startPlayback only prepares media when this is null, so code that wants a fresh source
     * releases and nulls it first.
     */
    private static SimpleExoPlayer sharedPlayer;

    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Row currently showing the player view; progress, thumbnail and mute updates from player
     * callbacks go to this holder, and releasePlayer clears it.
     */
    private AttachmentViewHolder playingHolder;
    /**
     * Held weakly so the adapter does not keep the activity alive; every host.get() call here
     * assumes the activity is still reachable.
     */
    protected WeakReference<Activity> host;
    /**
     * Empty by default; onItemClick returns at once when it is null, and the image viewer path
     * parses it as an integer feed id.
     */
    protected String feedId = "";
    protected Handler handler;
    private Object sourceObject;
    private RecyclerView recyclerView;
    FadingCircle loadingDrawable;
    /**
     * Reused buffer for getLocalVisibleRect, so scroll callbacks do not allocate a new Rect each
     * time.
     */
    private final Rect visibleRect = new Rect();
    private boolean readOnly = false;
    /**
     * Static URL of the video that should be playing; onBindViewHolder compares each video row's
     * url against it to decide which row gets the player, and an empty string means none.
     */
    private static String playingUrl;
    private boolean autoPlayAnimations;
    /**
     * Adapter index of the row being played, or -1 when none; onPlayerError and gotResponse use it
     * to find the attachment whose fallback URLs to try.
     */
    private int playPosition = -1;
    /**
     * Width in pixels for single-item layouts: the display width, less 20dp inside a
     * RecyclerViewTouchEventBlocker, or 350dp for reply comments in FeedDetailsView.
     */
    int contentWidth;
    /**
     * True when the source object is a reply comment; the view holder then fixes the image at
     * 250dp square.
     */
    boolean nestedComment = false;
    private DefaultBandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;

    /**
     * Measures how much of the playing video is still on screen after each scroll and stops
     * playback once the share falls below 45 percent.
     */
    public RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {

            // The superclass method is invoked only for horizontal scrolls; visibility is measured
            // either way.
            if (dx != 0) {
                super.onScrolled(recyclerView, dx, dy);
            }
            try {
                if (playingHolder != null) {
                    int totalVisibleHeight;


                    playingHolder.playerView.getLocalVisibleRect(visibleRect);

                    // The percentage in every branch is computed against the player view's width,
                    // and each branch checks that width is above zero so the division cannot fail.
                    int height = playingHolder.playerView.getWidth();
                    // Scrolling left leaves the right edge visible: with width 1000 and
                    // visibleRect.right 400 the result is 40, which releases the player.
                    if (dx < 0 && height > 0) {

                        totalVisibleHeight = visibleRect.right * 100 / height;
                    } else if (dx > 0 && visibleRect.left > 0 && height > 0) {

                        // Scrolling right hides the left part: left 700 on width 1000 gives 100 -
                        // 70 = 30.
                        totalVisibleHeight = 100 -
                                visibleRect.left * 100 / height;
                    } else if (dy < 0 && height > 0) {

                        // Scrolling up, the visible part ends at bottom: bottom 500 on width 1000
                        // gives 50, so playback continues.
                        totalVisibleHeight = visibleRect.bottom * 100 / height;
                    } else if (dy > 0 && height > 0) {
                        // Scrolling down hides the top: top 600 on width 1000 gives 100 - 60 = 40,
                        // which is below the threshold.
                        totalVisibleHeight = 100 -
                                visibleRect.top * 100 / height;
                    } else {
                        // No movement, or a zero width, counts as fully visible, so the player is
                        // kept.
                        totalVisibleHeight = 100;

                    }

                    // Clearing the player, playPosition and playingUrl makes the next bind show
                    // the thumbnail and play icon again. The refresh is posted so that it runs
                    // after the current scroll callback rather than inside it.
                    if (totalVisibleHeight < 45) {
                        releasePlayer();
                        playPosition = -1;
                        setPlayingUrl("");
                        recyclerView.post(AttachmentRecyclerAdapter.this::notifyDataSetChanged);
                    }
                }
            } catch (Exception e) {
                // A failure while measuring only prints the stack trace; the player keeps running.
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies the same visibility rule when the adapter sits inside a NestedScrollView, using only
     * the vertical scroll delta.
     */
    public NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {


        @Override
        public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Positive when scrollY grew since the last callback, negative when it shrank.
            int dy = scrollY - oldScrollY;

            if (playingHolder != null) {
                int totalVisibleHeight;
                // A zero width returns before any percentage is computed, so the divisions below
                // never divide by zero.
                if (playingHolder.playerView.getWidth() <= 0) return;


                playingHolder.playerView.getLocalVisibleRect(visibleRect);

                int height = playingHolder.playerView.getWidth();
                // Example: bottom 300 on width 1000 gives 30 and releases; when scrolling down,
                // top 200 on width 1000 gives 80 and playback continues.
                if (dy < 0) {

                    totalVisibleHeight = visibleRect.bottom * 100 / height;
                } else if (dy > 0) {
                    totalVisibleHeight = 100 -
                            visibleRect.top * 100 / height;
                } else {
                    totalVisibleHeight = 100;

                }

                // Same reset as in the RecyclerView listener, but posted on the scroll view.
                if (totalVisibleHeight < 45) {
                    releasePlayer();
                    playPosition = -1;
                    setPlayingUrl("");
                    view.post(AttachmentRecyclerAdapter.this::notifyDataSetChanged);
                }
            }
        }
    };

    /**
     * Every row inflates the same layout; onBindViewHolder decides which of its image, player and
     * title views are shown.
     */
    @NotNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(host.get());
        View view = inflater.inflate(R.layout.image_with_title_layout, parent,
                false);

        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final AttachmentViewHolder holder, final int position) {
        // isImageFile and isVideoFile drive preview loading further down; the block just below
        // computes its own flags for the play icon and the player.
        Attachment attachment = list.get(position);

        boolean isImageFile = FileUtility.isImage(FileUtility
                .getExtentionOfFile(attachment.name == null ? "" : attachment.name));
        boolean isVideoFile = FileUtility.isVideoAttachment(attachment);
        // A null repositoryType means an uploaded file; any other value marks a linked repository
        // file, which only gets a fixed icon.
        if (attachment.repositoryType == null) {
            final SimpleDraweeView draweeView = holder.attachImage;
            final ImageView playImage = holder.playImage;
            final Attachment itemAttachment = list.get(position);

            String extension = FileUtility
                    .getExtentionOfFile(itemAttachment.name);
            // Generic placeholder shown until a preview loads; files that are neither images nor
            // videos replace it with an icon chosen from the name's extension.
            int image = R.drawable.place_holder_bg;
            boolean isVideo = FileUtility
                    .isVideoAttachment(itemAttachment);
            if(isVideo){
                playImage.setVisibility(VISIBLE);
            } else {
                playImage.setVisibility(GONE);
            }
            draweeView.getHierarchy().setPlaceholderImage(image);

            try {
                if (!FileUtility.isImage(extension) && !isVideo) {
                    draweeView.setImageURI(Uri.EMPTY);
                    draweeView.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(itemAttachment.name));
                } else if(isVideo){
                    playImage.setVisibility(VISIBLE);
                    String url = itemAttachment.url;
                    // A video row gets a live player only when a converted URL is cached for it
                    // and it matches playingUrl; this restores playback on the row after
                    // notifyDataSetChanged or recycling.
                    if (Cache.convertedUrl.get(url) != null) {
                        if (playingUrl.equalsIgnoreCase(url)) {
                            playingHolder = holder;
                            holder.playImage.setVisibility(GONE);
                            holder.playerView.setVisibility(VISIBLE);
                            setupLoadingIndicator(holder);
                            holder.attachImage.setVisibility(GONE);
                            // startPlayback prepares media only when sharedPlayer is null, so the
                            // existing player is released first to force a new one for this
                            // holder's view.
                            if(sharedPlayer != null) {
                                sharedPlayer.release();
                                sharedPlayer = null;
                            }
                            startPlayback(holder.playerView, Cache.convertedUrl.get(url));
                            sizeSingleItem(holder);
                            playingUrl = url;

                            holder.playerView.getLocalVisibleRect(visibleRect);

                            holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(VISIBLE);
                            // Opens the full-screen player with the attachment's URLs. When the
                            // inline player exists, it also sends the current window and position
                            // so playback can resume there; an unseekable window sends
                            // C.TIME_UNSET instead of a position.
                            holder.playerView.findViewById(R.id.exo_full_screen).setOnClickListener(v -> {
                                Intent i_img = new Intent(host.get().getApplicationContext(), StreamingView.class);
                                i_img.putExtra("url", itemAttachment.url);
                                i_img.putExtra("content_type", itemAttachment.contentType);
                                i_img.putExtra("streamingUrl", itemAttachment.mobileStreamingUrl);
                                i_img.putExtra("file_name", itemAttachment.name);
                                i_img.putExtra("previewURL", itemAttachment.previewURL);



                                if (sharedPlayer != null) {
                                    int window = sharedPlayer.getCurrentWindowIndex();
                                    i_img.putExtra("seekTo", sharedPlayer.isCurrentWindowSeekable() ? Math.max(0, sharedPlayer.getCurrentPosition())
                                            : C.TIME_UNSET);
                                    i_img.putExtra("seekWindow", window);
                                    i_img.putExtra("image", itemAttachment.previewURL);
                                }
                                // Flags the host as having performed an activity before leaving;
                                // which flag is set depends on the host's type, and only the first
                                // matching type applies.
                                if (host.get() instanceof ColleagueProfileView) {
                                    ((ColleagueProfileView) host.get()).isActivityPerformed = true;
                                    ((ColleagueProfileView) host.get()).updateWallTabDetails();
                                } else if (host.get() instanceof BaseActivity) {
                                    ((BaseActivity) host.get()).isActivityPerformed = true;
                                } else if (host.get() instanceof ProjectWallScreen) {
                                    ((ProjectWallScreen) host.get()).makeActivityPerfromed();
                                }
                                // Started for a result with request code 4000; the inline player
                                // is then released so only the full-screen view plays.
                                host.get().startActivityForResult(i_img, 4000);
                                releasePlayer();
                            });

                            holder.playerView.findViewById(R.id.mute).setVisibility(VISIBLE);
                            // The mute view's tag holds the sound state: true means sound on, and
                            // false or null means muted. Each tap flips the player volume between
                            // 1 and 0 and sets the icon text to match.
                            holder.playerView.findViewById(R.id.mute).setOnClickListener(v -> {
                                if (sharedPlayer != null) {
                                    if (v.getTag() != null && !(Boolean) v.getTag()) {
                                        sharedPlayer.setVolume(1);
                                        v.setTag(true);
                                        ((TextAwesome) holder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                                    } else {
                                        sharedPlayer.setVolume(0);
                                        v.setTag(false);
                                        ((TextAwesome) holder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                                    }
                                }
                            });
                            // Inline playback always starts muted; onPlayerStateChanged reapplies
                            // this tag when the player becomes ready.
                            holder.playerView.findViewById(R.id.mute).setTag(false);
                            sharedPlayer.setVolume(0);
                        } else {
                            // A cached video that is not the playing one shows its thumbnail and
                            // play icon and hides the player and the full-screen button.
                            holder.playImage.setVisibility(VISIBLE);
                            holder.attachImage.setVisibility(VISIBLE);
                            holder.playerView.setVisibility(GONE);
                            holder.playerView.findViewById(R.id.exo_full_screen).setVisibility(GONE);
                        }
                    } else {
                        // Without a cached converted URL the row cannot resume playback, so it
                        // shows only the thumbnail and play icon, with the progress view hidden.
                        playImage.setVisibility(VISIBLE);
                        holder.attachImage.setVisibility(VISIBLE);
                        setProgressVisibility(holder,GONE);
                        holder.playImage.setVisibility(VISIBLE);
                        holder.playerView.setVisibility(GONE);
                    }
                } else  {
                    playImage.setVisibility(GONE);
                }
            } catch (Exception e) {
                // Any exception while setting up the row clears the image URI; the rest of the
                // binding still runs.
                draweeView.setImageURI(Uri.EMPTY);
            }

            if (isImageFile || isVideoFile) {
                // -1 marks an attachment with no chosen placeholder yet; one is picked once and
                // stored on the attachment, so rebinding keeps the same image.
                if (attachment.placeHolderID == -1) {
                    attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();
                }

                // The low-resolution request uses smallPreviewURL and the main request uses
                // previewURL, falling back to the low-resolution URI when previewURL is null.
                Uri uriLowRes = attachment.smallPreviewURL != null ? Uri.parse(attachment.smallPreviewURL) : Uri.EMPTY;
                Uri uri = attachment.previewURL != null ? Uri.parse(attachment.previewURL)
                        : uriLowRes;

                AbstractDraweeControllerBuilder draweeControllerBuilder;
                // A single attachment is shown at full content width with its own aspect ratio;
                // several attachments keep the cell sizing and use the per-attachment placeholder.
                if (list.size() == 1) {

                    String previewURL = attachment.previewURL == null ? "" : attachment.previewURL;

                    // For a local file preview the size parameters are read from extraData
                    // instead, and the low-resolution request is dropped.
                    if (previewURL.startsWith("file://")) {
                        uriLowRes = Uri.EMPTY;
                        previewURL = attachment.extraData == null ? "" : attachment.extraData;
                    }

                    // height and width are looked up in the map returned for the preview URL. An
                    // image with both present gets WRAP_CONTENT height and an aspect ratio; for
                    // example, width 800 and height 600 give 1.33.
                    HashMap<String, String> attachmentParametresMap = Utility.getParameterFromURL(previewURL);

                    String strHeight = attachmentParametresMap.get("height");
                    String strWidth = attachmentParametresMap.get("width");
                    holder.attachImage.getLayoutParams().width = contentWidth;

                    if (isImageFile) {
                        if (strHeight != null && !strHeight.isEmpty() && strWidth != null && !strWidth.isEmpty()) {
                            int height = Integer.parseInt(strHeight);
                            int width = Integer.parseInt(strWidth);

                            holder.attachImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            holder.attachImage.setAspectRatio(((float) width / height));
                        }
                    } else {
                        // Videos in single-item mode are square, contentWidth by contentWidth.
                        holder.attachImage.getLayoutParams().height = contentWidth;
                    }
                    ((ViewGroup) holder.attachImage.getParent()).setPadding(0, 0, 0, 0);
                    // Square corners for the full-width single item.
                    holder.attachImage
                            .getHierarchy()
                            .setRoundingParams(
                                    new RoundingParams()
                                            .setCornersRadius(0.0f));

                    // Rescales on both intermediate and final images, so the low-resolution
                    // preview is sized the same way as the full one.
                    ControllerListener listener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            applyImageInfoScale(holder.attachImage, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            applyImageInfoScale(holder.attachImage, (ImageInfo) imageInfo);
                        }
                    };

                    // setOldController lets Fresco reuse the holder's existing controller when the
                    // row is recycled.
                    draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(ImageRequest.fromUri(uriLowRes))
                            .setImageRequest(ImageRequest.fromUri(uri))
                            .setOldController(holder.attachImage.getController()).setControllerListener(listener)
                            .setAutoPlayAnimations(autoPlayAnimations);

                } else {

                    // Grid cells use applyFinalImageScale, which crops from the top centre instead
                    // of changing the aspect ratio.
                    ControllerListener listener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            applyFinalImageScale((ImageInfo) imageInfo, holder);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            applyFinalImageScale((ImageInfo) imageInfo, holder);
                        }
                    };
                    holder.attachImage.getHierarchy().setPlaceholderImage(attachment.placeHolderID);


                    draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(ImageRequest.fromUri(uriLowRes))
                            .setImageRequest(ImageRequest.fromUri(uri))
                            .setOldController(holder.attachImage.getController())
                            .setAutoPlayAnimations(autoPlayAnimations)
                            .setControllerListener(listener);
                }

                AbstractDraweeController controller = draweeControllerBuilder.build();

                if (controller != null) {
                    holder.attachImage.setController(controller);
                }
                // The placeholder is set again with FIT_XY after the controller, overriding the
                // placeholders set earlier in this method.
                holder.attachImage.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);

                holder.titleView.setVisibility(GONE);
                // FOCUS_CROP with focus point (0.5, 0) keeps the top centre of the image in view
                // when it is cropped; the controller listeners may change the scale type once the
                // image arrives.
                holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                holder.attachImage.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));

            } else {
                //default case
                holder.titleView.setVisibility(View.VISIBLE);
                // For a file that is neither an image nor a video, the title is shown and the icon
                // sits in the fixed 50dp cell.
                holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                holder.attachImage.setLayoutParams(itemLayoutParams);
            }
        } else {
            // Repository files get no preview. The URI is cleared and a placeholder is chosen by a
            // case-insensitive match on the repository type, with a generic file reference icon
            // for any unmatched type.
            holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            holder.attachImage.setLayoutParams(itemLayoutParams);

            holder.attachImage.setImageURI(Uri.EMPTY);
            if (attachment.repositoryType.equalsIgnoreCase("Sharepoint")) {
                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.sharepoint);
            } else if (attachment.repositoryType.equalsIgnoreCase("GoogleDocs")) {
                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.google_docs);
            } else if (attachment.repositoryType.equalsIgnoreCase("Box.Net") || attachment.repositoryType.equalsIgnoreCase("Box")) {
                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.box_net);
            } else if (attachment.repositoryType.equalsIgnoreCase("DropBox")) {
                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.drop_box);
            } else if (attachment.repositoryType.equalsIgnoreCase("SkyDrive")) {
                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.sky_drive);
            } else if (attachment.repositoryType.equalsIgnoreCase("Office365")) {
                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.office);
            } else {

                holder.attachImage.getHierarchy().setPlaceholderImage(R.drawable.mangoapps_file_refrence);
            }
        }

        holder.titleView.setText(attachment.name);
        // Clicks are ignored in read-only mode; the captured position is the one this row was
        // bound with.
        holder.itemView.setOnClickListener(view -> {
            if (!readOnly) {
                onItemClick(view, position, holder);
            }
        });

    }

    /**
     * Takes effect for rows already bound too, since the click listener reads the field at click
     * time.
     */
    public void setIsReadOnlyView(boolean readOnlyView){
        readOnly = readOnlyView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views; each id is looked up once per inflated row.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView attachImage;
        TextView titleView;
        ImageView playImage;
        View progressBar;
        PlayerView playerView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            attachImage = itemView.findViewById(R.id.attach_image);
            titleView = itemView.findViewById(R.id.title);
            playImage = itemView.findViewById(R.id.play_image);
            progressBar = itemView.findViewById(R.id.progressBar);
            playerView = itemView.findViewById(R.id.player_view);
            // nestedComment is read when the holder is created, so it must be set before rows
            // exist; the constructor sets it.
            if (nestedComment) {
                this.attachImage.getLayoutParams().height = UiUtility.dpToPx(itemView.getContext(), 250);
                this.attachImage.getLayoutParams().width = UiUtility.dpToPx(itemView.getContext(), 250);
            }
        }
    }

    /**
     * Builds the 50dp square layout params used for non-media rows and computes contentWidth from
     * the display width.
     */
    public AttachmentRecyclerAdapter(ArrayList<Attachment> list, Activity host, Handler handler, Object srcObj, RecyclerView recyclerView) {
        this.list = list;
        this.host = new WeakReference<>(host);
        this.itemLayoutParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP(this.host.get(),
                50), Utility.convertSizeInDP(this.host.get(),
                50));
        this.handler = handler;
        sourceObject = srcObj;
        this.recyclerView = recyclerView;
        contentWidth = UiUtility.getDisplayPixelWidth(this.host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx(this.host.get(), 20) : 0);
        // These host screens autoplay animated images; every other host leaves autoPlayAnimations
        // false.
        if (host instanceof ShareStoriesActivity || host instanceof FeedDetailsView || host instanceof NewReaderPostDetailActivity || host instanceof PageDetailActivity || host instanceof IdeaDetailView || host instanceof IdeaCampaignDetailActivity) {
            autoPlayAnimations = true;
        }
        loadingDrawable = new FadingCircle();
        // A comment whose parentID is not "-1" is treated as a reply.
        if (srcObj instanceof Comment) {
            if (!(((Comment) srcObj).parentID.equals("-1"))) {
                nestedComment = true;
                if (host instanceof FeedDetailsView) {
                    contentWidth = UiUtility.dpToPx(host, 350);
                }
            }
        }
    }


    /**
     * Stops playback in the audio service first, then builds a player only if none exists. When
     * sharedPlayer is already set, it is stopped and released and nothing is prepared. Callers
     * that want playback to start therefore release and null it beforehand, as onBindViewHolder,
     * onPlayerError and gotResponse do.
     */
    private void startPlayback(PlayerView playerView, String videoUrl) {
        if (BaseActivity.baseIntsance != null) {
            AudioExoService.Companion.stopPlaying(BaseActivity.baseIntsance.get());
        }
        // A fresh bandwidth meter is built on each call and fed into the metered data source
        // factory used for HLS.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(host.get()).build();
        dataSourceFactory = createDataSourceFactory(true);

        // Shows the loading indicator on the current playing row, if one is set, while the source
        // buffers.
        if (playingHolder != null) {
            setProgressVisibility(playingHolder,VISIBLE);
            setupLoadingIndicator(playingHolder);
        }
        boolean needNewPlayer = sharedPlayer == null;
        if (needNewPlayer) {
            // DefaultAllocator with 65536-byte allocations, plus a 5 second back buffer retained
            // from the previous key frame. Buffer durations are 30 s minimum and 45 s maximum, and
            // playback starts, or resumes after a rebuffer, once 1.5 s is buffered.
            DefaultAllocator allocator = new DefaultAllocator(false, 65536);
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                    .setBackBuffer(5000,
                            true)
                    .setBufferDurationsMs(30000, 45000, 1500,
                            1500).build();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(host.get());
            trackSelector = new DefaultTrackSelector(host.get());

            // Both the adapter and the event logger listen to the player; the adapter's callbacks
            // drive the fallback chain and the ready-state UI.
            sharedPlayer = ExoPlayerFactory.newSimpleInstance(host.get(), renderersFactory, trackSelector, loadControl);
            sharedPlayer.addListener(this);
            eventLogger = new EventLogger(trackSelector);
            sharedPlayer.addListener(eventLogger);
            sharedPlayer.addAnalyticsListener(eventLogger);


            // The player is attached to the given view and set to play as soon as it is prepared.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            sharedPlayer.addListener(this);
            playerView.setPlayer(sharedPlayer);
            sharedPlayer.setPlayWhenReady(true);
        } else {
            sharedPlayer.stop();
            releasePlayer();
        }
        if (needNewPlayer) {
            Uri uri = Uri.parse(videoUrl);
            // The content type is inferred from the URI. HLS uses the bandwidth-metered data
            // source, while DASH, SmoothStreaming and progressive sources use one without a meter.
            // Any other type throws IllegalStateException.
            int type = Util.inferContentType(uri);
            BaseMediaSource mediaSource;
            switch (type) {
                case C.TYPE_DASH:
                    mediaSource = new DashMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                    break;
                case C.TYPE_SS:
                    mediaSource = new SsMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                    break;
                case C.TYPE_HLS:
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                    break;
                case C.TYPE_OTHER:
                    mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory(false))
                            .createMediaSource(MediaItem.fromUri(uri));
                    break;
                default: {
                    throw new IllegalStateException("Unsupported type: " + type);
                }
            }
            // Prepared without resetting position or state.
            sharedPlayer.prepare(mediaSource, false, false);
        }
    }

    /**
     * The application builds the data source factory, with the bandwidth meter only when
     * forBandwidth is true and null otherwise.
     */
    private DataSource.Factory createDataSourceFactory(boolean forBandwidth) {
        return ((EngageApp) host.get().getApplication())
                .buildDataSourceFactory(forBandwidth ? bandwidthMeter : null);
    }

    /**
     * Images smaller than 200 pixels in both dimensions are centred without scaling up. Larger
     * ones take their own aspect ratio and stretch to fill it; for example, 1200 by 300 gives 4.0.
     * A null ImageInfo leaves the view unchanged.
     */
    void applyImageInfoScale(SimpleDraweeView draweeView, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            int height = imageInfo.getHeight();
            int width = imageInfo.getWidth();
            if (width < 200 && height < 200) {
                draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                draweeView.setAspectRatio(((float) width / height));
                draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Static, so it changes the playing URL for every adapter instance; it returns the value it
     * was given.
     */
    static String setPlayingUrl(String url) {
        playingUrl = url;
        return url;
    }

    /**
     * Uses the same 200 pixel threshold as applyImageInfoScale, but large images keep the cell's
     * size and are cropped from the top centre.
     */
    private void applyFinalImageScale(ImageInfo imageInfo, AttachmentViewHolder holder) {
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        if (width < 200 && height < 200) {
            holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        } else {
            holder.attachImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            holder.attachImage.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
        }
    }

    /**
     * Only with a single attachment does the player become a contentWidth square with no parent
     * padding; grid rows keep their layout size.
     */
    private void sizeSingleItem(AttachmentViewHolder holder) {
        if (list.size() == 1) {
            holder.playerView.getLayoutParams().width = contentWidth;
            holder.playerView.getLayoutParams().height = contentWidth;
            ((ViewGroup) holder.playerView.getParent()).setPadding(0, 0, 0, 0);
        }
    }
    /**
     * Tolerates a null holder and a missing progress view, so it can be called with playingHolder
     * when no row is playing.
     */
    private void setProgressVisibility(AttachmentViewHolder holder, int visibility){
        if(holder != null){
            if(holder.progressBar != null) {
                holder.progressBar.setVisibility(visibility);
            }
        }
    }
    /**
     * The indicator uses the FadingCircle drawable when the app's package name matches the checked
     * value, and otherwise tints the existing drawable white. It expects holder.progressBar to
     * contain the indicator view.
     */
    private void setupLoadingIndicator(AttachmentViewHolder holder) {
        if (host.get().getPackageName().equals("com.ms.engage")) {
            ProgressBar progressDialog = holder.progressBar.findViewById(R.id.indiacator);
            progressDialog.setIndeterminateDrawable(loadingDrawable);
        } else {
            ProgressBar progressDialog = holder.progressBar.findViewById(R.id.indiacator);
            progressDialog.getIndeterminateDrawable().setColorFilter(
                    new PorterDuffColorFilter(host.get().getResources().getColor(R.color.white),
                            PorterDuff.Mode.SRC_IN));
        }
    }



    /**
     * Routes a tap to a web viewer when the storage check is enabled, to inline playback or a
     * download view for videos, or to the image pager. It returns early when images cannot be
     * shown, when feedId is null, or when the comment or feed id is not positive.
     */
    public void onItemClick(View view, int pos, AttachmentViewHolder attachmentViewHolder) {
        if (!Utility.canShowImage(host.get())) {
            UiUtility.showAlertDialog(host.get(), host.get().getString(R.string.str_not_logged_into_box),
                    host.get().getString(R.string.str_not_configured));
            return;
        }

        if (null == feedId) {
            return;
        }
        boolean isVideoFile = FileUtility.isVideoAttachment(list.get(pos));
        // Marks the host as having performed an action from this screen, whichever outcome
        // follows.
        if (host.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) host.get()).isActivityPerformed = true;
            ((ColleagueProfileView) host.get()).updateWallTabDetails();
        } else if (host.get() instanceof BaseActivity) {
            ((BaseActivity) host.get()).isActivityPerformed = true;
        }
        if (host.get().getParent() != null && host.get().getParent() instanceof ProjectDetailsView) {
            ((ProjectDetailsView) host.get().getParent()).isActivityPerformed = true;
            ((ProjectWallScreen) host.get()).isKeyPressed = true;
        }

        // When the storage check is enabled, every attachment, video or not, opens in the web
        // view; the URL is built from the configured domain and the attachment id.
        if(Utility.isBoxStorageEnabled(host.get()))
        {
            Attachment attachment = list.get(pos);
            if(null != attachment) {
                Intent intent = new Intent(host.get().getApplicationContext(), MAWebView.class);
                intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + attachment.id);
                intent.putExtra("title", attachment.name);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                host.get().getApplicationContext().startActivity(intent);
            }
            else
            {
                MAToast.makeText(host.get(), host.get().getResources().getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
            }
        }
        else if(isVideoFile) {
                // Videos that can stream play inline; all others go to the download view with the
                // source object, handler and feedId.
                if (Utility.canStreamVideo(list.get(pos))) {

                    setProgressVisibility(attachmentViewHolder,VISIBLE);
                    setupLoadingIndicator(attachmentViewHolder);
                    attachmentViewHolder.playImage.setVisibility(GONE);
                    final String url = list.get(pos).url;
                    // Without a streaming URL, a request for one is sent first and playback waits
                    // for the response; playPosition and playingUrl mark the row in the meantime.
                    if (list.get(pos).mobileStreamingUrl == null) {
                        try {
                            playbackSource = PlaybackSource.M3U8;
                            getStatusOfVideo(list.get(pos));
                            playingUrl = url;
                            playPosition = pos;
                        } catch (Exception ignored) {

                        }
                    } else {
                        // Any running player is released first, which also restores the previous
                        // row's thumbnail, before the new one is built.
                        if (sharedPlayer != null) {
                            releasePlayer();
                            playPosition = -1;
                        }
                        playPosition = pos;
                        setProgressVisibility(attachmentViewHolder,VISIBLE);
                        setupLoadingIndicator(attachmentViewHolder);
                        attachmentViewHolder.playImage.setVisibility(GONE);
                        attachmentViewHolder.playerView.setVisibility(VISIBLE);
                        // Starting from STREAMING lets onPlayerError fall back through the
                        // remaining sources if this URL fails.
                        playbackSource = PlaybackSource.STREAMING;
                        startPlayback(attachmentViewHolder.playerView, list.get(pos).mobileStreamingUrl);
                        sizeSingleItem(attachmentViewHolder);
                        playingHolder = attachmentViewHolder;
                        // playingUrl is set to the item's url, which onBindViewHolder matches on
                        // rebind.
                        playingUrl = url;
                        view.getLocalVisibleRect(visibleRect);

                        attachmentViewHolder.playerView.findViewById(R.id.exo_full_screen).setVisibility(VISIBLE);
                        // Same full-screen handoff as in onBindViewHolder, but it also clears
                        // playingUrl so a rebind does not restart the inline player.
                        attachmentViewHolder.playerView.findViewById(R.id.exo_full_screen).setOnClickListener(v -> {
                            Intent i_img = new Intent(host.get().getApplicationContext(), StreamingView.class);
                            i_img.putExtra("url", list.get(pos).url);
                            i_img.putExtra("content_type", list.get(pos).contentType);
                            i_img.putExtra("streamingUrl", list.get(pos).mobileStreamingUrl);
                            i_img.putExtra("file_name", list.get(pos).name);
                            i_img.putExtra("previewURL", list.get(pos).previewURL);

                            if (sharedPlayer != null) {
                                int window = sharedPlayer.getCurrentWindowIndex();
                                i_img.putExtra("seekTo", sharedPlayer.isCurrentWindowSeekable() ? Math.max(0, sharedPlayer.getCurrentPosition())
                                        : C.TIME_UNSET);
                                i_img.putExtra("seekWindow", window);
                                i_img.putExtra("image", list.get(pos).previewURL);
                            }
                            if (host.get() instanceof ColleagueProfileView) {
                                ((ColleagueProfileView) host.get()).isActivityPerformed = true;
                                ((ColleagueProfileView) host.get()).updateWallTabDetails();
                            } else if (host.get() instanceof BaseActivity) {
                                ((BaseActivity) host.get()).isActivityPerformed = true;
                            } else if (host.get() instanceof ProjectWallScreen) {
                                ((ProjectWallScreen) host.get()).makeActivityPerfromed();
                            }
                            host.get().startActivityForResult(i_img, 4000);
                            releasePlayer();
                            playingUrl = "";
                        });

                        attachmentViewHolder.playerView.findViewById(R.id.mute).setVisibility(VISIBLE);
                        // Same tag-based mute toggle as in onBindViewHolder.
                        attachmentViewHolder.playerView.findViewById(R.id.mute).setOnClickListener(v -> {
                            if(sharedPlayer != null) {
                                if (v.getTag() != null && !(Boolean) v.getTag()) {
                                    sharedPlayer.setVolume(1);
                                    v.setTag(true);
                                    ((TextAwesome) attachmentViewHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                                } else {
                                    sharedPlayer.setVolume(0);
                                    v.setTag(false);
                                    ((TextAwesome) attachmentViewHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                                }
                            }
                        });
                        attachmentViewHolder.playerView.findViewById(R.id.mute).setTag(false);
                        // Inline playback starts muted here too.
                        sharedPlayer.setVolume(0);
                    }
                } else  {
                    Utility.createDownloadView(sourceObject, list.get(pos), host.get(), handler, feedId);
                }
            }
            else
            {
                // Images open in the pager, identified either by the comment or by the feed.
                Intent i = new Intent(host.get().getApplicationContext(), ImagePageViewerActivity.class);
                if (sourceObject instanceof Comment) {
                    String strCommentId = ((Comment) sourceObject).id;
                    // A comment with a positive numeric id opens with type 2 and its parent id;
                    // otherwise the feed id must be positive, and type 1 is used.
                    int commentId = Integer
                            .parseInt(strCommentId);
                    if (commentId > 0) {
                        i.putExtra("Id", strCommentId);
                        i.putExtra("fromStory", host.get() instanceof ShareStoriesActivity);
                        i.putExtra("type", 2);
                        i.putExtra("feedId", feedId);
                        i.putExtra("commentParentID", ((Comment) sourceObject).parentID);
                    } else {
                        return;
                    }
                } else {
                    int id = Integer.parseInt(feedId);
                    if (id > 0) {
                        i.putExtra("feedId", feedId);
                        i.putExtra("Id", feedId);
                        i.putExtra("type", 1);
                    } else {
                        return;
                    }
                }
                i.putExtra("position", pos);
                // Alongside its position, the attachment's model id tells the pager which
                // attachment to select.
                i.putExtra("attachmentId", ((MModel) list.get(pos)).id);
                // From a colleague profile the pager is started for a result with request code 13;
                // other hosts start it as a new task from the application context.
                if (host.get() instanceof ColleagueProfileView) {
                    host.get().startActivityForResult(i, 13);
                } else {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.get().getApplicationContext().startActivity(i);
                }
            }
    }

    /**
     * Player.Listener callbacks with empty bodies have no behaviour here.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // When playback ends, the player is released and the row rebound with its thumbnail.
        // releasePlayer releases the player, resets the view and clears the holder.
        if (playbackState == SimpleExoPlayer.STATE_ENDED) {
            setProgressVisibility(playingHolder,GONE);
            releasePlayer();
            playingUrl = "";
            // Rebinds the row at playPosition. playPosition itself is not reset here, so it still
            // names the finished row.
            notifyItemChanged(getPlayPosition());
        } else {
            if (playingHolder != null) {
                // Once the player is ready, the loader and thumbnail are hidden and the volume is
                // set from the mute tag, so the sound state the user chose survives the ready
                // transition.
                if (playbackState == SimpleExoPlayer.STATE_READY) {
                    setProgressVisibility(playingHolder,GONE);
                    playingHolder.attachImage.setVisibility(GONE);
                    if (playingHolder.playerView.getPlayer() != null && ((ExoPlayer) playingHolder.playerView.getPlayer()).getAudioComponent() != null) {
                        if (playingHolder.playerView.findViewById(R.id.mute).getTag() != null && (Boolean) playingHolder.playerView.findViewById(R.id.mute).getTag()) {
                            ((ExoPlayer) playingHolder.playerView.getPlayer()).getAudioComponent().setVolume(1);
                            ((TextAwesome) playingHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                            playingHolder.playerView.findViewById(R.id.mute).setTag(true);
                        } else {
                            ((ExoPlayer) playingHolder.playerView.getPlayer()).getAudioComponent().setVolume(0);
                            ((TextAwesome) playingHolder.playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                            playingHolder.playerView.findViewById(R.id.mute).setTag(false);
                        }
                    }
                    playingHolder.playerView.showController();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int reop) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    /**
     * Each failure moves to the next source. STREAMING requests the streaming status again as
     * M3U8, M3U8 rebuilds the player on videoURL as MP4, and MP4 asks for a redirected URL.
     * STATUS_LAST requests the status once more, and after that playback is given up. A
     * playPosition of -1 at any step just refreshes every row.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (sharedPlayer != null) {
            if (playingHolder != null) {
                if (playbackSource == PlaybackSource.STREAMING) {
                    playbackSource = PlaybackSource.M3U8;
                    if (getPlayPosition() != -1) {
                        getStatusOfVideo(list.get(getPlayPosition()));
                    } else {
                        notifyDataSetChanged();
                    }
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: STREAMING fail to play ");
                } else if (playbackSource == PlaybackSource.M3U8) {
                    playbackSource = PlaybackSource.MP4;
                    // Released and nulled so startPlayback builds a new player for the MP4 URL.
                    sharedPlayer.release();
                    sharedPlayer = null;
                    if (getPlayPosition() != -1) {
                        // A missing videoURL becomes an empty string before it is passed to
                        // startPlayback.
                        if(list.get(getPlayPosition()).videoURL == null){
                            list.get(getPlayPosition()).videoURL = "";
                        }
                        startPlayback(playingHolder.playerView, list.get(getPlayPosition()).videoURL);
                    } else {
                        notifyDataSetChanged();
                    }
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: M3U8 fail to play ");
                } else if (playbackSource == PlaybackSource.MP4) {
                    playbackSource = PlaybackSource.STATUS_LAST;
                    if (getPlayPosition() != -1) {
                        Attachment attachment = list.get(getPlayPosition());
                        String url;
                        // videoURLMobile is preferred when non-empty. The redirection reply
                        // arrives in gotResponse, because this adapter is passed as the listener.
                        // With no usable URL no request is sent, and the state stays STATUS_LAST.
                        if (attachment.videoURLMobile != null && !attachment.videoURLMobile.isEmpty()) {
                            url = attachment.videoURLMobile;
                        } else {
                            url = attachment.url;

                        }

                        if (url != null && !url.isEmpty()) {
                            new CommunicationManager().sendRequestForRedirection(attachment.name,
                                    attachment.contentType, url, this);
                        }

                    } else {
                        notifyDataSetChanged();
                    }
                } else if (playbackSource == PlaybackSource.STATUS_LAST) {
                    // null marks that every source has been tried, so the next error takes the
                    // final branch.
                    playbackSource = null;
                    if (getPlayPosition() != -1) {
                        getStatusOfVideo(list.get(getPlayPosition()));
                    } else {
                        notifyDataSetChanged();
                    }
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: STATUS_LAST fail to play ");
                } else {
                    // Final branch: progress is hidden, the player released, playingUrl cleared
                    // and the row rebound with its thumbnail.
                    setProgressVisibility(playingHolder,GONE);
                    releasePlayer();
                    playingUrl = "";
                    notifyItemChanged(getPlayPosition());
                    Log.e("AttachmentRecyclerAdapter", "onPlayerError: fail in all case ");
                }
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Releases the static player and restores the playing row's thumbnail and play icon; the track
     * selector and logger are dropped with it. With no player it does nothing, leaving
     * playingHolder as it was.
     */
    public void releasePlayer() {
        if (sharedPlayer != null) {
            sharedPlayer.release();
            sharedPlayer = null;
            trackSelector = null;
            eventLogger = null;
            if (playingHolder != null) {
                playingHolder.playerView.setVisibility(GONE);
                playingHolder.itemView.findViewById(R.id.progressBar).setVisibility(GONE);
                playingHolder.attachImage.setVisibility(VISIBLE);
                playingHolder.playImage.setVisibility(VISIBLE);
            }

            playingHolder = null;
        }
    }
    /**
     * Replaces the list and source object, recomputes contentWidth and rebinds everything; the
     * player, playPosition and nestedComment are left unchanged.
     */
    public void setData(ArrayList<Attachment> list, Object srcobj, RecyclerView recyclerView) {
        this.list = list;
        sourceObject = srcobj;
        this.recyclerView = recyclerView;
        contentWidth = UiUtility.getDisplayPixelWidth(host.get()) - (this.recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx(host.get(), 20) : 0);
        notifyDataSetChanged();
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getPlayPosition(){
        return playPosition;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    /**
     * Called by the host to stop inline playback; clearing playPosition keeps later errors or
     * responses from touching a row.
     */
    @Override
    public void cleanUpPlayer() {
        releasePlayer();
        playPosition = -1;
    }

    /**
     * Clears only the static playing URL, so no row resumes playback on its next bind; the player
     * itself is kept.
     */
    @Override
    public void cleanUpURL() {
        playingUrl = "";
    }

    /**
     * contentWidth is only used by single-item layouts, so only that case is recomputed and
     * rebound after a configuration change.
     */
    @Override
    public void notifyAdapterForConfigChange() {
        if (list.size() == 1) {
            contentWidth = UiUtility.getDisplayPixelWidth(host.get()) - (recyclerView instanceof RecyclerViewTouchEventBlocker ? UiUtility.dpToPx(host.get(), 20) : 0);
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the last path segment of the attachment URL and strips any query string; for
     * .../files/abc?v=2 the segment is abc before conversion. It converts the segment with
     * Utility.hexToLong and sends the streaming URL request through the base activity. Any
     * exception, including a null url or no base activity, is swallowed and no request is sent.
     */
    public void getStatusOfVideo(Attachment attachment) {
        try {
            String url = attachment.url;
            String mediaId = url.substring(url.lastIndexOf("/") + 1);
            if (mediaId.contains("?")) {
                mediaId = mediaId.substring(0, mediaId.indexOf("?"));
            }
            mediaId = Utility.hexToLong(mediaId) + "";
            RequestUtility.sendGetVideoStreamingURLRequest(BaseActivity.baseIntsance.get(), mediaId, attachment);
            playingUrl = url;
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Handles the redirection reply. When the map has a 200 entry and the status derived from
     * response_code is not 304, that entry becomes the new playing URL. It is stored as the
     * attachment's mobileStreamingUrl, and the player is released so startPlayback builds a new
     * one. Always returns null.
     */
    @Override
    public MResponse gotResponse(HashMap<String, Object> data) {
        if (data.containsKey("200")) {
            String resCode = "" + data.get("response_code");
            Log.d("Streaming got response", "Response from server--" + resCode);
            String status = FileUtility.getStatus(resCode);
            Log.d("StreamingViewOld", "info " + resCode);
            if (!status.equals("304")) {
                String url;
                url = "" + data.get("200");
                playingUrl = url;
                if (getPlayPosition() != -1) {
                    list.get(getPlayPosition()).mobileStreamingUrl = playingUrl;
                    if(sharedPlayer != null) {
                        sharedPlayer.release();
                        sharedPlayer = null;
                    }
                } else {
                    notifyDataSetChanged();
                }
                // The holder may have been released while the request was running
                if (playingHolder != null) {
                    // Playback is posted to the player view's queue, and the holder is checked
                    // again when it runs, since it can be cleared in between.
                    playingHolder.playerView.post(() -> {
                        if(playingHolder != null)
                        startPlayback(playingHolder.playerView, playingUrl);
                    });
                }

            }
        }
        return null;
    }

}
