/*
 * Drives the voice search screen with a speech engine fed from a PCM file, with the words it
 * should hear set in the speech.words property. The tests check four cases: one result finishes
 * the screen with it as the query; several results are listed and the tapped one becomes the query
 * and moves to the front; silence shows the failure message; and audio levels drive the bounce
 * width. say prepares the words, the microphone file and the permission before the activity is set
 * up. waitFor then advances real time and the main looper together until the expected state
 * appears.
 */
package com.calvavia.anyalltaxi.jejuvip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvavia.anyalltaxi.jejuvip.R;
import com.kakao.sdk.newtoneapi.SpeechRecognizeListener;
import com.priveno.speech.SpeechTest;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.SpeechEngine;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<? extends VoiceSearchs> controller;

	/** Keeps the list the screen reports, as the user ordered it. */
	public static class Picked extends VoiceSearchs {
		List<String> list;

		@Override
		protected void onRecognitionSuccess(List<String> list, boolean marked) {
			// The list is stored before the base method acts on it, so the test can read the order
			// that was reported when the tap happened.
			this.list = list;
			super.onRecognitionSuccess(list, marked);
		}
	}

	/**
	 * The words, the tone file and the RECORD_AUDIO permission are all put in place before the
	 * activity is set up, since the tests start nothing else before waiting. A length of 0 seconds
	 * writes silence only.
	 */
	private <T extends VoiceSearchs> T say(Class<T> screen, String words, double seconds) throws Exception {
		System.setProperty("speech.words", words);
		File pcm = tmp.newFile();
		SpeechTest.writeToneBurst(pcm, seconds);
		SpeechEngine.feedMicrophone(pcm);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		controller = c;
		return c.get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times, each sleeping 20 ms of real time for the engine's own thread
		// and then running 20 ms of main-looper tasks, so a state that never comes fails the
		// assert after about 10 seconds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	@After
	public void close() {
		// Ends the lifecycle of the screen from say, so each test leaves no recording activity
		// behind.
		controller.pause().stop().destroy();
	}

	@Test
	public void speechBecomesTheDestinationQuery() throws Exception {
		VoiceSearchs screen = say(VoiceSearchs.class, "제주국제공항", 0.6);
		// A single recognized phrase needs no choice, so the screen finishes by itself with
		// RESULT_OK and the phrase as the query extra.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("제주국제공항", shadowOf(screen).getResultIntent().getStringExtra("query"));
	}

	@Test
	public void severalCandidatesAreSuggestedAndTheTappedOneLeads() throws Exception {
		Picked screen = say(Picked.class, "제주공항|제주항|제주시청", 0.6);
		ListView list = screen.findViewById(R.id.vsLV01);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		// Row 1 is 제주항; after the tap it leads and the other two keep their order, so [제주공항, 제주항,
		// 제주시청] is reported as [제주항, 제주공항, 제주시청], and the leader becomes the query.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(List.of("제주항", "제주공항", "제주시청"), screen.list);
		assertEquals("제주항", shadowOf(screen).getResultIntent().getStringExtra("query"));
	}

	@Test
	public void silenceShowsTheFailureMessage() throws Exception {
		VoiceSearchs screen = say(VoiceSearchs.class, "제주공항", 0);
		TextView message = screen.findViewById(R.id.vsT03);
		// With no tone the engine hears nothing, so the message text becomes voice_failed; vsT06
		// is shown with it.
		waitFor(() -> screen.getString(R.string.voice_failed).contentEquals(message.getText()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vsT06).getVisibility());
	}

	/** Levels under 0.2 are dropped; every fourth level bounces by the mean of the three before. */
	@Test
	public void audioLevelsBounceByTheirMean() throws Exception {
		// Empty words and silence. Only the audio-level callback is exercised, called by hand on
		// the private listener read from the field callback.
		VoiceSearchs screen = say(VoiceSearchs.class, "", 0);
		SpeechRecognizeListener listener = ReflectionHelpers.getField(screen, "callback");
		Object renderer = ReflectionHelpers.getField(screen, "mSpecialSearchRenderer");
		Object bounce = ReflectionHelpers.getField(renderer, "mBounceLayer");
		int max = ReflectionHelpers.getField(renderer, "mMaxBounceWidth");
		for (float level : new float[] {0.1f, 0.3f, 0.4f, 0.5f, 0.2f}) {
			listener.onAudioLevel(level);
		}
		// The expected width is half of mMaxBounceWidth, truncated to int. The field names are
		// read by reflection, so renaming them in the screen or its renderer breaks this test.
		assertEquals((int) (max * 0.5f), ReflectionHelpers.<AtomicInteger>getField(bounce, "mBounceWidth").get());
	}
}
