package com.mad.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.DisplayUtils;

public final class AdStaticView extends BannerLayout {

	private static final String TAG = "AdStaticView";
   
	//close button handling
	
	private Set<String>features;
	private static final float closeButtonSize = 32f;
	private ImageButton closeButton;
	private OnCloseListener closeListener;
	/**
	 * Without a registered close listener a click removes the banner directly; with one, the
	 * listener decides and is told through onCloseRequested.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if(closeListener!=null){
				closeListener.onCloseRequested(v);
			}else{
				destroy();
			}
		}
	};

	private boolean useInternalBrowser = true;

	public AdStaticView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdStaticView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	public AdStaticView(Context context, Dimension dim, String partnerId, String spaceId) {
		super(context, dim, partnerId, spaceId);
	}

	public AdStaticView(Context context, Dimension dim, String partnerId, String spaceId,boolean testmode, boolean debugMode) {
		super(context,  dim,partnerId,  spaceId, testmode, debugMode);
	}
	
	protected AdStaticView(Context context, Dimension dim, String partnerId,
			String spaceId, boolean testmode, boolean debugMode,boolean autoload) {
		super(context, dim, partnerId, spaceId, testmode, debugMode,autoload);
	}
	
	/**
	 * the adSpace parameter is ignored
	 */
	@Deprecated
	public AdStaticView(Context context, Dimension dim, String partnerId, String spaceId,
			String adSpace,String urlToLoad,boolean testmode) {
		super(context, dim, partnerId, spaceId,urlToLoad, testmode);
	}
	
	/**
	 * requests ads for this banner
	 * @param adRequest contains params to decide what ad should be shown in banner
	 */
	public final void showBanners(AdRequest adRequest){
		// The request is stored before loading so the controller can build the ad URL from it.
		mRequest = adRequest;
		mController.loadAd();
	}

	/**
	 * @return banner rotation interval (in ms)
	 */
	public final Long getDuration() {
		return mAnimationDuration;
	}
	
	/**
	 * @return banner spaceId
	 */
	public final String getSpaceId() {
		return mSpaceId;
	}

	/**
	 * @param spaceId spaceID should be set to banner
	 */
	public final void setSpaceId(String spaceId) {
		mSpaceId = spaceId;
		// the close feature is bound to the space id, so re-check it after every change
		if(!hasCloseFeature()) {
			if(closeButton!=null&&closeButton.getVisibility()==View.VISIBLE) updateCloseButton(false);
		} else if(closeButton==null||closeButton.getVisibility()==View.GONE) {
			updateCloseButton(true);
		}
	}

	/**
	 * @return Partner ID
	 */
	public final String getPartnerId() {
		return mPartnerId;
	}

	/**
	 * @param partnerId set your partner ID
	 */
	public final void setPartnerId(String partnerId) {
		mPartnerId = partnerId;
	}
	/**
	 * @return Test mode
	 */
	public final boolean isTestmode() {
		return mTestmode;
	}
	/**
	 * @param isTestmode  set test mode
	 */

	public final void setTestmode(boolean isTestmode) {
		mTestmode = isTestmode;
	}

	/**
	 * @return Debug mode
	 */
	public final boolean isDebugMode() {
		return mDebug;
	}
	/**
	 * @param isDebugMode set debug mode
	 */
	public final void setDebugMode(boolean isDebugMode) {
		mDebug = isDebugMode;
	}

	/**
	 * @return whether the banner is currently animated
	 */
	public final boolean isCurrentlyAnimated() {
		return mCurrentlyAnimated;
	}

	/**
	 * enables or disables the internal browser for the active and the next banner view.
	 */
	public final void setUseInternalBrowser(boolean useInternalBrowser) {
		this.useInternalBrowser = useInternalBrowser;
		mActiveView.setUseInternalBrowser(useInternalBrowser);
		mNextView.setUseInternalBrowser(useInternalBrowser);
	}
	
	/**
	 * @return whether the internal browser is used
	 */
	public final boolean isUseInternalBrowser() {
		return useInternalBrowser;
	}
	
	/**
	 *Set banner rotation interval (in ms), kept between 1000 and 5000.
	 */
	public final void setDuration(Long animationDuration) {
		// Clamps the interval to 1000..5000 ms, e.g. 200 becomes 1000 and 8000 becomes 5000. A
		// null argument throws on unboxing.
		if (animationDuration < 1000) {
			animationDuration = 1000L;
		}
		if (animationDuration > 5000) {
			animationDuration = 5000L;
		}
		mAnimationDuration = animationDuration;
	}
	

	@Override
	public final void setListener(AdListener listener){
		super.setListener(listener);
	}
	
	@Override
	public final void clearListener(){
		super.clearListener();
	}
	
