/*
 * Shows a full-screen advertisement whose kind comes from a type string in the launching intent's
 * extras, building every layout in code. Rich media and app wall ads load a web page, full-size
 * banners show a cached image, and video ads show a preview image with a play button. Each of the
 * three layouts gets a close button that finishes the activity. Ad clicks run a
 * TriggerClickTracking task and, once it completes, pass its redirect URL to
 * AdvertisementManager.triggerClickIntent. For video, handlePlayer starts or stops playback, and
 * the prepare, completion and error listeners move the preview, play button, replay/link buttons
 * and top close bar between states through the show helpers.
 */
package com.syromex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.tasks.TriggerClickTracking;
import com.syromex.sdk.utils.AdvertisementManager;

public class AdvertisementActivity extends Activity {

	/**
	 * The prepare, error and stop paths all dismiss the dialog this activity showed last.
	 */
	private ProgressDialog progressDialog;
	private final static String TAG = AdvertisementActivity.class.getSimpleName();

	/**
	 * These five views are created only by createVideoView, and only when both the image and video
	 * paths are non-empty; otherwise they stay null, which is why every helper checks them.
	 */
	private ImageView myPreviewImage;
	private VideoView myVideoView;
	private ImageView myPlayButton;
	private Button replayButton;
	private Button linkButton;

	/**
	 * A new controller is created and attached each time a video finishes preparing.
	 */
	private MediaController mediaController;
	/**
	 * Top bar holding the video layout's close button: onPrepared hides it so playback can use the
	 * space, and showFinalButtons(true) shows it again.
	 */
	private RelativeLayout closeButtonAreaLayout;
	
	/**
	 * Anonymous TriggerClickTracking subclasses use this field as their context, because inside
	 * them "this" is the task, not the activity.
	 */
	private Activity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activity = this;
		// requestWindowFeature must run before any content is set, so it comes before the create
		// methods that call setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Bundle extras = null;
		MotilityServiceAccessType type = null;

		if (this.getIntent() != null) {
			extras = this.getIntent().getExtras();
		}

		if (extras != null) {
			// If there are no extras or the type resolves to null, no branch runs and no content
			// view is set.
			type = MotilityServiceAccessType.getAdType(extras.getString("motilityNetworkAdType"));
		}
		
		if (type != null) {
			switch (type) {
				// APPWALL falls through to the rich media builder; the type is passed along so the
				// web client can apply the app wall navigation rules.
				case APPWALL:
				case RICHMEDIA:		createRichMediaView(extras, type); break;
				case BANNERFULLSIZE:createFullsizeBannerView(extras); break;
				// Only the video branch requests fullscreen at creation time.
				case VIDEOAD:		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
									createVideoView(extras); break;
				default:			Logger.i(TAG, "Motility - AdvertisementType ("+type.getIdentifier()+") is not defined for AdvertisementActivity");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only for configuration changes the activity declares it handles; the
		// fullscreen flag is then set for every ad type, not just video.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * creates the video advertisement activity layout by code only
	 */
	private void createVideoView(Bundle extras) {
		final String url = extras.getString("motilityNetworkAdUrl");
		final String imgpath = extras.getString("motilityNetworkAdImgPath");
		final String videopath = extras.getString("motilityNetworkAdVideoPath");

		// begin main layout
		final LinearLayout rootLayout = new LinearLayout(this);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// The root is set as content first; the views added to it below still appear.
		setContentView(rootLayout);

		// create free area at top for close button
		closeButtonAreaLayout = new RelativeLayout(this);
		closeButtonAreaLayout.setBackgroundResource(android.R.color.background_dark);
		// For ALIGN_PARENT_* and CENTER_IN_PARENT, RelativeLayout only checks that the rule value
		// is non-zero, so the non-zero container ids passed in addRule calls act as "true".
		closeButtonAreaLayout.setId(666);
		rootLayout.addView(closeButtonAreaLayout);

		// create video area
		final RelativeLayout videoAreaLayout = new RelativeLayout(this);
		// MATCH_PARENT height lets the video area take the space left below the close bar.
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		videoAreaLayout.setLayoutParams(mainLayoutParams);

		videoAreaLayout.setBackgroundResource(android.R.color.background_dark);
		videoAreaLayout.setId(1);
		rootLayout.addView(videoAreaLayout);


		// Without both paths, the layout is just the dark close bar and an empty dark area.
		if (!TextUtils.isEmpty(imgpath) && !TextUtils.isEmpty(videopath)) {

			// add preview image
			myPreviewImage = new ImageView(this);
			myPreviewImage.setId(2);
			myPreviewImage.setScaleType(ScaleType.CENTER_INSIDE);
			RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, videoAreaLayout.getId());
			videoAreaLayout.addView(myPreviewImage, previewLayoutParams);

			// add video content
			myVideoView = new VideoView(this);
			myVideoView.setId(3);
			RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, videoAreaLayout.getId());
			myVideoView.setVisibility(View.GONE);
			// Preview, video and play button are all centered in the same area; the play button is
			// added after the video so it draws above it.
			videoAreaLayout.addView(myVideoView, videoLayoutParams);

			// create play button for handling video
			myPlayButton = new ImageView(this);
			myPlayButton.setId(4);
			RelativeLayout.LayoutParams playButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			playButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, videoAreaLayout.getId());
			myPlayButton.setScaleType(ScaleType.CENTER);
			myPlayButton.setImageResource(android.R.drawable.ic_media_play);
			videoAreaLayout.addView(myPlayButton, playButtonLayoutParams);

			// create Button Layout for final "replay"
			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setId(5);
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, videoAreaLayout.getId());
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
			// Replay and link buttons stack vertically in this centered column and stay GONE until
			// playback completes.
			videoAreaLayout.addView(buttonLayout, buttonLayoutParams);

