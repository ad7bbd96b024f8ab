/*
 * Runs one speech-recognition session on screen and shows its progress, partial text, final result
 * or a list of candidate phrases. A subclass fills the string map and view-id map through
 * putString and putViewId in onResourcesWillInitialize, which onCreate calls before inflating the
 * layout; setupView then wires the views and the canvas renderer, and initialize builds the
 * recognizer client with this activity's listener. onResume starts recording and onPause cancels
 * it. Recognizer callbacks post UI changes to the UI thread, feed averaged audio levels to the
 * renderer's bounce animation, and end in onRecognitionSuccess or onRecognitionFailed, which
 * subclasses override.
 */
package com.kakao.sdk.newtoneapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.sdk.newtoneapi.impl.util.DeviceUtils;
import com.kakao.sdk.newtoneapi.impl.util.PermissionUtils;
import com.kakao.sdk.newtoneapi.impl.view.SpecialSearchRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizerActivity extends Activity {

	private static final String TAG = "SpeechRecognizerAct";
	/**
	 * Matched by substring against Build.VERSION.RELEASE in
	 * isCanvasSurfaceViewExceptionVersionList; on a matching release setupView locks the requested
	 * orientation to the current one.
	 */
	private static final String[] canvasSurfaceViewExceptionVersionList = { "4.3" };

	/** Boolean */
	public static final String EXTRA_KEY_HOME_BUTTON = "home_button";
	/**
	 * Read in initialize with a default of true; when false, onResults skips the suggestion list
	 * and treats every non-empty result as final.
	 */
	public static final String EXTRA_KEY_SHOW_SUGGEST_LIST = "show_suggest_list";

	public static final String EXTRA_KEY_APP_KEY = "app_key";
	public static final String EXTRA_KEY_API_KEY = "api_key";
	/**
	 * Optional guide text; when present and non-empty it replaces the PLEASE_SPEAK string in
	 * getSpeechGuideString.
	 */
	public static final String EXTRA_KEY_SPEECH_GUIDE = "speech_guide";
	/**
	 * Passed with EXTRA_KEY_SERVICE_TYPE to the client builder; an absent extra reaches the
	 * builder as null.
	 */
	public static final String EXTRA_KEY_USER_DICTIONARY = "user_dictionary";
	public static final String EXTRA_KEY_SERVICE_TYPE = "service_type";

	/** STARTING state */
	public static final int STARTING_SUCCESS = 0;
	/**
	 * Return codes of startRecording; onError also compares a recognizer error code against
	 * STARTING_ALREADY_STARTED to choose its message.
	 */
	public static final int STARTING_NETWORK_DISCONNECTED = 1;
	public static final int STARTING_ALREADY_STARTED = 2;
	public static final int STARTING_UNINITIALIZED = 3;

	/**
	 * Built in initialize at the end of onCreate, so it stays null if onCreate finishes early;
	 * startRecording then returns STARTING_UNINITIALIZED.
	 */
	private SpeechRecognizerClient recognizer;
	/**
	 * Holds up to three audio levels at or above 0.2 until onAudioLevel averages them;
	 * cancelRecording empties it.
	 */
	private List<Float> mVolumes = new ArrayList<Float>();
	/**
	 * Both maps are filled by the subclass; a missing string reads as null and a missing view id
	 * reads as 0 through getViewId.
	 */
	private Map<RES_STRINGS, String> stringsMap = new HashMap<RES_STRINGS, String>();
	private Map<RES_VIEWID, Integer> idsMap = new HashMap<RES_VIEWID, Integer>();
	private boolean showSuggestResultsListView = true;

	private SpecialSearchRenderer mSpecialSearchRenderer;
	private SpeechRecognizerSurfaceView mCanvasSurfaceView;
	private View mRetryButton;
	private View mVoiceButton;
	private ProgressBar mProgressBar;
	private TextView mMessageView;
	private TextView mIntermediateMessageView;
	private TextView mTipView;
	private LinearLayout mSuggestLandScapeLayout;
	private ListView mSuggestListViewPortrait;
	/**
	 * One adapter feeds both the portrait and the landscape list, so switching orientation keeps
	 * the same suggestions.
	 */
	private SuggestListAdapter mSuggestListAdapter;

	/**
	 * For example, a release string of "4.3.1" contains "4.3" and returns true.
	 */
	private static boolean isCanvasSurfaceViewExceptionVersionList() {
		for (String version : canvasSurfaceViewExceptionVersionList) {
			if (Build.VERSION.RELEASE.contains(version)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keys for every layout and view id the activity looks up; each must map to a real resource id
	 * before onCreate calls setContentView.
	 */
	protected enum RES_VIEWID {
		VIEW_VOICE_RECO_ACTIVITY,
		VIEW_SUGGEST_LIST_ITEM,

		BUTTON_KAKAO,
		BUTTON_TOP_CLOSE,
		BUTTON_RETRY,
		BUTTON_VOICE_START,

		LAYOUT_MAIN,
		LAYOUT_SUGGEST_LANDSCAPE,
		LAYOUT_TOP,
		LISTVIEW_SUGGEST_PORTRAIT,
		LISTVIEW_SUGGEST_LANDSCAPE,
		PROGRESSBAR_ANALYSIS,

		TEXTVIEW_MESSAGE,
		TEXTVIEW_SUGGEST,
		TEXTVIEW_TIP,
		TEXTVIEW_INTERMEDIATE_MESSAGE,

		CANVAS_SURFACE_VIEW
	}

	protected enum RES_STRINGS {
		PLEASE_SPEAK,
		THIS_DEVICE_MAY_BE_NOT_SUPPORTED,
		SELECT_THAT_YOU_SPEAK_FROM_SUGGEST,
		RETRY_SPEAKING_WITH_TOUCH_BUTTON,
		PLEASE_SPEAK_NATURAL,
		TOUCH_BUTTON_TO_USE_RESULT_INSTANTLY,
		SORRY_RECOGNITION_FAILED,
		RETRY_AFTER_A_WHILE,
		NETWORK_IS_UNSTABLE
	}

	/**
	 * Both getters return the live map this activity reads from, so changes through them take
	 * effect on later lookups.
	 */
	protected final Map<RES_STRINGS, String> getStringsMap() {
		return stringsMap;
	}

	protected final Map<RES_VIEWID, Integer> getIdsMap() {
		return idsMap;
	}

	protected final void putString(RES_STRINGS stringOrder, String value) {
		stringsMap.put(stringOrder, value);
	}

	protected final void putViewId(RES_VIEWID viewOrder, int id) {
		idsMap.put(viewOrder, id);
	}

	/**
	 * Uses 0 for an unmapped key, which isValidResourceMappings reports as missing.
	 */
	private int getViewId(RES_VIEWID viewOrder) {
		final Integer id = idsMap.get(viewOrder);
		return (id == null) ? 0 : id;
	}

	/**
	 * Checks every constant of both enums and logs each gap instead of stopping at the first one,
	 * so one call lists all missing mappings.
	 */
	protected final boolean isValidResourceMappings() {
		boolean valid = true;
		for (RES_STRINGS stringOrder : RES_STRINGS.values()) {
			final String value = stringsMap.get(stringOrder);
			if (TextUtils.isEmpty(value)) {
				Log.w(TAG, stringOrder.name() + " string resource is empty.");
				valid = false;
			}
		}
		for (RES_VIEWID viewOrder : RES_VIEWID.values()) {
			if (0 == getViewId(viewOrder)) {
				Log.w(TAG, viewOrder.name() + " view id doesn't exist.");
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Called first in onCreate, before setContentView reads the view-id map; this is where a
	 * subclass registers its strings and ids.
	 */
	protected void onResourcesWillInitialize() {

	}

	/**
	 * Makes sure the shared library is initialized, then builds a client from the user-dictionary
	 * and service-type extras and attaches the listener that drives all UI updates.
	 */
	private void initialize(Intent intent) {
		if (!SpeechRecognizerManager.getInstance().isInitialized()) {
			SpeechRecognizerManager.getInstance().initializeLibrary(this);
		}

		final SpeechRecognizerClient.Builder builder = new SpeechRecognizerClient.Builder();
		builder.setUserDictionary(intent.getStringExtra(EXTRA_KEY_USER_DICTIONARY)).setServiceType(
				intent.getStringExtra(EXTRA_KEY_SERVICE_TYPE));
		recognizer = builder.build();
		recognizer.setSpeechRecognizeListener(callback);

		this.showSuggestResultsListView = intent.getBooleanExtra(EXTRA_KEY_SHOW_SUGGEST_LIST, true);

		Log.d(TAG, "initialized.");
	}

	private void processRecognitionFailure() {
		updateUIOnFail(stringsMap.get(RES_STRINGS.SORRY_RECOGNITION_FAILED),
				stringsMap.get(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON));
	}

	/**
	 * Shows the first result in black in the intermediate view, then calls onRecognitionSuccess
	 * with isMarkedResult true after 100 ms; onResults guarantees the list is non-empty.
	 */
	private void processRecognitionSuccess(final List<String> data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}

				SpannableString answer = new SpannableString(data.get(0));
				answer.setSpan(new ForegroundColorSpan(Color.BLACK), 0, answer.length(), 0);
				mIntermediateMessageView.setText(answer);
				mMessageView.setVisibility(View.GONE);
				mIntermediateMessageView.setVisibility(View.VISIBLE);
				mRetryButton.setVisibility(View.GONE);

				// Created inside the UI-thread runnable, so the delayed call also runs on the UI
				// thread; the activity is checked again because it may finish during the delay.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						onRecognitionSuccess(data, true);
					}
				}, 100);
			}
		});
	}

	/**
	 * Switches to suggestion mode: hides the progress bar, shows retry, and fills whichever list
	 * suits the device and orientation.
	 */
	private void processRecognitionSuggest(final List<String> data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}

				mProgressBar.setVisibility(View.GONE);
				mRetryButton.setVisibility(View.VISIBLE);
				mIntermediateMessageView.setVisibility(View.GONE);
				mTipView.setText(stringsMap.get(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON));

				mMessageView.setVisibility(View.VISIBLE);
				mMessageView.setText(stringsMap.get(RES_STRINGS.SELECT_THAT_YOU_SPEAK_FROM_SUGGEST));

				// Tablets always use the landscape panel with centered text; phones pick by
				// orientation, and any orientation value other than landscape or portrait leaves
				// both lists hidden.
				if (DeviceUtils.isTablet(getApplicationContext())) {
					/** tablet */
					mSuggestListAdapter.setTextGravity(Gravity.CENTER);
					mSuggestLandScapeLayout.setVisibility(View.VISIBLE);
				} else {
					final int orientation = getResources().getConfiguration().orientation;
					switch (orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						mSuggestListAdapter.setTextGravity(Gravity.CENTER);
						mSuggestLandScapeLayout.setVisibility(View.VISIBLE);
						break;
					case Configuration.ORIENTATION_PORTRAIT:
						mSuggestListAdapter.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						mSuggestListViewPortrait.setVisibility(View.VISIBLE);
						break;
					}
				}

				// Adds at most five candidates: seven results add the first five, three results
				// add all three. The adapter is not cleared here; updateUIOnStart and
				// updateUIOnFail clear it.
				for (String recognizedResult : data.subList(0, data.size() < 5 ? data.size() : 5)) {
					mSuggestListAdapter.add(recognizedResult);
				}
			}

		});
	}

	/**
	 * A non-empty EXTRA_KEY_SPEECH_GUIDE wins; otherwise the PLEASE_SPEAK mapping is used, which
	 * may be null if it was never registered.
	 */
	private String getSpeechGuideString() {
		final String defaultGuide = stringsMap.get(RES_STRINGS.PLEASE_SPEAK);
		final String speechGuideIntent = getIntent().getStringExtra(EXTRA_KEY_SPEECH_GUIDE);
		if (!TextUtils.isEmpty(speechGuideIntent)) {
			return speechGuideIntent;
		}
		return defaultGuide;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		onResourcesWillInitialize();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Needs VIEW_VOICE_RECO_ACTIVITY mapped by onResourcesWillInitialize just above.
		setContentView(getViewId(RES_VIEWID.VIEW_VOICE_RECO_ACTIVITY));

		// Finishing here or on an unsupported device returns before initialize, so recognizer
		// stays null for the rest of the activity's life.
		if (!setupView()) {
			Log.e(TAG, "CANVAS_SURFACE_VIEW is not SpeechRecognizerSurfaceView");
			finish();
			return;
		}

		if (!DeviceUtils.isSupportedDevice()) {
			String unsupportedMessage = stringsMap.get(RES_STRINGS.THIS_DEVICE_MAY_BE_NOT_SUPPORTED);
			if (!TextUtils.isEmpty(unsupportedMessage)) {
				Toast.makeText(this, unsupportedMessage, Toast.LENGTH_LONG).show();
			}
			this.finish();
			return;
		}

		mMessageView.setText(getSpeechGuideString());

		initialize(getIntent());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Adjusts sizes for the new orientation before the superclass handles the change.
		resizeLayout(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Tablets get fixed sizes: at density 2.0 the top area becomes 275 dp = 550 px and the
	 * landscape panel 312.5 dp = 625 px. Phones in landscape give the top area all remaining space
	 * by weight; in portrait its height is widthPixels * 550 / 720, so a 1080 px wide screen gives
	 * 825 px.
	 */
	private void resizeLayout(final int orientation) {
		final FrameLayout mainLayout = findViewById(getViewId(RES_VIEWID.LAYOUT_MAIN));
		final FrameLayout.LayoutParams mainParam = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		final LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams) ((FrameLayout) findViewById(getViewId(RES_VIEWID.LAYOUT_TOP)))
				.getLayoutParams();
		final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		/** tablet */
		if (DeviceUtils.isTablet(this)) {
			final FrameLayout.LayoutParams landscapeParams = (FrameLayout.LayoutParams) mSuggestLandScapeLayout
					.getLayoutParams();
			mainParam.gravity = Gravity.BOTTOM;
			topParam.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 275, displaymetrics));
			landscapeParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 312.5f,
					displaymetrics);
			mSuggestListAdapter.setTextGravity(Gravity.CENTER);
		} else {
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				topParam.height = 0;
				topParam.weight = 1.0f;
				mainParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mSuggestListAdapter.setTextGravity(Gravity.CENTER);
				// The landscape panel takes the portrait list's current visibility, so a
				// suggestion list that is open stays open after rotating to landscape.
				mSuggestLandScapeLayout.setVisibility(mSuggestListViewPortrait.getVisibility());
				mSuggestLandScapeLayout.invalidate();
				mSuggestListViewPortrait.setVisibility(View.GONE);
				mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				topParam.height = displaymetrics.widthPixels * 550 / 720;
				mainParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				// Moves an open suggestion list from the landscape panel to the portrait list and
				// restores the matching prompt text.
				if (mSuggestLandScapeLayout.getVisibility() == View.VISIBLE) {
					mSuggestListAdapter.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					mSuggestListViewPortrait.setVisibility(View.VISIBLE);
					mSuggestListViewPortrait.invalidate();
					mMessageView.setText(stringsMap.get(RES_STRINGS.SELECT_THAT_YOU_SPEAK_FROM_SUGGEST));
					mSuggestLandScapeLayout.setVisibility(View.GONE);
				}
				// Screens below 320 dpi get smaller message and tip text at 10.5 dp.
				if (displaymetrics.densityDpi < 320) {
					mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.5f);
					mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.5f);
				} else {
					mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}
				break;
			}
		}

	}

	private void clearBitmapList() {
		mSpecialSearchRenderer.clearRandomBitmaps();
	}

	/**
	 * Each id must name a bitmap drawable, or the cast throws ClassCastException. setupView must
	 * have run first, because the renderer is created there.
	 */
	protected final void setRendererRandomBitmapIds(int[] bitmapIds) {
		final ArrayList<Bitmap> curBitmapList = new ArrayList<Bitmap>();
		final Resources res = getResources();
		for (int bitmapId : bitmapIds) {
			final BitmapDrawable bitmapDrawable = (BitmapDrawable) res.getDrawable(bitmapId);
			if (bitmapDrawable != null) {
				curBitmapList.add(bitmapDrawable.getBitmap());
			}
		}
		setRendererRandomBitmaps(curBitmapList);
	}

	protected final void setRendererRandomBitmaps(List<Bitmap> bitmaps) {
		mSpecialSearchRenderer.setRandomBitmaps(bitmaps);
	}

	/**
	 * Returns false only when the canvas view is missing or of the wrong type. Buttons are
	 * null-checked here, but the UI update methods later use mVoiceButton, mRetryButton,
	 * mProgressBar, the text views and both suggestion containers without checks, so the layout
	 * must contain them.
	 */
	private boolean setupView() {
		View view = findViewById(getViewId(RES_VIEWID.CANVAS_SURFACE_VIEW));
		if (!(view instanceof SpeechRecognizerSurfaceView)) {
			return false;
		}

		mCanvasSurfaceView = (SpeechRecognizerSurfaceView) view;
		mCanvasSurfaceView.setFormat(PixelFormat.RGBA_8888);
		mSpecialSearchRenderer = new SpecialSearchRenderer(this);
		mCanvasSurfaceView.setRenderer(mSpecialSearchRenderer);

		// One listener serves every button and ignores disabled or not-visible views. Retry
		// cancels and then restarts recording before calling its hook, close calls its hook and
		// then finishes, and voice-start stops recording for a result before calling
		// onClickStartButton.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!view.isEnabled()) {
					return;
				}
				if (view.getVisibility() != View.VISIBLE) {
					return;
				}

				final int id = view.getId();
				if (id == getViewId(RES_VIEWID.BUTTON_KAKAO)) {
					onClickKakaoButton(view);
				} else if (id == getViewId(RES_VIEWID.BUTTON_RETRY)) {
					cancelRecording();
					startRecording();
					onClickRetryButton(view);
				} else if (id == getViewId(RES_VIEWID.BUTTON_TOP_CLOSE)) {
					onClickCloseButton(view);
					finish();
				} else if (id == getViewId(RES_VIEWID.BUTTON_VOICE_START)) {
					stopRecordingForResult();
					onClickStartButton(view);
				}
			}
		};

		final View kakaoButton = findViewById(getViewId(RES_VIEWID.BUTTON_KAKAO));
		if (kakaoButton != null) {
			// The home button is shown and wired by default; the extra set to false hides it
			// instead.
			if (getIntent().getBooleanExtra(EXTRA_KEY_HOME_BUTTON, true)) {
				kakaoButton.setOnClickListener(onClickListener);
			} else {
				kakaoButton.setVisibility(View.GONE);
			}
		}

		mRetryButton = findViewById(getViewId(RES_VIEWID.BUTTON_RETRY));
		if (mRetryButton != null) {
			mRetryButton.setOnClickListener(onClickListener);
		}

		mVoiceButton = findViewById(getViewId(RES_VIEWID.BUTTON_VOICE_START));
		if (mVoiceButton != null) {
			mVoiceButton.setOnClickListener(onClickListener);
		}

		final View topCloseButton = findViewById(getViewId(RES_VIEWID.BUTTON_TOP_CLOSE));
		if (topCloseButton != null) {
			topCloseButton.setOnClickListener(onClickListener);
		}

		mProgressBar = findViewById(getViewId(RES_VIEWID.PROGRESSBAR_ANALYSIS));
		mMessageView = findViewById(getViewId(RES_VIEWID.TEXTVIEW_MESSAGE));
		mIntermediateMessageView = findViewById(getViewId(RES_VIEWID.TEXTVIEW_INTERMEDIATE_MESSAGE));
		mTipView = findViewById(getViewId(RES_VIEWID.TEXTVIEW_TIP));

		mSuggestLandScapeLayout = findViewById(getViewId(RES_VIEWID.LAYOUT_SUGGEST_LANDSCAPE));
		mSuggestListViewPortrait = findViewById(getViewId(RES_VIEWID.LISTVIEW_SUGGEST_PORTRAIT));
		final ListView suggestListViewLandscape = findViewById(getViewId(RES_VIEWID.LISTVIEW_SUGGEST_LANDSCAPE));

		mSuggestListAdapter = new SuggestListAdapter(this);

		if (mSuggestListViewPortrait != null) {
			mSuggestListViewPortrait.setAdapter(mSuggestListAdapter);
		}
		if (suggestListViewLandscape != null) {
			suggestListViewLandscape.setAdapter(mSuggestListAdapter);
		}
		// Registered before resizeLayout so the first layout pass after resizing already positions
		// the animation.
		checkAnimationStartPosition();
		int orientation = getResources().getConfiguration().orientation;
		resizeLayout(orientation);
		// On a matching release only landscape or portrait is locked; any other orientation value
		// leaves the request unchanged.
		if (isCanvasSurfaceViewExceptionVersionList()) {
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
		}
		return true;
	}

	/**
	 * By default the start button starts a new recording, and this runs after the click handler
	 * has stopped the current one.
	 */
	protected void onClickStartButton(View view) {
		startRecording();
	}

	protected void onClickKakaoButton(View view) {
	}

	protected void onClickRetryButton(View view) {
	}

	protected void onClickCloseButton(View view) {
	}

	protected void onClickTopRetryButton(View view) {
	}

	/**
	 * Acts only when the voice and retry buttons share a parent. On every layout with a non-zero
	 * size it sets the animation origin to the horizontal middle and to the button frame's
	 * vertical center as a fraction of canvas height: frame top 900, canvas top 100, frame height
	 * 200 and canvas height 1000 give (800 + 100) / 1000 = 0.9.
	 */
	private void checkAnimationStartPosition() {
		if (mVoiceButton != null && mRetryButton != null) {
			final ViewParent parent = mVoiceButton.getParent();
			final ViewParent retryParent = mRetryButton.getParent();
			if (parent != null && parent.equals(retryParent)) {
				final ViewGroup frameButton = (ViewGroup) parent;
				if (frameButton.getViewTreeObserver() == null) {
					return;
				}
				frameButton.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						if (frameButton.getWidth() == 0 || frameButton.getHeight() == 0) {
							return;
						}

						final Rect canvasSurfaceViewGlobalRect = new Rect();
						final Rect buttonGlobalRect = new Rect();
						mCanvasSurfaceView.getGlobalVisibleRect(canvasSurfaceViewGlobalRect);
						frameButton.getGlobalVisibleRect(buttonGlobalRect);
						final float y = (buttonGlobalRect.top - canvasSurfaceViewGlobalRect.top + frameButton
								.getHeight() / 2)
								/ (float) mCanvasSurfaceView.getHeight();
						mSpecialSearchRenderer.setStartPositionRatio(0.5f, y);
						mCanvasSurfaceView.invalidate();
					}
				});
			}
		}
	}

	/**
	 * Shows the voice button disabled; onBeginningOfSpeech enables it once speech is heard. Old
	 * suggestions and lists are cleared for the new attempt.
	 */
	private void updateUIOnStart() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}

				mVoiceButton.setEnabled(false);
				mVoiceButton.setSelected(false);
				mVoiceButton.setVisibility(View.VISIBLE);
				mRetryButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mMessageView.setVisibility(View.VISIBLE);
				mMessageView.setText(getSpeechGuideString());
				mIntermediateMessageView.setVisibility(View.GONE);
				mTipView.setText(stringsMap.get(RES_STRINGS.PLEASE_SPEAK_NATURAL));
				mSuggestListAdapter.clear();
				mSuggestListViewPortrait.setVisibility(View.GONE);
				mSuggestLandScapeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Swaps the voice button for retry and clears suggestions; startRecording, onError and
	 * processRecognitionFailure all use it.
	 */
	private void updateUIOnFail(final String messageStr, final String tipStr) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}

				mVoiceButton.setVisibility(View.GONE);
				mRetryButton.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mMessageView.setVisibility(View.VISIBLE);
				mMessageView.setText(messageStr);
				mIntermediateMessageView.setVisibility(View.GONE);
				mTipView.setText(tipStr);
				mSuggestListAdapter.clear();
				mSuggestListViewPortrait.setVisibility(View.GONE);
				mSuggestLandScapeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Requires the recognizer built in initialize; on a null recognizer this throws
	 * NullPointerException.
	 */
	protected final void stopRecordingForResult() {
		recognizer.stopRecording();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCanvasSurfaceView.onPause();
		// Recording never continues while the activity is in the background; onResume starts a
		// fresh one.
		cancelRecording();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCanvasSurfaceView.onResume();
		// Starts a new recording on every resume and ignores the return code; without audio
		// permission the activity closes.
		if (PermissionUtils.checkAudioRecordPermission(this)) {
			startRecording();
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if (SpeechRecognizerManager.getInstance().isInitialized()) {
			SpeechRecognizerManager.getInstance().finalizeLibrary();
		}
		if (recognizer != null) {
			// Detaching the listener stops late callbacks from touching views of the destroyed
			// activity.
			recognizer.setSpeechRecognizeListener(null);
		}
		// With no canvas view onCreate ended before the renderer was made.
		if (mSpecialSearchRenderer != null) {
			clearBitmapList();
		}
		super.onDestroy();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening search over this screen.
		return false;
	}

	/**
	 * Mutes the music stream while listening, using ADJUST_MUTE from API 23 and setStreamMute
	 * before that; onFinishRecording reverses it.
	 */
	protected void onStartRecording() {

		AudioManager audioManager = (AudioManager) this.getApplication().getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		} else {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}
	}

	/**
	 * The network check runs only when ACCESS_NETWORK_STATE is granted; without it the check is
	 * skipped. The code order gives disconnected 1, no recognizer 3, start refused 2 and started
	 * 0, and the UI changes and muting happen only after a successful start.
	 */
	protected final int startRecording() {

		if (PermissionUtils.checkMandatoryPermission(this, "android.permission.ACCESS_NETWORK_STATE")) {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean isNetworkAvailable = false;
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()
						&& networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					isNetworkAvailable = true;
				}
			}

			if (!isNetworkAvailable) {
				updateUIOnFail(stringsMap.get(RES_STRINGS.NETWORK_IS_UNSTABLE),
						stringsMap.get(RES_STRINGS.RETRY_AFTER_A_WHILE));
				return STARTING_NETWORK_DISCONNECTED;
			}
		}
		if (recognizer == null) {
			return STARTING_UNINITIALIZED;
		}
		final boolean started = recognizer.startRecording(true);

		if (!started) {
			return STARTING_ALREADY_STARTED;
		}

		updateUIOnStart();

		onStartRecording();

		return STARTING_SUCCESS;
	}

	/**
	 * Unmutes the music stream; it runs from every cancelRecording, even when no recording had
	 * muted it.
	 */
	protected void onFinishRecording() {
		AudioManager audioManager = (AudioManager) this.getApplication().getSystemService(Context.AUDIO_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
		} else {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	/**
	 * Clears the level buffer at once on the calling thread, then on the UI thread stops the
	 * bounce, cancels the recognizer if one exists, and unmutes.
	 */
	protected final void cancelRecording() {
		mVolumes.clear();
		runOnUiThread(new Runnable() {
			public void run() {
				mSpecialSearchRenderer.setBounce(0);
				if (recognizer != null) {
					recognizer.cancelRecording();
				}
				onFinishRecording();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always cancels recording first; if a suggestion list is open, the first press only
		// closes it and restores the guide, and a second press leaves.
		cancelRecording();
		if (mSuggestListViewPortrait.getVisibility() == View.VISIBLE
				|| mSuggestLandScapeLayout.getVisibility() == View.VISIBLE) {
			mSuggestListViewPortrait.setVisibility(View.GONE);
			mSuggestLandScapeLayout.setVisibility(View.GONE);
			mMessageView.setText(getSpeechGuideString());
		} else {
			super.onBackPressed();
		}
	}

	private SpeechRecognizeListener callback = new SpeechRecognizeListener() {

		@Override
		public void onReady() {
		}

		// Enabling the voice button here lets the user tap it to stop recording and take the
		// result at once.
		@Override
		public void onBeginningOfSpeech() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isFinishing()) {
						return;
					}
					mVoiceButton.setEnabled(true);
					mVoiceButton.setSelected(true);
					mTipView.setText(stringsMap.get(RES_STRINGS.TOUCH_BUTTON_TO_USE_RESULT_INSTANTLY));
				}
			});
		}

		@Override
		public void onEndOfSpeech() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isFinishing()) {
						return;
					}
					mVoiceButton.setVisibility(View.INVISIBLE);
					mVoiceButton.setSelected(false);
					mRetryButton.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onError(final int errorCode, final String errorMessage) {
			cancelRecording();
			updateUIOnFail(stringsMap.get(RES_STRINGS.SORRY_RECOGNITION_FAILED),
					stringsMap.get(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON));
			if (isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					onRecognitionFailed(errorCode, errorMessage);
					if (errorCode != STARTING_ALREADY_STARTED) {
						mMessageView.setText(stringsMap.get(RES_STRINGS.SORRY_RECOGNITION_FAILED));
					} else {
						mMessageView.setText(stringsMap.get(RES_STRINGS.NETWORK_IS_UNSTABLE));
						mTipView.setText(stringsMap.get(RES_STRINGS.RETRY_AFTER_A_WHILE));
					}
				}
			});
		}

		@Override
		public void onPartialResult(final String intermediateResultText) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					final String ellipsizedText = TextUtils.ellipsize(intermediateResultText,
							mMessageView.getPaint(), mMessageView.getWidth() * 2, TruncateAt.START).toString();
					mMessageView.setVisibility(View.GONE);
					mIntermediateMessageView.setVisibility(View.VISIBLE);
					mIntermediateMessageView.setText(ellipsizedText);
				}
			});
		}

		@Override
		public void onResults(Bundle bundle) {
			cancelRecording();
			ArrayList<String> results = bundle
					.getStringArrayList("recognition_results");

			if (results == null || results.isEmpty()) {
				processRecognitionFailure();
				return;
			}

			boolean isMarkedResult = bundle.getBoolean(
					"is_marked_result", false);
			// A marked result or a disabled suggestion list goes straight to success; otherwise
			// the user chooses from the candidates.
			if (isMarkedResult || !showSuggestResultsListView) {
				processRecognitionSuccess(results);
			} else {
				processRecognitionSuggest(results);
			}
		}

		@Override
		public void onAudioLevel(float audioLevel) {
			if (audioLevel < 0.2) {
				return;
			}
			if (mVolumes.size() < 3) {
				mVolumes.add(audioLevel);
				return;
			}

			float sum = 0;
			for (float volume : mVolumes) {
				sum += volume;
			}
			float avg = sum / mVolumes.size();
			mVolumes.clear();
			if (avg > .8f) {
				avg = .8f;
			}
			mSpecialSearchRenderer.addIncrementalRandomFlyingImage(false);
			mSpecialSearchRenderer.setBounce(avg / .8f);
		}

		@Override
		public void onFinished() {
		}
	};

	/**
	 * Hook for subclasses, run on the UI thread after the failure UI is shown.
	 */
	protected void onRecognitionFailed(int errorCode, String errorMessage) {
	}

	/**
	 * Hook for subclasses; isMarkedResult is true for direct results and false when the user
	 * picked from the suggestion list.
	 */
	protected void onRecognitionSuccess(List<String> results, boolean isMarkedResult) {
	}

	/**
	 * Uses resource 0 because getView inflates VIEW_SUGGEST_LIST_ITEM itself, and it acts as the
	 * click listener for every row's text view.
	 */
	private class SuggestListAdapter extends ArrayAdapter<String> implements OnClickListener {
		private final LayoutInflater mLayoutInflater;
		private int mTextGravity;

		public SuggestListAdapter(Context context) {
			super(context, 0);
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Only affects rows bound after the call, because nothing here asks the list to redraw.
		 */
		public void setTextGravity(int gravity) {
			mTextGravity = gravity;
		}

		/**
		 * Reuses convertView when given and sets gravity, text and listener on every bind, so
		 * recycled rows never keep stale values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = mLayoutInflater.inflate(getViewId(RES_VIEWID.VIEW_SUGGEST_LIST_ITEM), parent,
						false);
			}

			final TextView item = view.findViewById(getViewId(RES_VIEWID.TEXTVIEW_SUGGEST));
			item.setGravity(mTextGravity);
			item.setText(getItem(position));
			item.setOnClickListener(this);

			return view;
		}

		/**
		 * Puts the tapped word first and keeps the others in adapter order: [a, b, c] with c
		 * tapped becomes [c, a, b]. Equal duplicates are each moved to the front, so [a, b, a]
		 * with a tapped becomes [a, a, b].
		 */
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			if (viewId == getViewId(RES_VIEWID.TEXTVIEW_SUGGEST)) {
				TextView target = (TextView) view;
				int count = getCount();
				ArrayList<String> reorderedList = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String word = getItem(i);
					if (word.equals(target.getText())) {
						// the selected word goes first
						reorderedList.add(0, word);
						continue;
					}
					reorderedList.add(word);
				}
				onRecognitionSuccess(reorderedList, false);
			}
		}

	}
}