	//close button related stuff
	public final boolean setFeatureListener(String feature, Object listener) {
		boolean hasListener = false;
		// The listener is kept only if it is an OnCloseListener and the feature string was added
		// before through addFeature; otherwise nothing changes and false is returned.
		if (listener instanceof OnCloseListener && features != null) {
			if (features.contains(feature)) {
				this.closeListener = (OnCloseListener) listener;
				hasListener = true;
			}
		}
		return hasListener;
	}
	private void updateCloseButton(boolean on) {
		// Banners shorter than 32 px never get a button; then this method neither creates nor
		// toggles it.
		if (mInitialDimension.getHeigth() >= closeButtonSize) {// x-button should show only if ad started from 32px height
			if (closeButton == null) {
				//prepare
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { -android.R.attr.state_pressed },
						new BitmapDrawable(DisplayUtils.loadBitmap(getContext(),"close.png",true)));
			
				
				ImageButton closeButton = new ImageButton(getContext());
				closeButton.setBackgroundDrawable(states);
				closeButton.setOnClickListener(closeClickListener);
				this.closeButton = closeButton;
				
				//config layout
				{
					// Button size is 32 dp turned into pixels, e.g. 32 * 2.0 density = 64 px,
					// aligned to the parent's right edge.
					int size = (int)(closeButtonSize*DisplayUtils.getDensity(getContext()));
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size,size);
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					this.closeButton.setLayoutParams(param);
				}
				
				//add to view
				addView(this.closeButton);
			}
			// The button is created once and then reused; later calls only switch between VISIBLE
			// and GONE.
			if(on) closeButton.setVisibility(View.VISIBLE);
			else closeButton.setVisibility(View.GONE);
		}
	}
	/**
	 * adds a feature key and shows or hides the close button accordingly
	 */
	public final void addFeature(final String feature){
		if(features==null){
			features = new HashSet<String>();
		}
		features.add(feature);
		// The button is created or shown only when a stored feature matches the close hash for the
		// current space id, and hidden otherwise.
		if(hasCloseFeature()){
			if(closeButton==null||closeButton.getVisibility()==View.GONE){
				updateCloseButton(true);
			}
		}else{
			if(closeButton!=null&&closeButton.getVisibility()==View.VISIBLE) updateCloseButton(false);
		}
	}
	
	/**
	 * shows or hides the close button depending on the close feature
	 */
	private void refreshCloseButton(boolean useSpaceIDForHash){
		if(hasCloseFeature()){
			if(closeButton==null||closeButton.getVisibility()==View.GONE){
				updateCloseButton(true);
			}
		}else{
			if(closeButton!=null&&closeButton.getVisibility()==View.VISIBLE) updateCloseButton(false);
		}
	}
	
	/**
	 * checks whether any added feature grants the close button for the current space id
	 */
	private boolean hasCloseFeature(){
		if(features!=null){
			// The close feature is a hash of the space id and this channel number, compared
			// against every added feature string.
			Integer channel = 368;//close 
			String spaceId = mSpaceId;
			Iterator<String>iter = features.iterator();
			String channelHash = OpenUDID$a.a(spaceId, channel.toString());
			while(iter.hasNext()){
				String feature = iter.next();
				if(channelHash.equals(feature)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	private ImageButton createCloseButton(){
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(DisplayUtils.loadBitmap(getContext(),"close.png",true)));
		
		ImageButton closeButton = new ImageButton(getContext());
		closeButton.setBackgroundDrawable(states);
		closeButton.setOnClickListener(closeClickListener);
		
		return closeButton;
	}
	
	/**
	 * creates LayoutParams for close button scaled by the screen density.
	 */
	private RelativeLayout.LayoutParams createCloseLayoutParams(){
		int size = (int)(closeButtonSize*DisplayUtils.getDensity(getContext()));
		RelativeLayout.LayoutParams closeLayoutparam =
				new RelativeLayout.LayoutParams(size,size);
				closeLayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return closeLayoutparam;
	}
	
	public final boolean destroy(){
		// The listener hears onCloseSuccess before removal, even if the view has no parent and
		// nothing is removed.
		if(closeListener!=null){
			closeListener.onCloseSuccess(this);
		}
		boolean isDestroyed = false;
		// Rotation is stopped before the view leaves its parent; true is returned only when the
		// view was actually removed.
		if (getParent() != null && getParent() instanceof ViewGroup) {
			stopRotation();
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
			isDestroyed = true;
		}
		return isDestroyed;
	}
	public interface OnCloseListener {
		public void onCloseRequested(View view);

		public void onCloseSuccess(View view);
	}
	public interface AdListener {
		
		public void onReady();
		
		public void onResize();
		
		public void onResizeClose();
		
		public void onExpand();
		
		public void onExpandClose();
		
		public void onClick();
		
		public void onGetResponse(AdResponseStatus status);
	}
}
