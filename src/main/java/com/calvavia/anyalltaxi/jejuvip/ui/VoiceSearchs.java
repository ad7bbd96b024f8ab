/*
 * Configures the speech recognition screen it extends and hands the first recognized phrase back
 * to the caller. onResourcesWillInitialize maps each view role and message the base screen needs
 * to this app's layouts, ids and strings. onCreate adds the dot image for the animation only when
 * the base screen is not already finishing. onRecognitionSuccess ends the screen at once with the
 * phrase.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import android.content.Intent;
import android.os.Bundle;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.kakao.sdk.newtoneapi.SpeechRecognizerActivity;

import java.util.List;

/**
 * Voice destination search, opened from Mains. The words the customer says (or picks from the
 * suggestions) come back as the "query" extra with RESULT_OK; the close button leaves without one.
 */
public class VoiceSearchs extends SpeechRecognizerActivity {

	@Override
	protected void onResourcesWillInitialize() {
		// Each id below must exist in one of these two layouts, since the base screen finds its
		// views through this map.
		putViewId(RES_VIEWID.VIEW_VOICE_RECO_ACTIVITY, R.layout.voice_search);
		putViewId(RES_VIEWID.VIEW_SUGGEST_LIST_ITEM, R.layout.voice_suggest_item);
		putViewId(RES_VIEWID.BUTTON_KAKAO, R.id.vsT01);
		putViewId(RES_VIEWID.BUTTON_TOP_CLOSE, R.id.vsT02);
		putViewId(RES_VIEWID.BUTTON_RETRY, R.id.vsT06);
		putViewId(RES_VIEWID.BUTTON_VOICE_START, R.id.vsT05);
		putViewId(RES_VIEWID.LAYOUT_MAIN, R.id.vsL01);
		putViewId(RES_VIEWID.LAYOUT_SUGGEST_LANDSCAPE, R.id.vsL03);
		putViewId(RES_VIEWID.LAYOUT_TOP, R.id.vsL02);
		putViewId(RES_VIEWID.LISTVIEW_SUGGEST_PORTRAIT, R.id.vsLV01);
		putViewId(RES_VIEWID.LISTVIEW_SUGGEST_LANDSCAPE, R.id.vsLV02);
		putViewId(RES_VIEWID.PROGRESSBAR_ANALYSIS, R.id.vsPB01);
		putViewId(RES_VIEWID.TEXTVIEW_MESSAGE, R.id.vsT03);
		putViewId(RES_VIEWID.TEXTVIEW_SUGGEST, R.id.vsiT01);
		putViewId(RES_VIEWID.TEXTVIEW_TIP, R.id.vsT07);
		putViewId(RES_VIEWID.TEXTVIEW_INTERMEDIATE_MESSAGE, R.id.vsT04);
		putViewId(RES_VIEWID.CANVAS_SURFACE_VIEW, R.id.vsSV01);

		putString(RES_STRINGS.PLEASE_SPEAK, getString(R.string.voice_please_speak));
		putString(RES_STRINGS.THIS_DEVICE_MAY_BE_NOT_SUPPORTED, getString(R.string.voice_not_supported));
		putString(RES_STRINGS.SELECT_THAT_YOU_SPEAK_FROM_SUGGEST, getString(R.string.voice_select_suggest));
		putString(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON, getString(R.string.voice_retry_with_button));
		putString(RES_STRINGS.PLEASE_SPEAK_NATURAL, getString(R.string.voice_speak_natural));
		putString(RES_STRINGS.TOUCH_BUTTON_TO_USE_RESULT_INSTANTLY, getString(R.string.voice_touch_to_use));
		putString(RES_STRINGS.SORRY_RECOGNITION_FAILED, getString(R.string.voice_failed));
		putString(RES_STRINGS.RETRY_AFTER_A_WHILE, getString(R.string.voice_retry_later));
		putString(RES_STRINGS.NETWORK_IS_UNSTABLE, getString(R.string.voice_network_unstable));
	}

	/**
	 * Dots fly out of the button while the customer speaks.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The base onCreate may already have chosen to finish, and then no more setup is done.
		if (isFinishing()) {
			return;
		}
		setRendererRandomBitmapIds(new int[] {R.drawable.voice_dot});
	}

	@Override
	protected void onRecognitionSuccess(List<String> list, boolean marked) {
		// The first candidate is used whether or not it was marked; Mains then runs it as a
		// destination search.
		setResult(RESULT_OK, new Intent().putExtra("query", list.get(0)));
		finish();
	}
}
