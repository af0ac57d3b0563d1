/*
 * Runs the invitation lookup off the main thread and the dialog on it. doInBackground requests the
 * URL built from the stored app and participant identifiers and stores the identifiers the server
 * returns. onPostExecute reports a SHOW measure point and shows a non-cancelable dialog whose two
 * buttons go through answer. Both buttons send their measure point through PeltezoService and set
 * the lock time that DataValidator reads; participating also opens the survey URL with an
 * ACTION_VIEW intent.
 */
package de.peltezo.lib.model.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import de.peltezo.lib.MeasurePointType;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.services.PeltezoService;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.DataValidator;
import de.peltezo.lib.utils.IRLogger;
import de.peltezo.lib.utils.URLBuilder;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * AsyncTask fetching an open survey invitation and showing it on the session's activity
 */
public class MemberInvitationTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = MemberInvitationTask.class.getCanonicalName();
	private static final String PARTICIPATE_BUTTON = "Teilnehmen";
	private static final String DOES_NOT_PARTICIPATE_BUTTON = "Nicht teilnehmen";

	private final Context context;
	private final PeltezoService service;

	public MemberInvitationTask(Context context, PeltezoService service) {
		this.context = context;
		this.service = service;
	}

	/**
	 * Returns the invitation and stores its identifiers; null when the server offers none (204)
	 * or the request fails.
	 */
	@Override
	protected JSONObject doInBackground(Void... params) {
		HttpURLConnection con = null;
		try {
			// When no participantIdentifier is stored yet, getStringValue returns null and
			// URLBuilder omits it; afterwards the value stored below is sent back.
			final String url = URLBuilder.buildMemberInvitationUrl(DataStorage.getStringValue(context, "appIdentifier"),
					DataStorage.getStringValue(context, "participantIdentifier"));
			con = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, not just 204, is treated as no invitation.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				IRLogger.logDebugMessage(TAG, "No open invitation.");
				return null;
			}
			// The \A delimiter makes next() return the whole body as one token.
			JSONObject invitation = new JSONObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			// Keys are written one by one, so a missing later key throws after earlier ones are
			// already stored; the exception is caught below and null is returned.
			DataStorage.setValue(context, "participantIdentifier", invitation.getString("participantIdentifier"));
			DataStorage.setValue(context, "sampleIdentifier", invitation.getString("sampleIdentifier"));
			DataStorage.setValue(context, "surveyInvitationId", invitation.getString("surveyInvitationId"));
			return invitation;
		} catch (Exception e) {
			IRLogger.logErrorMessage(TAG, e.getMessage());
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(final JSONObject invitation) {
		if (invitation == null)
			return;

		// SHOW is reported before the dialog appears, whatever the user answers later.
		service.sendMeasurePoint(MeasurePoint.createByType(MeasurePointType.SHOW, context));
		new AlertDialog.Builder(context).setMessage(invitation.optString("text")).setCancelable(false)
				.setPositiveButton(PARTICIPATE_BUTTON, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(MeasurePointType.PARTICIPATE);
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(invitation.optString("surveyUrl"))));
					}
				}).setNegativeButton(DOES_NOT_PARTICIPATE_BUTTON, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(MeasurePointType.DOES_NOT_PARTICIPATE);
					}
				}).show();
	}

	/**
	 * Either answer is reported and locks the user for DataValidator.LOCK_PERIOD.
	 */
	private void answer(MeasurePointType type) {
		service.sendMeasurePoint(MeasurePoint.createByType(type, context));
		// Example: answering at time t stores t + 2,592,000,000 ms, and DataValidator treats the
		// user as locked while that value exceeds the current time.
		DataStorage.setValue(context, DataValidator.LOCKED_UNTIL,
				String.valueOf(System.currentTimeMillis() + DataValidator.LOCK_PERIOD));
	}
}
