/*
 * Floats an ad banner in a container over a ListView and reserves matching room in the list with a
 * blank header or footer row. Construction builds the container, banner and spacer. setListView
 * puts the spacer into the list, and attachAdViewToContainer pins the container to the top or
 * bottom of this layout and, with custom close on, adds a hidden close button. Scroll-state
 * callbacks slide the container out while the list moves and back in when it goes idle, then
 * forward each event to a user listener. adAtTop must be set through setAdViewPlace before the
 * list and container are attached, because both read it only once.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import unnamed.AnimationSpec;
import unnamed.DisplayUtils;

public final class AdFloatingLayout extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener, BannerLayout.OnBannerShowFirstTimeListener
{
  /**
   * Values for setAdViewPlace; any value other than IN_HEADER places the ad at the bottom.
   */
  public static final int IN_HEADER = 1;
  public static final int IN_FOOTER = 2;
  private static final String LOG_TAG = "AdListView";
  private static final float CLOSE_SIZE_DP = 32.0F;
  private static final float CLOSE_OFFSET_DP = 14.0F;
  private static final boolean DEFAULT_TESTMODE = false;
  private static final boolean DEFAULT_DEBUG_MODE = false;
  private static final boolean DEFAULT_USE_INTERNAL_BROWSER = false;
  /**
   * View ids used as RelativeLayout rule anchors: the close button is aligned against BANNER_ID,
   * and onClick recognises the close button by CLOSE_BUTTON_ID.
   */
  private static final int LAYOUT_ID = 1000000;
  private static final int BANNER_ID = 1000001;
  private static final int CLOSE_BUTTON_ID = 100002;
  private ImageButton closeButton;
  private RelativeLayout container;
  private ListView listView;
  private View spacerView;
  /**
   * True from the start of a scroll-out until the list goes idle, so repeated touch or fling
   * states do not restart the scroll-out animation.
   */
  private boolean scrolling;
  /**
   * Pixel size computed by applyScale, which only readAttributes calls; with the programmatic
   * constructors both stay 0, giving a zero-height spacer and 0x0 animation sizes.
   */
  private int scaledWidth;
  private int scaledHeight;
  private Dimension dimension;
  private String spaceId;
  private String partnerId;
  private boolean debugMode;
  private boolean testmode;
  private boolean autoload;
  private AbsListView.OnScrollListener userScrollListener;
  private AdStaticView.OnCloseListener closeListener;
  private AdStaticView banner;
  /**
   * Read when the spacer is added, the container aligned, the close button placed and animations
   * picked; changing it later does not move anything already attached.
   */
  private boolean adAtTop = true;
  private boolean useCustomClose;
  /**
   * Reset for every new banner so that banner's first-show callback starts the close animation
   * exactly once.
   */
  private boolean animationStarted = false;
  /**
   * Keeps the banner visible while the container slides out and sets it GONE when the slide ends.
   */
  private Animation.AnimationListener hideListener = new Animation.AnimationListener()
  {
    public final void onAnimationEnd(Animation animation)
    {
      banner.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animation animation) {}

    public final void onAnimationStart(Animation animation)
    {
      banner.setVisibility(View.VISIBLE);
    }
  };
  /**
   * Keeps the banner visible both at the start and at the end of the slide back in.
   */
  private Animation.AnimationListener showListener = new Animation.AnimationListener()
  {
    public final void onAnimationEnd(Animation animation)
    {
      banner.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animation animation) {}

    public final void onAnimationStart(Animation animation)
    {
      banner.setVisibility(View.VISIBLE);
    }
  };
  /**
   * Cleared after attachAdViewToContainer creates the close button, so repeated attach calls
   * create it only once.
   */
  private boolean closeButtonPending = true;
  /**
   * Banner work goes through this handler, so it runs on the thread whose looper the handler was
   * created on, whatever thread posts the message.
   */
  private Handler handler = new Handler()
  {
    public final void handleMessage(Message msg) {
      // Message 1 comes from showBanners and carries the request under "request".
      if (msg.what == 1)
      {
        AdRequest adRequest = (AdRequest)msg.getData().getSerializable("request");

        banner.showBanners(adRequest);
      }
      // Message 2 builds a new banner: with no "url" the plain constructor is used, otherwise the
      // url is passed with an empty string and true.
      if (msg.what == 2)
      {
        String url = msg.getData().getString("url");
        if (url == null)
          banner = new AdStaticView(getContext(), dimension, partnerId, spaceId);
        else {
          banner = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
        }
        // Callbacks go onto the new banner's views before it is added, and addBannerToContainer
        // also starts its first load.
        attachFloatingCallbacks();
        banner.setId(BANNER_ID);
        addBannerToContainer();
      }
    }
  };

  /**
   * Builds the views straight from the given values; applyScale is not run here.
   */
  public AdFloatingLayout(Context context, Dimension dimension, String partnerId, String spaceId, boolean testmode, boolean debugMode)
  {
    super(context);
    this.dimension = dimension;
    this.partnerId = partnerId;
    this.spaceId = spaceId;
    this.testmode = testmode;
    this.debugMode = debugMode;
    initViews(null);
  }

  /**
   * testmode and debugMode keep their field defaults of false.
   */
  public AdFloatingLayout(Context context, Dimension dimension, String partnerId, String spaceId) {
    super(context);
    this.dimension = dimension;
    this.partnerId = partnerId;
    this.spaceId = spaceId;
    initViews(null);
  }

  /**
   * Attributes are read before initViews so the banner is built with the XML space id, partner id,
   * modes and size.
   */
  public AdFloatingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    log("child count = " + getChildCount());
    readAttributes(attrs);

    initViews(null);
  }

  public AdFloatingLayout(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);

    log("child count = " + getChildCount());
    readAttributes(attrs);

    initViews(null);
  }

  private void log(String message) {
    Log.d(LOG_TAG, message);
  }

  /**
   * The spacer goes in as a header when adAtTop is set, otherwise as a footer, and its divider is
   * turned off so no line separates it from the list rows. For the scroll animations to run, this
   * object must also be registered as the list's scroll listener.
   */
  public final void setListView(ListView listView)
  {
    this.listView = listView;

    if (adAtTop) {
      this.listView.addHeaderView(spacerView);
      this.listView.setHeaderDividersEnabled(false);
    } else {
      this.listView.addFooterView(spacerView);
      this.listView.setFooterDividersEnabled(false);
    }
  }

  /**
   * Passes 1 to the banner for IN_HEADER and 2 for anything else; banner must already exist.
   */
  public final void setAdViewPlace(int adPlacement) {
    adAtTop = (adPlacement == IN_HEADER);
    if (adAtTop) {
      banner.setToastAnimationRequested(1);
    } else {
      banner.setToastAnimationRequested(2);
    }
  }

  public final void useCustomClose(boolean customClose) {
    useCustomClose = customClose;
  }

  /**
   * Wraps the request in a Bundle as a Serializable and posts it as message 1, so the banner
   * receives it on the handler's thread.
   */
  public final void showBanners(AdRequest adRequest)
  {
    Message message = handler.obtainMessage(1);

    Bundle b = new Bundle();
    b.putSerializable("request", adRequest);
    message.setData(b);

    handler.sendMessage(message);
  }

  private String getBannerSpaceId()
  {
    return banner.getSpaceId();
  }

  /**
   * The stored id is reused whenever a new banner is built.
   */
  public final void setSpaceId(String spaceId)
  {
    this.spaceId = spaceId;
    banner.setSpaceId(spaceId);
  }

  public final boolean isTestmode() {
    return testmode;
  }

  /**
   * Stored for later banner construction and pushed to the current banner when there is one.
   */
  public final void setTestmode(boolean testmode) {
    this.testmode = testmode;
    if (banner != null)
      banner.setTestmode(testmode);
  }

  public final boolean isDebugMode() {
    return debugMode;
  }

  public final void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;

    if (banner != null)
      banner.setDebugMode(debugMode);
  }

  private String getBannerPartnerId()
  {
    return banner.getPartnerId();
  }

  public final void setPartnerId(String partnerId)
  {
    this.partnerId = partnerId;
    banner.setPartnerId(partnerId);
  }

  public final void setUseInternalBrowser(boolean mUseInternalBrowser) {
    banner.setUseInternalBrowser(mUseInternalBrowser);
  }

  public final boolean isUseInternalBrowser() {
    return banner.isUseInternalBrowser();
  }

  public final void setDuration(Long duration)
  {
    banner.setDuration(duration);
  }

  /**
   * Replaces the banner in place: the old view leaves the container, and the new one built from
   * the url gets callbacks, the banner id and its first load.
   */
  @Deprecated
  public final void reinitializeBanner(String url)
  {
    container.removeView(banner);
    banner = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
    attachFloatingCallbacks();
    banner.setId(BANNER_ID);
    addBannerToContainer();
  }

  @Deprecated
  public final void reinitializeBanner()
  {
    container.removeView(banner);
    banner = new AdStaticView(getContext(), dimension, partnerId, spaceId);
    attachFloatingCallbacks();
    banner.setId(BANNER_ID);
    addBannerToContainer();
  }

  /**
   * Shared last step of every banner rebuild: resets the first-show flag, centres the banner,
   * starts loading it with a default AdRequest and repeats the placement request.
   */
  private void addBannerToContainer()
  {
    animationStarted = false;
    banner.setOnBannerShowFirstTimeListener(this);

    RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(banner.getLayoutParams());

    bannerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    container.addView(banner, getChildCount() - 2, bannerLp);
    banner.showBanners(new AdRequest.Builder().getRequest());

    if (adAtTop) {
      banner.setToastAnimationRequested(1);
    } else {
      banner.setToastAnimationRequested(2);
    }

    // Close params are rebuilt because the banner's layout params have just been replaced, and in
    // footer mode createCloseLayoutParams adds the BELOW rule onto those new banner params.
    if (closeButton != null) {
      RelativeLayout.LayoutParams closeLp = createCloseLayoutParams();
      closeButton.setLayoutParams(closeLp);
    }
  }

  public final void setListener(AdStaticView.AdListener listener)
  {
    banner.setListener(listener);
  }

  public final void clearListener()
  {
    banner.clearListener();
  }

  /**
   * One BannerListener serves both the active and the next view, so the close button follows
   * whichever of them expands, resizes or collapses.
   */
  private void attachFloatingCallbacks()
  {
    BannerListener listener = new BannerListener();
    banner.mActiveView.setMessageHandler(listener);
    banner.mNextView.setMessageHandler(listener);
  }

  public final void setOnListScrollListener(AbsListView.OnScrollListener listener)
  {
    userScrollListener = listener;
  }

  public final void setOnFloatingCloseListener(AdStaticView.OnCloseListener listener)
  {
    closeListener = listener;
  }

  /**
   * Second half of the close flow: onClick asks the listener through onCloseRequested, and this
   * call notifies it of success and then dismisses. With no listener set it does nothing.
   */
  public final void onCloseApproved() {
    if (closeListener != null) {
      closeListener.onCloseSuccess(this);
      dismiss();
    }
  }

  private void dismiss() {
    dismissView();
  }

  /**
   * Runs at most once per banner, and only with custom close on; the slide direction is chosen
   * inside createCloseAnimation from adAtTop.
   */
  @Override
  public final void onBannerShown()
  {
    if (!animationStarted) {
      animationStarted = true;

      if (useCustomClose) {
        if (adAtTop)
        {
          startCloseAnimation();
        }
        else
        {
          startCloseAnimation();
        }
      }
    }
  }

  /**
   * Builds the container, the banner from the stored configuration, and a spacer whose height is
   * the scaledHeight known at this moment. The container is not yet a child of this layout;
   * attachAdViewToContainer adds it.
   */
  private void initViews(String htmlContent) {
    RelativeLayout container = new RelativeLayout(super.getContext());
    RelativeLayout.LayoutParams wrapContentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    wrapContentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    container.setLayoutParams(wrapContentLp);
    container.setId(LAYOUT_ID);
    this.container = container;

    AdStaticView bannerView = null;
    boolean useHtmlContent = false;

    if (!useHtmlContent) {
      bannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, testmode, debugMode, autoload);
    }
    else {
      bannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", null, true);
    }
    bannerView.setOnBannerShowFirstTimeListener(this);
    bannerView.setId(BANNER_ID);

    banner = bannerView;
    attachFloatingCallbacks();

    View spacer = new View(getContext());
    spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scaledHeight));

    spacerView = spacer;

    RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(banner.getLayoutParams());
    bannerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    container.addView(banner, bannerLp);
  }

  /**
   * Same spacer as initViews makes: full width, scaledHeight tall, with list-item layout params so
   * it can be a header or footer row.
   */
  private View createSpacerView()
  {
    View v = new View(getContext());
    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scaledHeight));
    return v;
  }

  /**
   * With null content the banner is built from the stored modes and autoload flag; otherwise the
   * content goes to the constructor with an empty string and true.
   */
  private AdStaticView createBannerView(String htmlContent) {
    AdStaticView bannerView = null;

    if (htmlContent == null) {
      bannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, testmode, debugMode, autoload);
    }
    else {
      bannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", htmlContent, true);
    }
    bannerView.setOnBannerShowFirstTimeListener(this);
    bannerView.setId(BANNER_ID);
    return bannerView;
  }

  /**
   * Full-width, wrap-height container centred horizontally and tagged with LAYOUT_ID.
   */
  private RelativeLayout createContainer()
  {
    RelativeLayout container = new RelativeLayout(super.getContext());
    RelativeLayout.LayoutParams wrapContentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    wrapContentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

    container.setLayoutParams(wrapContentLp);
    container.setId(LAYOUT_ID);

    return container;
  }

  /**
   * Adds the current banner to the container, centred horizontally, with a copy of its own layout
   * params.
   */
  private void attachBanner() {
    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(this.banner.getLayoutParams());
    bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    this.container.addView(this.banner, bannerParams);
  }

  /**
   * Matches attributes by name only and ignores unknown names. The size starts at 0x0: "dimension"
   * replaces that object, while mad_width and mad_height change whichever object is current, so a
   * later "dimension" overwrites earlier width or height. Example: mad_width=320 and mad_height=50
   * give 320x50.
   */
  private void readAttributes(AttributeSet attrs)
  {
    Dimension dimension = new Dimension(0, 0);
    partnerId = null;

    for (int i = 0; i < attrs.getAttributeCount(); ++i) {
      if (attrs.getAttributeName(i).equals("space_id")) {
        spaceId = attrs.getAttributeValue(i);

        continue;
      }if (attrs.getAttributeName(i).equals("partner_id")) {
        partnerId = attrs.getAttributeValue(i);

        continue;
      }if (attrs.getAttributeName(i).equals("testmode")) {
        testmode = attrs.getAttributeBooleanValue(i, false);

        continue;
      }if (attrs.getAttributeName(i).equals("debug")) {
        debugMode = attrs.getAttributeBooleanValue(i, false);

        continue;
      }if (attrs.getAttributeName(i).equals("dimension")) {
        dimension = Dimension.parse(attrs.getAttributeValue(i));
        continue;
      }if (attrs.getAttributeName(i).equals("mad_width")) {
        dimension.setWidth(attrs.getAttributeIntValue(i, 0));
        continue;
      }if (attrs.getAttributeName(i).equals("mad_height")) {
        dimension.setHeigth(attrs.getAttributeIntValue(i, 0));
        continue;
      }if (!attrs.getAttributeName(i).equals("autoload")) {
        continue;
      }
      autoload = attrs.getAttributeBooleanValue(i, false);
    }

    // The size is kept and scaled only when parsing gave an object and both sides are nonzero;
    // otherwise the dimension field keeps its previous value.
    if ((dimension != null) && (dimension.getHeigth() != 0) && (dimension.getWidth() != 0)) {
      this.dimension = dimension;
      applyScale(super.getContext(), dimension);
    }
  }

  /**
   * Multiplies by the display scale and truncates; at scale 1.5 a 320x50 banner becomes 480x75,
   * and a 33 dp side becomes 49 px, not 50.
   */
  private void applyScale(Context context, Dimension dimension) {
    float scale = DisplayUtils.getScale(context);

    scaledWidth = ((int)(dimension.getWidth() * scale));
    scaledHeight = ((int)(dimension.getHeigth() * scale));
  }

  /**
   * Throws once a list view has been set.
   */
  @Deprecated
  private void ensureNotAttached() {
    if (listView != null)
      throw new AlreadyAttachedException();
  }

  /**
   * Same binding as setListView: the spacer becomes a header or footer by adAtTop, with its
   * divider off.
   */
  private void bindListView(ListView listView)
  {
    this.listView = listView;

    if (adAtTop) {
      this.listView.addHeaderView(spacerView);
      this.listView.setHeaderDividersEnabled(false);
    } else {
      this.listView.addFooterView(spacerView);
      this.listView.setFooterDividersEnabled(false);
    }
  }

  public final void attachAdViewToContainer()
  {
    // The copied params keep the container's full width, wrap height and horizontal centring, then
    // gain top or bottom alignment from adAtTop.
    int childCount = getChildCount();
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(this.container.getLayoutParams());
    if (adAtTop) {
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
    else {
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    // Adding at the current child count places the container last, so it draws above the list this
    // layout holds. A container already attached here is left where it is.
    if (this.container.getParent() != this)
      addView(this.container, childCount, containerParams);

    // The button starts GONE; onBannerShown later makes it visible and slides it in.
    if ((useCustomClose) && (closeButtonPending)) {
      StateListDrawable states = new StateListDrawable();
      Drawable d = new BitmapDrawable(DisplayUtils.loadBitmap(getContext(), "close.png", true));
      // The image is defined only for the not-pressed state.
      states.addState(new int[] { -android.R.attr.state_pressed }, d);
      ImageButton close = new ImageButton(getContext());
      close.setBackgroundDrawable(states);
      close.setOnClickListener(this);
      close.setId(CLOSE_BUTTON_ID);
      close.setVisibility(View.GONE);

      closeButton = close;
      RelativeLayout.LayoutParams closeLp = createCloseLayoutParams();
      container.addView(closeButton, getChildCount() - 1, closeLp);
      closeButtonPending = false;
    }
  }

  /**
   * Same params attachAdViewToContainer builds: the container's own params plus top or bottom
   * alignment.
   */
  private RelativeLayout.LayoutParams buildContainerLayoutParams()
  {
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(this.container.getLayoutParams());
    if (this.adAtTop) {
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
    else {
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    return containerParams;
  }

  /**
   * Hiding the spacer lets the list stop reserving room for the ad, and the container leaves this
   * layout; listView must have been set before this runs.
   */
  private void dismissView()
  {
    log("Dismiss");
    listView.getLayoutParams();
    spacerView.setVisibility(View.GONE);
    removeView(container);
  }

  /**
   * Hides only the spacer row, leaving the container attached.
   */
  private void hideSpacer() {
    listView.getLayoutParams();
    spacerView.setVisibility(View.GONE);
  }

  /**
   * Does nothing until attachAdViewToContainer has made the button.
   */
  private void startCloseAnimation()
  {
    if (useCustomClose && closeButton != null) {
      Animation animation = createCloseAnimation();
      closeButton.setVisibility(View.VISIBLE);
      closeButton.startAnimation(animation);
    }
  }

  /**
   * Uses a 1000 ms spec with no delay: vertical down for a top ad, vertical up for a bottom ad.
   */
  private Animation createCloseAnimation()
  {
    OpenUDID.a animFactory = new OpenUDID.a(new Dimension(scaledWidth, scaledHeight));
    return adAtTop ? animFactory.a(new AnimationSpec(1000L, 0L, AnimationSpec.AnimationType.ANIMATION_VERTICAL_DOWN), -1) : animFactory.a(new AnimationSpec(1000L, 0L, AnimationSpec.AnimationType.ANIMATION_VERTICAL_UP), -1);
  }

  private void addCloseButton()
  {
    StateListDrawable states = new StateListDrawable();
    Drawable d = new BitmapDrawable(DisplayUtils.loadBitmap(getContext(), "close.png", true));
    states.addState(new int[] { -android.R.attr.state_pressed }, d);

    ImageButton close = new ImageButton(getContext());
    close.setBackgroundDrawable(states);
    close.setOnClickListener(this);
    close.setId(CLOSE_BUTTON_ID);
    close.setVisibility(View.GONE);

    closeButton = close;

    RelativeLayout.LayoutParams closeLp = createCloseLayoutParams();
    container.addView(closeButton, getChildCount() - 1, closeLp);
  }

  /**
   * A 32 dp square aligned to the banner's right edge; at scale 2.0 that is 64 px with an offset
   * of -(28 + 0.5) cast to -28. At the top it sits below the banner pulled up by that margin so it
   * overlaps the banner's lower edge; at the bottom the banner's own params are changed to sit
   * below the button, and the negative bottom margin pulls the banner up under it.
   */
  private RelativeLayout.LayoutParams createCloseLayoutParams()
  {
    float scale = DisplayUtils.getScale(getContext());

    int pixel = (int)(CLOSE_SIZE_DP * scale);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixel, pixel);
    lp.addRule(RelativeLayout.ALIGN_RIGHT, BANNER_ID);
    if (adAtTop) {
      lp.addRule(RelativeLayout.BELOW, BANNER_ID);
      lp.topMargin = (-(int)(CLOSE_OFFSET_DP * scale + 0.5F));
    } else {
      ((RelativeLayout.LayoutParams)banner.getLayoutParams()).addRule(RelativeLayout.BELOW, CLOSE_BUTTON_ID);
      lp.bottomMargin = (-(int)(CLOSE_OFFSET_DP * scale + 0.5F));
    }
    return lp;
  }

  private ImageButton createCloseButton()
  {
    StateListDrawable states = new StateListDrawable();
    Drawable d = new BitmapDrawable(DisplayUtils.loadBitmap(getContext(), "close.png", true));
    states.addState(new int[] { -android.R.attr.state_pressed }, d);

    ImageButton close = new ImageButton(getContext());
    close.setBackgroundDrawable(states);
    close.setOnClickListener(this);
    close.setId(CLOSE_BUTTON_ID);
    close.setVisibility(View.GONE);
    return close;
  }

  /**
   * Idle always slides the ad back in; any other state slides it out, but only on the first such
   * state since the last idle. The user listener is told after this handling.
   */
  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
    switch (scrollState)
    {
    case SCROLL_STATE_IDLE:
      animateScroll(false, adAtTop);
      break;
    case SCROLL_STATE_TOUCH_SCROLL:
    case SCROLL_STATE_FLING:
    default:
      if (!this.scrolling) {
        animateScroll(true, adAtTop);
      }
      break;
    }
    if (this.userScrollListener != null)
      this.userScrollListener.onScrollStateChanged(view, scrollState);
  }

  /**
   * Sets the scrolling flag before animating, and animates the whole container, including any
   * close button inside it.
   */
  private void animateScroll(boolean scrollingOut, boolean adAtTop)
  {
    Animation animation = null;
    if (scrollingOut) {
      this.scrolling = true;
      animation = createScrollOutAnimation(new Dimension(scaledWidth, scaledHeight), adAtTop);
      animation.setAnimationListener(this.hideListener);
    }
    else {
      this.scrolling = false;
      animation = createScrollInAnimation(new Dimension(scaledWidth, scaledHeight), adAtTop);
      animation.setAnimationListener(this.showListener);
    }
    this.container.startAnimation(animation);
  }

  /**
   * 200 ms with no delay; a top ad moves up out of view and a bottom ad moves down.
   */
  private static Animation createScrollOutAnimation(Dimension dimension, boolean isExpandDown)
  {
    OpenUDID.a animFactory = new OpenUDID.a(dimension);
    return isExpandDown ? animFactory.a(new AnimationSpec(200L, 0L, AnimationSpec.AnimationType.ANIMATION_VERTICAL_UP), 0) : animFactory.a(new AnimationSpec(200L, 0L, AnimationSpec.AnimationType.ANIMATION_VERTICAL_DOWN), 0);
  }

  /**
   * The reverse of the scroll-out: a top ad returns downward, a bottom ad upward, both over 200
   * ms.
   */
  private static Animation createScrollInAnimation(Dimension dimension, boolean isExpandDown)
  {
    OpenUDID.a animFactory = new OpenUDID.a(dimension);
    return isExpandDown ? animFactory.a(new AnimationSpec(200L, 0L, AnimationSpec.AnimationType.ANIMATION_VERTICAL_DOWN), -1) : animFactory.a(new AnimationSpec(200L, 0L, AnimationSpec.AnimationType.ANIMATION_VERTICAL_UP), -1);
  }

  /**
   * Position changes are not used here, only forwarded.
   */
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (this.userScrollListener != null)
      this.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  /**
   * With a close listener the close only becomes a request, and dismissal waits for
   * onCloseApproved; without one the ad is dismissed at once.
   */
  public final void onClick(View v)
  {
    if (v.getId() == CLOSE_BUTTON_ID) {
      Log.w(LOG_TAG, "onCLick onCloseButton click");
      if (closeListener != null) {
        closeListener.onCloseRequested(this);
      }
      else
      {
        dismiss();
      }
    }
  }

  @Deprecated
  static final class AlreadyAttachedException extends RuntimeException
  {
    public AlreadyAttachedException()
    {
      super("List view already attached to MadListLayout");
    }
  }

  // Removes the close button from the container or puts it back, following the banner's callbacks.
  private class BannerListener
      implements BannerMessageHandler
  {
    private BannerListener()
    {
    }

    /**
     * Always reports active.
     */
    public boolean isActive()
    {
      return true;
    }

    public void onRelease()
    {
    }

    /**
     * The button leaves the container while the banner is expanded.
     */
    public void onExpand()
    {
      if (AdFloatingLayout.this.closeButton != null)
        AdFloatingLayout.this.container.removeView(AdFloatingLayout.this.closeButton);
    }

    public void onPrepare()
    {
    }

    public void onResize() {
      if (AdFloatingLayout.this.closeButton != null)
        AdFloatingLayout.this.container.removeView(AdFloatingLayout.this.closeButton);
    }

    /**
     * Puts the button back as the container's last child so it draws over the banner, with freshly
     * built params that in footer mode reapply the BELOW rule to the banner.
     */
    public void onCollapse()
    {
      if (AdFloatingLayout.this.closeButton != null) {
        AdFloatingLayout.this.container.addView(AdFloatingLayout.this.closeButton, AdFloatingLayout.this.container.getChildCount(), AdFloatingLayout.this.createCloseLayoutParams());
      }
    }

    /**
     * Same re-adding as onCollapse, once a resize has finished.
     */
    public void onResizeEnd()
    {
      if (AdFloatingLayout.this.closeButton != null)
        AdFloatingLayout.this.container.addView(AdFloatingLayout.this.closeButton, AdFloatingLayout.this.container.getChildCount(), AdFloatingLayout.this.createCloseLayoutParams());
    }
  }
}