			// setup replay button
			replayButton = new Button(this);
			replayButton.setId(6);
			LayoutParams replayButtonParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			replayButton.setLayoutParams(replayButtonParams);
			replayButton.setText("Replay");
			replayButton.setVisibility(View.GONE);

			// setup link button
			linkButton = new Button(this);
			linkButton.setId(7);
			LayoutParams linkButtonParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linkButton.setLayoutParams(linkButtonParams);
			linkButton.setText("Visit page");
			linkButton.setVisibility(View.GONE);

			buttonLayout.addView(replayButton);
			buttonLayout.addView(linkButton);


			// set Listener
			if (myPlayButton != null) {
				myPlayButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handlePlayer(videopath);
					}
				});
			}

			if (replayButton != null) {
				replayButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handlePlayer(videopath);
					}
				});
			}

			// With an empty URL the link button still appears after completion, but clicking it
			// does nothing.
			if (url != null && url.length() > 0 && linkButton != null) {
				linkButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TriggerClickTracking task = new TriggerClickTracking() {
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);

								AdvertisementManager.triggerClickIntent(this.getRedirectUrl(), activity);
							}
						};
						task.execute(url);
					}
				});
			}

			if (myPreviewImage != null && !TextUtils.isEmpty(imgpath)) {
				// The preview must already be in the image cache; on a miss the error is logged
				// and the preview stays blank.
				Drawable drawable = AdvertisementManager.getImageCache().get(imgpath);

				if (drawable == null) {
					Logger.e(TAG, "Motility - no Image in Cache");
				}

				if (drawable != null) {
					myPreviewImage.setImageDrawable(drawable);
				}
			}
		}

		// The close button goes into the top bar, not the video area.
		appendCloseButton(this.closeButtonAreaLayout);
	}

	/**
	 * Toggles playback: when the video is not playing it shows a cancelable buffering dialog and
	 * prepares the video; when it is playing it stops it, dismisses the dialog and shows the play
	 * button again.
	 */
	private void handlePlayer(String videoPath) {
		showFinalButtons(false);

		if (myVideoView != null) {
			if (!myVideoView.isPlaying()) {
				progressDialog = ProgressDialog.show(AdvertisementActivity.this, "", "Buffering video ...", true);
				// Cancelling the dialog, for example with the back key, returns to the idle state:
				// preview shown, video hidden, play button back, final buttons hidden.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						showVideoView(false);
						showPlayButton(true);
						showFinalButtons(false);
					}
				});
				progressDialog.setCancelable(true);

				initVideoView(videoPath);
			}
			else {
				myVideoView.stopPlayback();
				progressDialog.dismiss();
				showPlayButton(true);
			}
		}
	}

	private void showVideoView(boolean show) {
		if (this.myPreviewImage != null) {
			this.myPreviewImage.setVisibility(((show) ? View.GONE : View.VISIBLE));
		}

		if (this.myVideoView != null) {
			this.myVideoView.setVisibility(((show) ? View.VISIBLE : View.GONE));
			// On API levels below Jelly Bean the video view is also moved to the end of its
			// parent's child order.
			if (show && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.myVideoView.bringToFront();
			}
		}
	}

	private void showPlayButton(final boolean show) {
		// Both animations scale only vertically around the button's center over 300 ms: animUp
		// from 0 to full height, animDown from full height to 0, with fillAfter keeping the
		// collapsed state.
		final ScaleAnimation animUp = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animUp.setDuration(300);
		animUp.setFillBefore(false);
		final ScaleAnimation animDown = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,	Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animDown.setDuration(300);
		animDown.setFillBefore(false);
		animDown.setFillAfter(true);

		if (myPlayButton != null) {
			Animation selectedAnimation = (show) ? animUp : animDown;
			selectedAnimation.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {
					// Visibility is set at animation start when showing and at the end when
					// hiding, so the button stays visible for the whole 300 ms in both directions.
					if (show) {
						myPlayButton.setVisibility(View.VISIBLE);
					}
				}

				public void onAnimationRepeat(Animation animation) {
					// nothing
				}

				public void onAnimationEnd(Animation animation) {
					if (!show) {
						myPlayButton.setVisibility(View.GONE);
					}
				}
			});
			myPlayButton.startAnimation(selectedAnimation);
		}

	}

	/**
	 * show is a boxed Boolean, so a null argument would throw on unboxing; true also reveals the
	 * close bar, but false never hides it.
	 */
	private void showFinalButtons(Boolean show) {
		if (this.closeButtonAreaLayout != null && show) {
			closeButtonAreaLayout.setVisibility(View.VISIBLE);
		}
		if (replayButton != null) {
			replayButton.setVisibility((show) ? View.VISIBLE : View.GONE);
		}
		if (linkButton != null) {
			linkButton.setVisibility((show) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * init the VideoView Advertisement Content
	 */
	private void initVideoView(String path) {
		if (path != null) {
			showPlayButton(false);
			// The play button collapses and the video view replaces the preview before the URI is
			// set, so the buffering dialog sits over the empty video area.
			showVideoView(true);

			Uri videoLocation = Uri.parse(path);
			myVideoView.setVideoURI(videoLocation);
			// Prepared order: dismiss the buffering dialog, attach a fresh media controller
			// anchored to the video, start playback, then hide the close bar.
			myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					progressDialog.dismiss();
					mediaController = new MediaController(AdvertisementActivity.this);
					mediaController.setAnchorView(myVideoView);
					myVideoView.setMediaController(mediaController);
					myVideoView.start();

					if (closeButtonAreaLayout != null) {
						closeButtonAreaLayout.setVisibility(View.GONE);
					}
				}
			});

			myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// On completion the preview returns and the replay/link buttons and close bar
				// appear; the play button stays hidden because initVideoView collapsed it.
				public void onCompletion(MediaPlayer mp) {
					showVideoView(false);
					showFinalButtons(true);
				}
			});

			myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressDialog.dismiss();
					showVideoView(false);
					showPlayButton(true);
					showFinalButtons(false);
					// Returning false lets VideoView run its default error handling, which shows
					// its own error dialog whose button then calls the completion listener above.
					return false;
				}
			});

		}
		else {
			Logger.e(TAG, "Motility - path to Video Advertisement is missing.");
		}
	}

	/**
	 * creates the rich media advertisement activity layout by code only
	 */
	private void createRichMediaView(Bundle extras, final MotilityServiceAccessType type) {
		final String url = extras.getString("motilityNetworkAdUrl");

		LinearLayout.LayoutParams mainLayoutParams;
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setBackgroundResource(android.R.color.background_dark);
		mainLayout.setId(1);

		setContentView(mainLayout);

		final WebView webview = new WebView(this);
		webview.setLayoutParams(mainLayoutParams);

		// With an empty URL no web view is added and only the close button is shown.
		if (!TextUtils.isEmpty(url) && webview != null) {
			Logger.d(TAG, "Motility - load Rich Media / AppWall Page: "+url);
			webview.setWebViewClient(new WebViewClient() {
				// Per-client state, false until the first navigation to an app wall page that is
				// not a tracking link.
				private boolean appwallIsShown = false;

				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, String url) {

					// Override Behavior for Appwall
					if (this.appwallIsShown && type != null && MotilityServiceAccessType.APPWALL.equals(type)) {
						if (!url.contains("mot/appwall")) {
							view.stopLoading();
						}
						if (url.contains("mot/turl")) {
							Logger.d(TAG, "Motility - browse appwall wallad target and open in new activity");
							TriggerClickTracking task = new TriggerClickTracking() {
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);

									// The tracking result opens with the web view's context.
									AdvertisementManager.triggerClickIntent(this.getRedirectUrl(), view.getContext());
								}
							};
							task.execute(url);
							return true;
						}
						// Any other link outside the app wall is not loaded either.
						if (!url.contains("mot/appwall")) {
							return true;
						}

					}
					// enable Override Behaviour for AppWall
					else if (!url.contains("mot/turl") && url.contains("mot/appwall")) {
						this.appwallIsShown = true;
					}

					Logger.d(TAG, "Motility - browse rich media advertisement without override");
					// Returning false lets the WebView load the URL itself.
					return false;
				}
			});

			// Passing null restores the WebView's default user agent string.
			webview.getSettings().setUserAgentString(null);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
			// The web view is added before appendCloseButton so the close button sits above it.
			mainLayout.addView(webview);
		}
		else {
			Logger.e(TAG, "Motility - Missing URL / Missing WebView");
		}

		appendCloseButton(mainLayout);
	}

	/**
	 * creates the fullsize advertisement activity layout by code only
	 */
	private void createFullsizeBannerView(Bundle extras) {
		final String url = extras.getString("motilityNetworkAdUrl");
		String imgpath = extras.getString("motilityNetworkAdImgPath");

		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mainLayout.setId(1);
		setContentView(mainLayout);

		// An empty image path leaves only the close button; on a cache miss an empty ImageView is
		// still added.
		if (!TextUtils.isEmpty(imgpath)) {
			Logger.i(TAG, "Motility - create FullSize Advertisement for: " + url);
			ImageView imageView = new ImageView(this);
			Drawable drawable = AdvertisementManager.getImageCache().get(imgpath);
			if (drawable == null) {
				Logger.e(TAG, "Motility - no FullSize Advertisement in Cache");
			}
			if (drawable != null && imageView != null) {
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageView.setImageDrawable(drawable);

				// The image is clickable only when a non-empty URL was passed.
				if (url != null && url.length() > 0) {
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TriggerClickTracking task = new TriggerClickTracking() {
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									AdvertisementManager.triggerClickIntent(this.getRedirectUrl(), activity);
								}

							};
							task.execute(url);
						}
					});
				}
			}
			mainLayout.addView(imageView);
		}

		appendCloseButton(mainLayout);
	}

	/**
	 * Pins a close button to the top-right of the given layout; bringToFront moves it to the end
	 * of the child order so it draws above its siblings.
	 */
	private void appendCloseButton(RelativeLayout mainLayout) {
		final ImageButton close = new ImageButton(this);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mainLayout.getId());
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, mainLayout.getId());
		close.setBackgroundResource(android.R.drawable.btn_dialog);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AdvertisementActivity.this.finish();
			}
		});
		mainLayout.addView(close, closeParams);
		close.bringToFront();
	}

}
