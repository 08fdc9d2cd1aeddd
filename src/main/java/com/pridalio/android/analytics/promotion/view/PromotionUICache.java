/*
 * Builds, caches and shows one promotion overlay at a time for each adspace, with at most one on
 * screen while later requests wait in a first-in, first-out list of pending show operations.
 * setVisibility is the public entry point: it checks the cached Promotion data, the user's block
 * state and coupon expiry, queues the request, and hands off to setVisible when nothing else is
 * showing. setVisible builds or reuses the view through makeView, attaches it to the activity,
 * animates it, reports the exposure and schedules an auto-hide. Hiding removes the view and,
 * through hideViewAndNextPatch, shows the new head of the queue. The singleton's view map and
 * queue are shared state, guarded by synchronized(this) in most methods; the Promotion map is read
 * and written without that lock, and setViewProperty must fill it before a show can succeed.
 */
package com.pridalio.android.analytics.promotion.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.WebUtil;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.PromotionViewProperty;
import com.pridalio.android.analytics.promotion.model.enums.NEAFlatPromotionViewAnimationType;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class PromotionUICache {

	/**
	 * One queued show request. The activity is held weakly, so a queued request does not keep a
	 * finished activity alive, and getParent can return null once that activity is collected.
	 */
	private static class PendingShowOperation {
		WeakReference<Activity> mParent;
		int mAnimation;
		String mAdspaceName;
		int mLifeTime;

		public PendingShowOperation(Activity context, int animation, String adspaceName, int lifeTime) {
			super();
			mParent = new WeakReference<Activity>(context);
			mAnimation = animation;
			mAdspaceName = adspaceName;
			mLifeTime = lifeTime;
		}

		public String getAdspaceName() {
			return mAdspaceName;
		}

		public int getAnimation() {
			return mAnimation;
		}

		public int getLifeTime() {
			return mLifeTime;
		}

		public Activity getParent() {
			return mParent.get();
		}

		/**
		 * Used by updateAllParent to point every queued request at a new activity when
		 * redrawPromotion runs.
		 */
		public void setParent(Activity context) {
			mParent = new WeakReference<Activity>(context);
		}
	}

	final static String TAG = "PromotionUICache";
	static PromotionUICache _sInstance = new PromotionUICache();

	/**
	 * Integer tags set on an adspace's root container to mark it as showing or hiding.
	 * setVisibility and executePendingOperation read them, and makeView sets the string tag
	 * "container" until setVisible replaces it.
	 */
	private static final int VIEW_IS_SHOWING = 0;
	private static final int VIEW_IS_HIDING = 1;

	/**
	 * Receives load success and failure, visibility changes and deep-link clicks. It may be null,
	 * and every call site checks for that first.
	 */
	GameAnalytics.CampaignListener mOnCampaignListener;

	/**
	 * Root layout built for each adspace. makeView reuses an entry instead of decoding the images
	 * again, and redrawPromotion clears the map so every view is rebuilt.
	 */
	HashMap<String, ViewGroup> mViewCacheMap = new HashMap<String, ViewGroup>();
	/**
	 * Promotion data for each adspace, filled through setViewProperty. Once this map has any
	 * entry, setVisibility refuses adspaces that have no entry of their own.
	 */
	HashMap<String, Promotion> mViewPropertyCacheMap = new HashMap<String, Promotion>();
	/**
	 * Index 0 is the request currently shown or about to be shown; later entries wait their turn.
	 */
	List<PendingShowOperation> mArrVisible = new LinkedList<PendingShowOperation>();

	static Activity mPromotionActivity = null;

	/**
	 * Bound to the main looper so auto-hide runs on the UI thread. Every show and hide clears all
	 * of its callbacks, so at most one auto-hide is pending at a time.
	 */
	Handler mAutoHideHandler = new Handler(Looper.getMainLooper());

	private static final int FADE_ANIMATION_DURATION = 500;
	private static final int ANIMATION_DURATION = 250;

	private PromotionUICache() {

	}

	/**
	 * Records the click, then sends a deep link to the listener or opens any other landing URL
	 * through WebUtil. The clicked view's context is cast to Activity, which holds because
	 * makeView creates every view with an Activity.
	 */
	private void clickPromotion(Promotion promotion, View view) {
		if (promotion != null) {

			Analytics.traceCampaignClick(promotion.getCampaignId() + "");

			String landingUrl = promotion.getLandingUrl();
			if (promotion.getLandingType() == Promotion.LandingType.DeepLink) {

				if (mOnCampaignListener != null && landingUrl != null) {
					mOnCampaignListener.onCampaignClick(landingUrl);
				}

			} else {
				if (landingUrl != null) {
					WebUtil.openUrl((Activity) view.getContext(), landingUrl);
				}
			}
		}
	}

	/**
	 * Prefers the URL for the requested orientation and falls back to the other one. Example:
	 * orientation 1 with an empty landscape URL and a set portrait URL returns the portrait URL.
	 * Both empty, or an orientation other than 0 or 1, returns null.
	 */
	private String getBackgroundImageUrl(Promotion promotion, int orientation) {

		String bgImgPort = promotion.getPortraitImgUrl();
		String bgImgLandscape = promotion.getLandscapeImgUrl();

		if ((bgImgPort == null || bgImgPort.length() == 0) && (bgImgLandscape == null || bgImgLandscape.length() == 0)) {

			Log.e(TAG, "[ERROR] Promotion 's both background image url is null ...");
			return null;
		}

		// 0: portrait, 1: landscape
		switch (orientation) {
		case 0:
			return promotion.getPortraitImgUrl() != null && promotion.getPortraitImgUrl().length() > 0 ? promotion.getPortraitImgUrl() : promotion.getLandscapeImgUrl();
		case 1:
			return promotion.getLandscapeImgUrl() != null && promotion.getLandscapeImgUrl().length() > 0 ? promotion.getLandscapeImgUrl() : promotion.getPortraitImgUrl();
		}

		return null;
	}

	// implement singleton
	public static PromotionUICache getInstance() {
		return _sInstance;
	}

	/**
	 * Visibility key made from the promo id, data type and campaign user id, so block choices
	 * apply per user. Example: id 42, type "promo", user "u1" gives "42_promo_u1".
	 */
	private String getPromotionVisibleKey(Promotion promotion) {

		String user = InformationUtil.getCampaignUserId();

		return String.format("%d_%s_%s", promotion.getPromoId(), promotion.getDataType(), user);
	}

	/**
	 * Same key shape with an explicit data type, used to block the "promo" key of a non-promotion
	 * as well.
	 */
	private String getPromotionVisibleKey(Promotion promotion, String datatype) {

		String user = InformationUtil.getCampaignUserId();

		return String.format("%d_%s_%s", promotion.getPromoId(), datatype, user);
	}

	/**
	 * Display.getSize needs API 13, which matches the HONEYCOMB_MR2 check in makeView.
	 */
	@TargetApi(13)
	private static Point getSizeOfScreenHigherThanHoneyComb(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return size;
	}

	/**
	 * Older API levels read the size from DisplayMetrics instead.
	 */
	private static Point getSizeOfScreenLowerThanHoneyComb(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point size = new Point(metrics.widthPixels, metrics.heightPixels);

		return size;
	}

	private void hideViewAndNextPatch(final ViewManager existParent, final ViewGroup existView) {
		{

			// Tagged as hiding before removal, so executePendingOperation treats this container as
			// free to be shown again.
			existView.setTag(VIEW_IS_HIDING);

			existParent.removeView(existView);

			// The hidden request has already been dequeued by setVisibility, so the head is now
			// the next request. It is shown with isExecuteFromPending true so it is not queued a
			// second time.
			if (mArrVisible.size() > 0) {
				PendingShowOperation hiddenOperation = getTopPendingShowOperation();
				setVisibility(hiddenOperation.getAdspaceName(), true, hiddenOperation.getAnimation(), hiddenOperation.getParent(), hiddenOperation.getLifeTime(), true);
			}
		}
	}

	/**
	 * The icon is 9% of startSize and the button is twice that. Example: startSize 1080 gives an
	 * icon of 97, a button of 194 and a margin of 48. The negative margins let the button hang a
	 * quarter of its width past the background's top-right corner.
	 */
	private ImageButton makeCloseButton(Activity parent, int startSize, Bitmap closeBitmap, final String adspaceName, final int animation, final Promotion promotion) {
		ImageButton imgbtn = new ImageButton(parent);

		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int size = (int) (startSize * 0.09f);
		int sizeByTwo = (int) (size * 2.0f);

		param.width = param.height = sizeByTwo;
		int margin = param.width / 4;

		// align to the background image view (id 1)
		param.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		param.addRule(RelativeLayout.ALIGN_TOP, 1);

		param.setMargins(0, -margin, -margin, 0);

		// The alpha byte is zero, so the button background is fully transparent.
		imgbtn.setBackgroundColor(Color.parseColor("#00FF00FF"));
		imgbtn.setImageBitmap(Bitmap.createScaledBitmap(closeBitmap, size, size, true));

		imgbtn.setLayoutParams(param);
		imgbtn.setId(2);

		imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides with no lifetime through the same queue logic as any other hide request.
				setVisibility(adspaceName, false, animation, null, 0, false);
			}
		});

		return imgbtn;
	}

	/**
	 * Color matching ignores case: "white" and "black" map to those colors and any other value
	 * gives red, so color must not be null. The text gets id 4 and a size of 13sp.
	 */
	private TextView makeForegroundRatioText(Activity parent, int startSize, String text, String color) {
		TextView textview = null;
		int clr = Color.RED;
		if (color.equalsIgnoreCase("white")) {
			clr = Color.WHITE;
		} else if (color.equalsIgnoreCase("black")) {
			clr = Color.BLACK;
		}

		textview = makeRadioTextView(parent, startSize, 4, 13, text, clr);

		return textview;
	}

	/**
	 * Uses the same sizing as makeRadioTextView. Example: startSize 1080 gives size 54, a button
	 * of 81 and padding of 13. The first image is chosen by passing adspaceName to
	 * isPromotionVisible.
	 */
	private ImageView makeRadioButton(Activity parent, int startSize, final String adspaceName, final int repeatType, final Promotion promotion) {
		final ImageView radioButton = new ImageView(parent);

		LayoutParams radioButtonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int size = (int) (startSize * 0.05f);
		int buttonSize = (int) (size * 1.5f);
		int paddingSize = (buttonSize - size) / 2;

		radioButtonParam.width = buttonSize;
		radioButtonParam.height = buttonSize;

		// align to the background image view (id 1)
		radioButtonParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
		radioButtonParam.addRule(RelativeLayout.ALIGN_BOTTOM, 1);

		radioButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		radioButton.setBackgroundColor(Color.parseColor("#00FF00FF"));

		if (PromotionUIBuilder.getInstance().isPromotionVisible(adspaceName)) {
			radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getUncheckedImageBitmap());
		} else {
			radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getCheckedImageBitmap());
		}

		radioButton.setLayoutParams(radioButtonParam);
		radioButton.setId(3);

		radioButton.setOnClickListener(new OnClickListener() {

			// Counts clicks for this one button. An odd count shows the checked image and hides
			// the promotion, for 24 hours when repeatType is 1 and forever otherwise. An even
			// count shows it again.
			int clickCount = 0;

			@Override
			public void onClick(View v) {

				clickCount++;

				if (clickCount % 2 == 0) {
					radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getUncheckedImageBitmap());
					PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(promotion), PromotionUIBuilder.PROMOTION_VISIBLE);
				} else {
					radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getCheckedImageBitmap());
					if (repeatType == 1) {
						PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(promotion), PromotionUIBuilder.PROMOTION_INVISIBLE_24HR);
					} else {
						PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(promotion), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
					}
				}
			}
		});

		return radioButton;
	}

	/**
	 * Repeats the radio button's size math so the text's padding lines up with the button it sits
	 * to the right of (id 3).
	 */
	private TextView makeRadioTextView(Activity parent, int startSize, int id, int textSize, String msg, int color) {
		TextView textview = new TextView(parent);

		LayoutParams txtParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int size = (int) (startSize * 0.05f);
		int buttonSize = (int) (size * 1.5f);
		int paddingSize = (buttonSize - size) / 2;

		// place next to the radio button (id 3)
		txtParam.addRule(RelativeLayout.RIGHT_OF, 3);
		txtParam.addRule(RelativeLayout.ALIGN_BASELINE, 3);
		txtParam.addRule(RelativeLayout.ALIGN_BOTTOM, 3);

		textview.setPadding(0, paddingSize, paddingSize, paddingSize);
		textview.setLayoutParams(txtParam);
		textview.setId(id);
		textview.setText(msg);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textview.setTextColor(color);
		textview.setTypeface(null, Typeface.BOLD);

		return textview;
	}

	/**
	 * Throws Error when activity is null. Returns null when the close image or background image
	 * cannot be loaded or decoded, so setVisible then shows nothing. Otherwise it returns the
	 * cached or newly built root, detached from any old parent and added to the activity's
	 * content.
	 */
	private ViewGroup makeView(final Activity activity, final Promotion promotion, final String adspaceName, final int animation) {
		if (activity == null) {
			throw new Error("cannot find activity!");
		}

		// The impression type must not be null. "popup" is centered and gets a close button; any
		// other type is a banner placed by its margin settings.
		boolean isPopup = promotion.getImpressionType().equalsIgnoreCase("popup") ? true : false;

		ImageView bgImageView;
		Bitmap closeImageBitmap = null;

		bgImageView = new ImageView(activity);

		ViewGroup rootLayout;
		LayoutParams blankParam = null;

		PromotionViewProperty viewProperty = promotion.getPromotionViewProperty();

		// A cached root keeps the layout and listeners from its first build and is only
		// reattached.
		if (isExistView(adspaceName)) {
			rootLayout = getView(adspaceName);
			blankParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			byte bgImage[], closeImage[] = null;

			PromotionUIBuilder builder = PromotionUIBuilder.getInstance();

			if (isPopup) {
				closeImage = builder.getResource(promotion.getCloseImgUrl());
				if (closeImage == null) {
					Tracer.debug(TAG, "close image is null...");
					return null;
				}
				// The close image is decoded only for popups, and a missing close image stops the
				// build before the background is fetched.
				closeImageBitmap = BitmapFactory.decodeByteArray(closeImage, 0, closeImage.length);
			}

			int orientation = Settings.getInstance().getDeviceOrientation(activity);

			String backgroundImgUrl = getBackgroundImageUrl(promotion, orientation);

			bgImage = builder.getResource(backgroundImgUrl);
			if (bgImage == null) {
				Tracer.debug(TAG, adspaceName + " background image is null...");
				return null;
			}

			Bitmap backgroundBitmap = BitmapFactory.decodeByteArray(bgImage, 0, bgImage.length);

			if (backgroundBitmap == null) {
				Tracer.debug(TAG, adspaceName + " invalid backgroundImage" + bgImage.length);
				return null;
			}

			Point size = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) ? getSizeOfScreenHigherThanHoneyComb(activity) : getSizeOfScreenLowerThanHoneyComb(activity);

			int sw = size.x;
			int sh = size.y;

			// Height-to-width ratio of the image, used to keep its aspect when sizing the view.
			float bgRatio = (float) backgroundBitmap.getHeight() / (float) backgroundBitmap.getWidth();
			float ratio = 0.0f;

			// 0: portrait, 1: landscape
			if (orientation == 0) {
				ratio = viewProperty.getPortImgHorizontalRatio();
			} else if (orientation == 1) {
				ratio = viewProperty.getLandImgHorizontalRatio();
			}

			int rectHeight = 0, rectWidth = 0;

			// Width is a fraction of the screen width and height follows the image's aspect,
			// clamped to the screen height. Example: sw 1080 and ratio 0.8 give width 864; a
			// 1000x1500 image gives height 1296; with sh 1200 the height becomes 1200 and the
			// width 800.
			rectWidth = (int) ((float) sw * ratio);
			rectHeight = (int) ((float) rectWidth * bgRatio);

			if (rectHeight > sh) {
				rectHeight = sh;
				rectWidth = (int) ((float) rectHeight / bgRatio);
			}

			float margin = 0.0f;
			// The margin is a fraction of screen height, from the edge the view is aligned to.
			margin = viewProperty.getMargin() * sh;

			rootLayout = new RelativeLayout(activity);

			blankParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// setting background view

			LayoutParams backgroundParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			backgroundParam.width = rectWidth;
			backgroundParam.height = rectHeight;

			if (isPopup) {
				backgroundParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			} else {
				// Any margin type other than "bottom", ignoring case, is anchored to the top.
				if (!viewProperty.getMarginType().equalsIgnoreCase("bottom")) {
					backgroundParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					backgroundParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					backgroundParam.topMargin = (int) margin;
				} else {
					backgroundParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					backgroundParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					backgroundParam.bottomMargin = (int) margin;
				}
			}

			bgImageView.setLayoutParams(backgroundParam);
			bgImageView.setImageBitmap(backgroundBitmap);
			bgImageView.setScaleType(ScaleType.FIT_XY);
			// Id 1 is the anchor that the close button and radio button align to.
			bgImageView.setId(1);

			// set ImageView
			rootLayout.addView(bgImageView);

			if (isPopup) {

				int crossSize = 0;

				// Sizing the controls from the smaller screen side keeps them the same size in
				// both orientations.
				if (sw < sh) {
					crossSize = sw;
				} else {
					crossSize = sh;
				}

				// make close button
				rootLayout.addView(makeCloseButton(activity, crossSize, closeImageBitmap, adspaceName, animation, promotion));

				if (promotion.isPromotion()) {
					ImageView radioButton = null;
					TextView txtView = null;

					if (promotion.getIsRepeatImpression().equalsIgnoreCase("y")) {

						// The repeat option text must parse as an int, or parseInt throws
						// NumberFormatException. A value of 1 means a 24-hour hide; any other
						// value means a permanent hide.
						int repeatType = Integer.parseInt(promotion.getRepeatOptionText());

						String repeatMsg = promotion.getRepeatOptionSentence();
						String color = promotion.getRepeatOptionColor();
						radioButton = makeRadioButton(activity, crossSize, adspaceName, repeatType, promotion);

						txtView = makeForegroundRatioText(activity, crossSize, repeatMsg, color);

						rootLayout.addView(radioButton);
						rootLayout.addView(txtView);
					}

					// add click listener

					if (!StringUtil.isEmpty(promotion.getLandingUrl())) {

						bgImageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								clickPromotion(promotion, v);
							}
						});

					} else {
						bgImageView.setOnClickListener(null);
					}

				} else {
					bgImageView.setOnClickListener(null);
				}

			} else {
				if (promotion.isPromotion() && !StringUtil.isEmpty(promotion.getLandingUrl())) {
					bgImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							clickPromotion(promotion, v);
						}
					});
				} else {
					bgImageView.setOnClickListener(null);
				}

			}

			// store current created promotion view.
			rootLayout.setTag("container");
			// Only a fresh build is cached and reported as a load success; reusing a cached view
			// reports nothing.
			this.addView(adspaceName, rootLayout);

			if (mOnCampaignListener != null) {
				mOnCampaignListener.onCampaignLoadSuccess(adspaceName);
			}
		}

		// A view can have only one parent, so a reused root is detached before addContentView,
		// which would otherwise throw IllegalStateException.
		if (rootLayout.getParent() != null) {
			ViewGroup parentViewGroup = (ViewGroup) rootLayout.getParent();
			parentViewGroup.removeView(rootLayout);
		}
		rootLayout.invalidate();
		activity.addContentView(rootLayout, blankParam);
		return rootLayout;
	}

	/**
	 * Shows or hides one adspace. A show with no Promotion data drops the queued request when the
	 * network is stable and keeps it for a retry when it is not. It returns 0 without doing
	 * anything when no view can be built or found, or when the view is not attached.
	 */
	private int setVisible(final String adspaceName, boolean visible, final int animation, Activity parent, int lifeTime, boolean isExecuteFromPending) {

		Promotion promotion = getViewProperty(adspaceName);
		final ViewGroup existView;

		if (visible) {
			if (promotion == null) {
				if (PromotionManager.getInstance().isNetworkStable()) {

					Tracer.debug(TAG, ">>>>> promotion is empty, but network is stable ... delete top pending...");
					removePendingShowOperation(adspaceName);
					// no promotion response without network error
					return 28677;
				} else {
					Tracer.debug(TAG, ">>>>> promotion is empty caused by network unstable ..");
					// no promotion response caused by network error
					return 28674;
				}
			}

			existView = makeView(parent, promotion, adspaceName, animation);
		} else {
			existView = getView(adspaceName);
		}

		if (existView == null) {
			return 0;
		}

		// Cancels any earlier auto-hide so its timer cannot hide the view shown or hidden now.
		mAutoHideHandler.removeCallbacksAndMessages(null);

		final ViewManager existParent = (ViewManager) existView.getParent();
		if (existParent == null) {
			return 0;
		}

		{
			existView.clearAnimation();

			// ANIMATION_NONE hides at once. The fade and slide hides remove the view only in
			// onAnimationEnd, so it stays attached while the animation runs.
			switch (NEAFlatPromotionViewAnimationType.valueOf(animation)) {
			case ANIMATION_NONE: {
				if (visible) {
					existView.setTag(VIEW_IS_SHOWING);
				} else {
					hideViewAndNextPatch(existParent, existView);
				}
			}
				break;
			case ANIMATION_FADE: {
				if (visible) {
					existView.setTag(VIEW_IS_SHOWING);
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setDuration(FADE_ANIMATION_DURATION);
					existView.startAnimation(anim);
				} else {

					Animation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setDuration(FADE_ANIMATION_DURATION);
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							hideViewAndNextPatch(existParent, existView);
						}
					});
					existView.startAnimation(anim);
				}
			}
				break;
			case ANIMATION_SLIDE: {
				if (visible) {
					existView.setTag(VIEW_IS_SHOWING);
					// The arguments are absolute pixel deltas: the show slides the view up from
					// 1000 pixels below its place, and the hide slides it 800 pixels down.
					Animation anim = new TranslateAnimation(1.0f, 1.0f, 1001.0f, 1.0f);
					anim.setDuration(ANIMATION_DURATION);
					existView.startAnimation(anim);
				} else {
					Animation anim = new TranslateAnimation(1.0f, 1.0f, 1.0f, 800.0f);
					anim.setDuration(ANIMATION_DURATION);
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							hideViewAndNextPatch(existParent, existView);
						}
					});

					existView.startAnimation(anim);
				}
			}
				break;
			default:
				break;
			}
		}

		// After a show, a promotion is reported to the server and traced, and a non-repeatable one
		// is blocked forever. Any other type is blocked forever under its own data type and under
		// "promo".
		if (visible) {
			if (promotion.isPromotion()) {
				PromotionManager.getInstance().notifyCampaignShowToServer(promotion);
				Analytics.traceCampaignExposure(promotion.getCampaignId() + "");

				if (promotion.getIsRepeatImpression().equalsIgnoreCase("n")) {
					PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(promotion), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
				}
			} else {
				PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(promotion), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);

				PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(promotion, "promo"), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
			}

		}

		if (mOnCampaignListener != null) {
			mOnCampaignListener.onCampaignVisibilityChanged(adspaceName, visible);
		}

		// lifeTime is in milliseconds; 0 or less means the view stays until it is hidden
		// explicitly.
		if (visible && lifeTime > 0) {
			mAutoHideHandler.removeCallbacksAndMessages(null);
			mAutoHideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setVisibility(adspaceName, false, animation, null, 0, true);
				}
			}, lifeTime);
		}

		return 0;
	}

	/**
	 * Points every queued request at the given activity so later shows attach to it.
	 */
	private void updateAllParent(Activity parent) {
		synchronized (this) {
			for (PendingShowOperation op : mArrVisible) {
				op.setParent(parent);
			}
		}
	}

	public void addPendingShowOperation(PendingShowOperation operation) {
		synchronized (this) {
			mArrVisible.add(operation);
		}
	}

	public void addView(String adspaceName, ViewGroup rootLayout) {
		synchronized (this) {
			mViewCacheMap.put(adspaceName, rootLayout);
		}
	}

	/**
	 * Drops queued requests whose adspace has no Promotion data, so they cannot reach setVisible
	 * and fail there.
	 */
	public void cleanUpPendingShowOperation() {
		synchronized (this) {
			Iterator<PendingShowOperation> iter = mArrVisible.iterator();
			while (iter.hasNext()) {

				PendingShowOperation o = iter.next();

				if (mViewPropertyCacheMap.containsKey(o.getAdspaceName()) == false) {
					iter.remove();
					Tracer.debug(TAG, "[Warning] cleanup pending show operation ... " + o.getAdspaceName());
				}
			}
		}
	}

	public void clearViewCache() {
		synchronized (this) {
			mViewCacheMap.clear();
		}
	}

	public void deleteView(String adspaceName) {
		synchronized (this) {
			mViewCacheMap.remove(adspaceName);
		}
	}

	/**
	 * Acts only when adspaceName is at the head of the queue and its container is missing or
	 * hiding. It then shows it with isExecuteFromPending true so it is not queued again.
	 */
	public void executePendingOperation(String adspaceName) {
		synchronized (this) {
			if (getVisibility(adspaceName) == false) {
				return;
			}

			PendingShowOperation operation = getTopPendingShowOperation();

			if (operation == null) {
				return;
			}

			if (operation.getAdspaceName().equals(adspaceName) == false) {

				return;

			}

			ViewGroup container = mViewCacheMap.get(adspaceName);

			if (container == null) {
				Tracer.debug(TAG, "execute top pendingShowOperation " + operation.getAdspaceName());
				PendingShowOperation o = getPendingShowOperation(adspaceName);
				setVisibility(adspaceName, true, o.getAnimation(), o.getParent(), o.getLifeTime(), true);
			} else if ((Integer) container.getTag() == VIEW_IS_HIDING) {
				PendingShowOperation o = getPendingShowOperation(adspaceName);
				setVisibility(adspaceName, true, o.getAnimation(), o.getParent(), o.getLifeTime(), true);
			} else {
				return;
			}
		}
	}

	// please access mArrVisible after locked by "synchronized (this)"
	public PendingShowOperation getPendingShowOperation(String adspaceName) {
		synchronized (this) {
			for (PendingShowOperation p : mArrVisible) {
				if (adspaceName.equals(p.getAdspaceName())) {
					return p;
				}
			}
		}
		return null;
	}

	// please access mArrVisible after locked by "synchronized (this)"
	public PendingShowOperation getTopPendingShowOperation() {
		synchronized (this) {
			PendingShowOperation operation = null;

			if (mArrVisible.size() > 0) {
				operation = mArrVisible.get(0);
			}

			return operation;
		}
	}

	public ViewGroup getView(String adspaceName) {
		synchronized (this) {
			return mViewCacheMap.get(adspaceName);
		}
	}

	/**
	 * Returns the live map, not a copy, without taking the lock.
	 */
	public HashMap<String, Promotion> getViewProperties() {
		return mViewPropertyCacheMap;
	}

	public Promotion getViewProperty(String adspaceName) {
		return mViewPropertyCacheMap.get(adspaceName);
	}

	public int getViewPropertyCount() {
		return mViewPropertyCacheMap.size();
	}

	/**
	 * True while a request for this adspace is queued, whether or not its view is on screen yet.
	 */
	public boolean getVisibility(String adspaceName) {

		synchronized (this) {
			return getPendingShowOperation(adspaceName) != null;
		}
	}

	public boolean isExistView(String adspaceName) {
		synchronized (this) {
			return mViewCacheMap.get(adspaceName) != null;
		}
	}

	/**
	 * Fails only the head request, and only when it belongs to adspaceName. It dequeues the
	 * request and passes the code and message to the listener as a CampaignException.
	 */
	public void notifyPendingOperationFail(String adspaceName, int error, String msg) {
		synchronized (this) {
			PendingShowOperation operation = getTopPendingShowOperation();
			if (operation == null) {
				return;
			}

			if (operation.getAdspaceName().equals(adspaceName) == false) {
				return;
			}

			{
				removePendingShowOperation(adspaceName);

				if (mOnCampaignListener != null) {
					mOnCampaignListener.onCampaignLoadFail(adspaceName, new CampaignException(error, msg));
				}
			}
		}
	}

	/**
	 * Clearing the cache makes makeView rebuild the head view for the new activity's size and
	 * orientation. setVisible is called directly, skipping the block, expiry and queue checks.
	 */
	public void redrawPromotion(Activity parent) {

		clearViewCache();
		updateAllParent(parent);
		PendingShowOperation lastestVisibleOperation = getTopPendingShowOperation();
		if (lastestVisibleOperation != null) {

			setVisible(lastestVisibleOperation.getAdspaceName(), true, lastestVisibleOperation.getAnimation(), parent, lastestVisibleOperation.getLifeTime(), false);
		}
	}

	/**
	 * Returns the index the request was removed from, or -1 when none was queued; 0 means it was
	 * the one being shown.
	 */
	public int removePendingShowOperation(String adspaceName) {

		int pendingIndex = -1;

		synchronized (this) {
			int size = mArrVisible.size();
			for (int i = 0; i < size; i++) {
				if (adspaceName.equals(mArrVisible.get(i).getAdspaceName())) {
					mArrVisible.remove(i);
					pendingIndex = i;
					break;
				}
			}
		}

		return pendingIndex;
	}

	/**
	 * Whatever the comparison does, the field always ends as the given listener, and null
	 * unregisters.
	 */
	public void setOnCampaignListener(GameAnalytics.CampaignListener mOnCampaignListener) {

		if (this.mOnCampaignListener != mOnCampaignListener) {
			this.mOnCampaignListener = null;
		}

		this.mOnCampaignListener = mOnCampaignListener;
	}

	public void setViewProperty(String adspaceName, Promotion properties) {
		mViewPropertyCacheMap.put(adspaceName, properties);
	}

	/**
	 * Checks run in this order: data mismatch, user block, coupon expiry, duplicate request, busy
	 * screen; only then does it show. Every result except a show is returned as a code.
	 */
	@SuppressLint("SimpleDateFormat")
	public int setVisibility(final String adspaceName, boolean visible, int animation, Activity parent, int lifeTime, boolean isExecuteFromPending) {

		synchronized (this) {

			// check campaign setting
			if (getViewPropertyCount() > 0 && getViewProperty(adspaceName) == null) {
				{
					Tracer.debug(TAG, "[Warning] campaign data miss match.. " + adspaceName);
					// no promotion response without network error
					return 28677;
				}
			}

			com.pridalio.android.analytics.promotion.model.Promotion promotion = mViewPropertyCacheMap.get(adspaceName);

			// A false visibility key means the user or a past showing has blocked this promotion.
			// The blocked list is only logged.
			if (visible && promotion != null && !PromotionUIBuilder.getInstance().isPromotionVisible(getPromotionVisibleKey(promotion))) {

				if (promotion.isPromotion()) {
					if (promotion.getIsRepeatImpression().equalsIgnoreCase("n")) {
						Tracer.debug(TAG, adspaceName + " promoid " + promotion.getPromoId() + " is non repeatable promotion..");
					} else {
						Tracer.debug(TAG, adspaceName + " promoid " + promotion.getPromoId() + " is repeatable but set to invisible by user..");
					}

				} else {
					Tracer.debug(TAG, adspaceName + " reward " + promotion.getPromoId() + " already showed..");
				}

				List<String> blockedPromotionList = PromotionUIBuilder.getInstance().getBlockedPromotionList(getPromotionVisibleKey(promotion));

				Iterator<String> it = blockedPromotionList.iterator();

				while (it.hasNext()) {
					Tracer.debug(TAG, "blocked promtion =>" + it.next());
				}

				// blocked by user
				return 28676;
			}

			// a coupon (user type 10) whose expire time has passed is not shown
			if (visible && promotion != null && promotion.getExpire() != null) {
				// Only user type 10 has its expiry checked. The expiry is parsed as UTC
				// "yyyy-MM-dd HH:mm:ss"; a value that cannot be parsed leaves expire null, and the
				// promotion is shown anyway.
				if (promotion.getUserType() == 10) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Calendar nowCal = Calendar.getInstance();
					Date now = nowCal.getTime();

					Date expire = null;
					try {
						expire = sdf.parse(promotion.getExpire());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// promotion expired
					if (expire != null && expire.compareTo(now) < 0) { return 28672; }
				}
			}

			if (visible) {

				// The head is read before the new request is queued, so it reflects whatever was
				// showing before this call.
				PendingShowOperation operation = getTopPendingShowOperation();
				ViewGroup lastestVisibleContainer = null;

				if (operation != null) {
					lastestVisibleContainer = mViewCacheMap.get(operation.getAdspaceName());
				}

				// Only the last queued entry is compared, so a repeated request for the same
				// adspace is rejected only when it is also the newest one in the queue.
				if (isExecuteFromPending == false) {

					int pendingDataCount = mArrVisible.size();
					if (pendingDataCount > 0) {
						int index = pendingDataCount - 1;

						PendingShowOperation pendingOperation = mArrVisible.get(index);
						if (pendingOperation != null) {
							String name = pendingOperation.getAdspaceName();
							// already requested
							if (name.equals(adspaceName)) { return 28673; }
						}
					}

					addPendingShowOperation(new PendingShowOperation(parent, animation, adspaceName, lifeTime));
				}

				// another promotion is showing; the new one waits in the pending queue
				if (lastestVisibleContainer != null && (Integer) lastestVisibleContainer.getTag() == VIEW_IS_SHOWING
						&& isExecuteFromPending == false && mArrVisible.size() >= 2) {
					return 28674;
				}

				return setVisible(adspaceName, true, animation, parent, lifeTime, isExecuteFromPending);
			} else {

				// A hide dequeues the request. Only the head, index 0, is on screen and needs the
				// hide animation; a later entry is just dropped before it was ever shown.
				int index = removePendingShowOperation(adspaceName);

				if (index == -1) {
					return 28673;
				}

				if (index == 0) { // is top?

					setVisible(adspaceName, false, animation, parent, lifeTime, isExecuteFromPending);
				}
			}
			return 0;
		}
	}
}
