/*
 * Runs the survey flow end to end against a SurveyServer on a free loopback port, whose URL goes
 * into the peltezo.baseUrl system property before the activity and session are set up. After
 * startSession, it waits for the invitation dialog, clicks its positive button and waits until the
 * server holds two measure points. It then prints the intent the activity started and a second
 * startSession result. await polls a condition while idling the main looper, and awaitDialog
 * builds on it.
 */
package de.peltezo.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import de.peltezo.server.SurveyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * How an app uses the survey library, against the survey server stand-in on loopback. Not part of
 * the test run: the README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyExample {

	@Test
	public void run() throws Exception {
		// Port 0 lets the server take any free port, so the URL can only be read from getBaseUrl
		// after construction.
		SurveyServer server = new SurveyServer(0, "example-app", "https://umfrage.peltezo.de/beispiel");
		System.setProperty("peltezo.baseUrl", server.getBaseUrl());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		IRLSession.initIRLSession(activity, "example-app", true);
		System.out.println("startSession: " + IRLSession.startSession());
		AlertDialog invitation = awaitDialog();
		System.out.println("invitation: " + shadowOf(invitation).getMessage());
		invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> server.getMeasurePoints().size() == 2);
		Intent survey = shadowOf(activity).getNextStartedActivity();
		System.out.println("opened: " + survey.getAction() + " " + survey.getData());
		System.out.println("startSession while locked: " + IRLSession.startSession());
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds, for up to 10 s of background work.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			// Idling runs what background work posted to the main looper, which a plain sleep
			// would leave pending.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static AlertDialog awaitDialog() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
}
