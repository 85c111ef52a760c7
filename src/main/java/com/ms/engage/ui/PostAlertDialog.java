/*
 * Shows an alert post as a full-screen dialog that cannot be cancelled, so the user has to
 * acknowledge it. The title, colours, icon or image and HTML body are read from the shared
 * Cache.currentAlertPostDetails map, and the post id comes from the "postID" fragment argument.
 * setData fills the views that onCreateView has just looked up. The acknowledge button dismisses
 * the dialog, replaces the shared map with an empty one and sends an acknowledgement for postId.
 * The body's WebView gets the session cookie, and every link it tries to open is passed to an
 * outside VIEW intent.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;

import java.util.HashMap;
import java.util.Locale;

public class PostAlertDialog extends DialogFragment {
  private TextView titleView;
  private WebView alertWebView;
  TextView dialogTitleView;
  private String postId = "";
  private SimpleDraweeView imageView;
  private TextView iconView;

  public PostAlertDialog() {
  }


  /**
   * Compares hosts without regard to case and requires a dot before the base, so for base "b.c"
   * both "b.c" and "x.b.c" match but "xb.c" does not. A URL without a host, or an unset or empty
   * Engage.url, never matches.
   */
  private static boolean isEngageHost(String url) {
    String host = Uri.parse(url).getHost();
    if (host == null || Engage.url == null || Engage.url.isEmpty()) {
      return false;
    }
    host = host.toLowerCase(Locale.ROOT);
    String base = Engage.url.toLowerCase(Locale.ROOT);
    return host.equals(base) || host.endsWith("." + base);
  }

  private void updateViewSize(SimpleDraweeView draweeView, @Nullable ImageInfo imageInfo) {
    if (imageInfo != null) {
      // Width divided by height, so a 400×200 image gives ratio 2.0 and the view becomes twice as
      // wide as it is tall.
      float ratio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
      draweeView.setAspectRatio(ratio);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The style has to be set here in onCreate, before the dialog is created, for the
    // rounded-corner theme to apply.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAlertRoundCornerDialogStyle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.alert_post_dialog_layout, container, false);
    titleView = rootView.findViewById(R.id.alertTitle);
    alertWebView = rootView.findViewById(R.id.alertMsgView);
    Button ackBtn = rootView.findViewById(R.id.alertAckBtn);
    imageView = rootView.findViewById(R.id.alertImageView);
    iconView = rootView.findViewById(R.id.infoIcon);
    dialogTitleView = rootView.findViewById(R.id.dialog_title);
    dialogTitleView.setText(String.format(getString(R.string.str_alert_formatted), ConfigurationCache.domainUIName));

    // Must run after the views above are looked up, because setData writes into them.
    setData();

    ackBtn.setOnClickListener(v -> {
      dismiss();
      // The shared details map is replaced rather than cleared, so any later read of it gets null
      // values.
      Cache.currentAlertPostDetails = new HashMap<String, String>();
      RequestUtility.sendAckForAlertPost((BaseActivity) getActivity(), postId);
    });

    // Together with the next line, this stops back presses and outside taps from closing the
    // dialog, so the only way out is the acknowledge button.
    setCancelable(false);
    getDialog().setCanceledOnTouchOutside(false);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    return rootView;
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void setData() {

    Bundle bundle = getArguments();
    if (bundle != null && bundle.containsKey("postID")) {
      // postId stays "" when the argument is missing, and that empty id is what the
      // acknowledgement then sends.
      postId = bundle.getString("postID");
    }
    Context cbx = getContext();
    if (cbx != null) {
      String titleBarColor = Cache.currentAlertPostDetails.get("alert_title_color");
      // Color.parseColor throws on malformed input; here only the "#" prefix is checked, so a
      // string like "#zz" throws and is caught, leaving the default title colours.
      if (titleBarColor != null && !titleBarColor.isEmpty() && titleBarColor.startsWith("#")) {
        try {
          int titleBarColorInt = Color.parseColor(titleBarColor);
          dialogTitleView.setBackgroundColor(titleBarColorInt);
          dialogTitleView.setTextColor(UiUtility.getContrastColor(titleBarColorInt));
        } catch (IllegalArgumentException e) {
        }
      }
      titleView.setText(KUtility.INSTANCE.fromHtml(Cache.currentAlertPostDetails.get("title")));
      String iconProperties = Cache.currentAlertPostDetails.get("icon_properties");
      // Icon properties take priority over image_url. They have the form
      // "identifier:background:textColour"; a value with fewer than three parts, or a colour that
      // cannot be parsed, throws and is swallowed, leaving the icon visible but only partly
      // styled.
      if (iconProperties != null && !iconProperties.isEmpty()) {
        iconView.setVisibility(View.VISIBLE);
        try {
          String[] iconDetails = iconProperties.split(":");
          String iconIdentifer = iconDetails[0];
          String bgColor = iconDetails[1];
          String transparency = iconDetails[2];
          iconView.setBackgroundColor(Color.parseColor(bgColor));
          iconView.setTextColor(Color.parseColor(transparency));
          iconView.setTypeface(TextDrawable.getFont(cbx, iconIdentifer));
          iconView.setText(Utility.getStringResourceByName(cbx, iconIdentifer));
        } catch (Exception e) {
        }
      } else if (Cache.currentAlertPostDetails.get("image_url") != null && !Cache.currentAlertPostDetails.get("image_url").isEmpty()) {
        imageView.setVisibility(View.VISIBLE);

        BaseControllerListener<ImageInfo> listener =
            new BaseControllerListener<ImageInfo>() {
              @Override
              public void onFinalImageSet(
                  String id,
                  @Nullable ImageInfo imageInfo,
                  @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateViewSize(imageView, imageInfo);
              }

              @Override
              public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(imageView, imageInfo);
              }
            };
        // The placeholder is shown until the image loads and is kept if loading fails, and the
        // listener resizes the view to the image's aspect ratio at both the intermediate and final
        // steps.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        AbstractDraweeController draweeController =
            ((PipelineDraweeControllerBuilder) CommonHelpers.setLowResImage(getContext(), R.drawable.placeholder_1, builder))
                .setImageRequest(ImageRequest.fromUri(Cache.currentAlertPostDetails.get("image_url")))
                .setOldController(imageView.getController())
                .setAutoPlayAnimations(true)
                .setRetainImageOnFailure(true)
                .setControllerListener(listener)
                .build();
        if (draweeController != null) {
          imageView.setController(draweeController);
        }
      }
      CookieSyncManager.createInstance(getContext()).startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      String cookie = Utility.getCookie();
      if (cookie != null) {
        // The session cookie is stored for the base host before the body loads, with a Domain
        // attribute equal to Engage.url.
        cookieManager.setCookie(Engage.url, cookie + " ; Domain=" + Engage.url);
        CookieSyncManager.getInstance().sync();
      }

      String strMessageString = Cache.currentAlertPostDetails.get("description");
      // A null base URL loads the HTML with no origin, so relative links in the description do not
      // resolve to the server.
      alertWebView.loadDataWithBaseURL(null, strMessageString, "text/html", "UTF-8", null);
      alertWebView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          CookieSyncManager.createInstance(getActivity()).startSync();
          CookieManager cookieManager = CookieManager.getInstance();
          cookieManager.setAcceptCookie(true);
          String cookie = Utility.getCookie();
          if (cookie != null && url != null) {
            // The cookie is copied only to URLs on the Engage host or its subdomains. It is always
            // also set for the domain-prefixed host built from Engage.domain and Engage.url.
            if (isEngageHost(url)) {
              cookieManager.setCookie(url, cookie);
            }
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
            CookieSyncManager.getInstance().sync();
          }
          {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
              cookieManager.setAcceptThirdPartyCookies(alertWebView, true);
            }
          }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

          // Every link, including ones on the Engage host, opens outside the dialog. Returning
          // true stops the WebView from navigating itself, and a link with no app to handle it is
          // ignored.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          ((BaseActivity) getActivity()).isActivityPerformed = true;
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
          }
          return true;
        }

      });


      alertWebView.getSettings().setJavaScriptEnabled(true);
    }

  }
}
