/*
 * Binds post attachments to a RecyclerView and gives each row a view type from its file extension.
 * Image names get an ImageViewHolder, and every other attachment gets a SimpleExoPlayerViewHolder.
 * Each holder receives one shared 50 dp layout-params object, a content width derived from the
 * display, and a flag set when the list holds exactly one attachment. setData swaps the list and
 * target and recomputes the width.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.ui.autoVideo.BaseViewHolder;
import com.ms.engage.ui.autoVideo.ImageViewHolder;
import com.ms.engage.ui.autoVideo.SimpleExoPlayerViewHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.RecyclerViewTouchEventBlocker;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentRecyclerAdapterAutoPlay extends RecyclerView.Adapter<BaseViewHolder>{
  /**
   * Image rows use type 2 and all other rows type 1; onCreateViewHolder relies on these two
   * values.
   */
  public static final int IMAGE_TYPE = 2;
  protected SoftReference<CustomImageView> imageViewReference;
  protected ArrayList<Attachment> list;
  protected Handler handler;
  protected WeakReference<Activity> host = null;
  protected String feedId = "";
  private Object callbackTarget;
  private RecyclerView recyclerView;
  private RelativeLayout.LayoutParams layoutParams;
  /**
   * The 300 default is replaced in the constructor by the width computed from the display.
   */
  private int imageWidth = 300;

  public AttachmentRecyclerAdapterAutoPlay(ArrayList<Attachment> attachments, Activity activity, Handler handler,
                                           Object callbackTarget, RecyclerView recyclerView) {
    list = attachments;
    host = new WeakReference<Activity>(activity);
    layoutParams = new RelativeLayout.LayoutParams(Utility.convertSizeInDP(host.get(), 50), Utility.convertSizeInDP(host.get(), 50));
    this.handler = handler;
    this.callbackTarget = callbackTarget;
    this.recyclerView = recyclerView;
    // The width is the display width, minus 20 dp when the recycler is a
    // RecyclerViewTouchEventBlocker. For example, 1080 pixels at density 3 gives 1080 − 60 = 1020.
    this.imageWidth = UiUtility.getDisplayPixelWidth(host.get()) -
            ((this.recyclerView instanceof RecyclerViewTouchEventBlocker)
                    ? UiUtility.dpToPx(host.get(), 20) : 0);
  }

  @Override
  public int getItemViewType(int position) {
    // The type is decided only by the extension of the attachment's name.
    if(FileUtility.isImage((FileUtility.getExtentionOfFile(list.get(position).name)))) {
      return IMAGE_TYPE;
    }else {
      return 1;
    }
  }

  @Override public int getItemCount() {
    return list.size();
  }

  @SuppressWarnings("unchecked")
  @Override public void onBindViewHolder(BaseViewHolder holder, int position) {
    Attachment videoAttachment = list.get(position);
    holder.setContext(host.get());
    // The context is set before onBind, so the holder can use the host activity while binding.
    holder.onBind(holder, videoAttachment, position);
  }

  @Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {

      // The single-attachment flag is read from the list size when the holder is created, not when
      // it is bound.
      return new SimpleExoPlayerViewHolder(LayoutInflater.from(
              host.get())
              .inflate(SimpleExoPlayerViewHolder.LAYOUT_RES, parent, false), layoutParams, imageWidth,
              (list.size()==1) ? true : false);
    }else {
      return new ImageViewHolder(LayoutInflater.from(host.get()).inflate(ImageViewHolder.LAYOUT_ID, parent, false), layoutParams
              , feedId,
              callbackTarget, imageWidth, host.get(), (list.size()==1) ? true : false);
    }
  }

  /**
   * Recomputes the width because the new recycler may differ in type from the old one, which
   * changes the 20 dp margin.
   */
  public void setData(ArrayList<Attachment> list, Object callbackTarget, RecyclerView recyclerView) {
    this.list = list;
    this.callbackTarget = callbackTarget;
    this.recyclerView = recyclerView;
    this.imageWidth = UiUtility.getDisplayPixelWidth(host.get()) -
            ((this.recyclerView instanceof RecyclerViewTouchEventBlocker)
                    ? UiUtility.dpToPx(host.get(), 20) : 0);
    notifyDataSetChanged();
  }

  /**
   * Only image holders created after this call receive the new feed id.
   */
  public void setFeedId(String feedId) {
    this.feedId = feedId;
  }
}
