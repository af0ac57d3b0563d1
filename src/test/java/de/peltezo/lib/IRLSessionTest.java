/*
 * Runs the survey library against a local SurveyServer that records the measure points it
 * receives. Each test starts a server, points URLBuilder at it through the peltezo.baseUrl
 * property and uses a plain activity. The tests cover initialization checks, the invitation dialog
 * and its SHOW report, participating with its lock, storing an answer when sending fails and
 * resending it later, and termination clearing stored data. tearDown ends the session and stops
 * the server so neither carries into the next test.
 */
package de.peltezo.lib;

import static de.peltezo.lib.SurveyExample.await;
import static de.peltezo.lib.SurveyExample.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.DataValidator;
import de.peltezo.server.SurveyServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * A plain Application replaces the app's own, so only the library starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRLSessionTest {
	private static final String APP = "test-app";
	private static final String SURVEY_URL = "https://umfrage.peltezo.de/test";
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private SurveyServer server;

	private void startServer(String appIdentifier) throws Exception {
		server = new SurveyServer(0, appIdentifier, SURVEY_URL);
		// URLBuilder reads this property on every call, so resetting it mid-test redirects later
		// requests.
		System.setProperty("peltezo.baseUrl", server.getBaseUrl());
	}

	@Before
	public void setUp() throws Exception {
		startServer(APP);
	}

	@After
	public void tearDown() {
		IRLSession.terminateSession();
		server.stop();
	}

	@Test
	public void initStoresIdentifierIgnoresRepeatAndRejectsNull() {
		// A null context or identifier is rejected while no session exists; once initialized,
		// repeat calls, even with nulls or another identifier, are ignored and the first
		// identifier stays stored.
		assertThrows(IllegalArgumentException.class, () -> IRLSession.initIRLSession(null, APP));
		assertThrows(IllegalArgumentException.class, () -> IRLSession.initIRLSession(activity, null));
		IRLSession.initIRLSession(activity, APP);
		IRLSession.initIRLSession(activity, "other-app");
		IRLSession.initIRLSession(null, null);
		assertEquals(APP, DataStorage.getStringValue(activity, "appIdentifier"));
	}

	@Test
	public void startSessionShowsInvitationAndReportsShow() throws Exception {
		// Without init there is no session to start.
		assertFalse(IRLSession.startSession());
		IRLSession.initIRLSession(activity, APP);
		assertTrue(IRLSession.startSession());
		AlertDialog dialog = awaitDialog();
		assertEquals("Möchtest du an einer kurzen Umfrage teilnehmen?", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		// Measure points are sent on background tasks, so the test polls the server's list.
		await(() -> server.getMeasurePoints().size() == 1);
		assertEquals("SHOW", server.getMeasurePoints().get(0).get("measureEventType"));
	}

	@Test
	public void participatingReportsOpensSurveyAndLocks() throws Exception {
		IRLSession.initIRLSession(activity, APP);
		IRLSession.startSession();
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> server.getMeasurePoints().size() == 2);
		// Both reports carry the same identifiers, read from DataStorage where the invitation
		// stored them.
		Map<String, String> show = server.getMeasurePoints().get(0), participate = server.getMeasurePoints().get(1);
		assertEquals("PARTICIPATE", participate.get("measureEventType"));
		for (String key : new String[] { "participantIdentifier", "sampleIdentifier", "surveyInvitationId", "appIdentifier" })
			assertEquals(show.get(key), participate.get(key));
		assertEquals(APP, participate.get("appIdentifier"));
		Intent survey = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals(SURVEY_URL, survey.getDataString());
		// The answer stored a lock 30 days ahead, so no new session starts.
		assertFalse(IRLSession.startSession());
		// isUserCurrentlyLocked needs the lock time strictly after now, so one millisecond in the
		// past unlocks.
		DataStorage.setValue(activity, DataValidator.LOCKED_UNTIL, String.valueOf(System.currentTimeMillis() - 1));
		assertTrue(IRLSession.startSession());
	}

	@Test
	public void answerSentWhileServerIsDownIsStoredThenResentAndRemoved() throws Exception {
		IRLSession.initIRLSession(activity, APP);
		IRLSession.startSession();
		AlertDialog dialog = awaitDialog();
		await(() -> server.getMeasurePoints().size() == 1);
		// Stopping the server after SHOW makes the decline's send fail, so the decline is stored
		// as a local request.
		server.stop();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LocalRequestDaoImpl dao = new LocalRequestDaoImpl(DatabaseHelper.initHelper(activity));
		await(() -> dao.getAllLocalRequest().size() == 1);

		// Declining locked the user, yet stored requests are still resent.
		startServer(APP);
		assertFalse(IRLSession.startSession());
		// The resent point keeps the type and app identifier from the stored JSON, and its row is
		// deleted after sending.
		await(() -> server.getMeasurePoints().size() == 1);
		assertEquals("DOES_NOT_PARTICIPATE", server.getMeasurePoints().get(0).get("measureEventType"));
		assertEquals(APP, server.getMeasurePoints().get(0).get("appIdentifier"));
		await(() -> dao.getAllLocalRequest().isEmpty());
	}

	@Test
	public void answerRefusedWithServerErrorIsStored() throws Exception {
		IRLSession.initIRLSession(activity, APP);
		IRLSession.startSession();
		AlertDialog dialog = awaitDialog();
		await(() -> server.getMeasurePoints().size() == 1);
		// Loopback with port 0 gives a free port; every path answers 500 with no body.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		System.setProperty("peltezo.baseUrl", "http://" + failing.getAddress().getHostString() + ":" + failing.getAddress().getPort());
		// A reachable server that answers with an error also leads to the request being stored.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LocalRequestDaoImpl dao = new LocalRequestDaoImpl(DatabaseHelper.initHelper(activity));
		await(() -> dao.getAllLocalRequest().size() == 1);
		failing.stop(0);
		// The database helper outlives the test.
		dao.deleteLocalRequest(dao.getAllLocalRequest().get(0));
	}

	@Test
	public void terminateClearsDataUntilNewInit() throws Exception {
		IRLSession.initIRLSession(activity, APP);
		// terminateSession clears all library data, so the identifier is gone and startSession
		// fails until init runs again.
		assertTrue(IRLSession.terminateSession());
		assertNull(DataStorage.getStringValue(activity, "appIdentifier"));
		assertFalse(IRLSession.startSession());
		IRLSession.initIRLSession(activity, APP);
		// The server is still up, so re-init gives a working session and a new dialog.
		assertTrue(IRLSession.startSession());
		awaitDialog();
	}
}
