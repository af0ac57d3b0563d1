package de.peltezo.lib;

import android.app.Activity;
import android.content.Context;

import de.peltezo.lib.model.tasks.LocalSavedRequestTask;
import de.peltezo.lib.model.tasks.MemberInvitationTask;
import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.DataValidator;
import de.peltezo.lib.utils.IRLogger;

/**
 * Class to initialize and terminate an IRLSession.
 */
public class IRLSession {
	protected static Context mContext;
	private static final String TAG = IRLSession.class.getCanonicalName();

	private static boolean isActive = false;
	
	private IRLSession() {
	}

	/**
	 * Initializes an IRLSession. Does nothing if a session is already active.
	 * 
	 * @param appContext the activity used as context, must not be null
	 * @param appIdentifier the application identifier, must not be null
	 * @param debugMode whether debug logging is enabled
	 */
	public static void initIRLSession(Activity appContext, String appIdentifier, boolean debugMode) {
		// A repeated call is ignored, even with a different activity or identifier, until
		// terminateSession resets isActive.
		if (isActive) {
			IRLogger.logDebugMessage(TAG, "IRLSession already initialized");
			return;
		}

		// These checks run only after the isActive test, so null arguments on a repeated call do
		// not throw.
		if (appContext == null)
			throw new IllegalArgumentException("Activity must not be null.");
		if (appIdentifier == null)
			throw new IllegalArgumentException("ApplicationIdentifier must not be null.");

		IRLogger.mode = debugMode ? DebugMode.ON : DebugMode.OFF;
		IRLogger.logDebugMessage(TAG, "IRLSession Version Number: 1.3.0");
		IRLogger.logDebugMessage(TAG, "run initIRLSession");
		isActive = true;
		// The activity is held in a static field until clearSession drops it.
		mContext = appContext;

		IRLogger.logDebugMessage(TAG, "save app identifier: " + appIdentifier);
		DataStorage.setValue(mContext, "appIdentifier", appIdentifier);
	}

	/**
	 * Initializes an IRLSession with debug logging disabled.
	 * 
	 * @param appContext the activity used as context, must not be null
	 * @param appIdentifier the application identifier, must not be null
	 */
	public static void initIRLSession(Activity appContext, String appIdentifier) {
		initIRLSession(appContext, appIdentifier, false);
	}
	
	/**
	 * Start an IRLSession. Retries sending locally saved requests and, unless the user
	 * is currently locked, starts the member invitation task.
	 * 
	 * @return true if session started, false if no context is set or the user is locked
	 */
	public static boolean startSession() {
		// Returns false when initIRLSession has not run or the session was terminated.
		if (mContext == null) {
			IRLogger.logDebugMessage(TAG, "Missing ApplicationContext.");
			return false;
		}

		IRLogger.logDebugMessage(TAG, "start Session");

		// We try to send all existing local requests. Attention: We do so even if user is
		// currently locked.
		new LocalSavedRequestTask().execute(mContext);

		// The retry task above is already queued, so stored requests are resent even when this
		// returns false.
		if (DataValidator.isUserCurrentlyLocked(mContext)) {
			return false;
		}

		new MemberInvitationTask(mContext, new PeltezoServiceImpl(mContext)).execute();

		return true;
	}

	/**
	 * Stopping an IRLSession. Will clear IRLSession.
	 * 
	 * @return always true
	 */
	public static boolean terminateSession() {
		IRLogger.logDebugMessage(TAG, "terminating Session");
		clearSession();
		IRLogger.logDebugMessage(TAG, "Session terminated");
		return true;
	}

	/*
	 * Internal helper method to reset the IRLSession instance. called after terminating a session
	 */
	private static void clearSession() {
		// Wipes every DataStorage value, including the stored appIdentifier, so the next session
		// must call initIRLSession again.
		if (mContext != null) {
			DataStorage.clearData(mContext);
		}

		mContext = null;
		isActive = false;
	}
}
