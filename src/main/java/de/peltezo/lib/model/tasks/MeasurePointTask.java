package de.peltezo.lib.model.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.IRLogger;
import de.peltezo.lib.utils.URLBuilder;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * AsyncTask for sending measure points on a background thread
 */
public class MeasurePointTask extends AsyncTask<MeasurePoint, Void, Void> {

	private static final String TAG = MeasurePointTask.class.getCanonicalName();
	/**
	 * A weak reference keeps the task from holding the activity alive. If it has been collected,
	 * nothing is sent or stored.
	 */
	private final WeakReference<Context> context;

	public MeasurePointTask(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	@Override
	protected Void doInBackground(MeasurePoint... params) {
		// Only the first point is sent.
		MeasurePoint point = params[0];
		Context ctx = this.context.get();
		if (point == null || ctx == null)
			return null;

		IRLogger.logDebugMessage(TAG, "Send Measure point: " + point.getMeasurePointType().toString());

		// The builder is used only to form-encode the values into the POST body. No URL is built
		// from it.
		final Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("measureEventType", point.getMeasurePointType().toString())
				.appendQueryParameter("participantIdentifier",
						DataStorage.getStringValue(ctx, "participantIdentifier"))
				.appendQueryParameter("surveyInvitationId", point.getSurveyInvitationId())
				.appendQueryParameter("sampleIdentifier", point.getSampleIdentifier()).appendQueryParameter("appIdentifier", point.getAppIdentifier())
				.appendQueryParameter("dateCreated", "" + point.getTimestamp())
				.appendQueryParameter("libraryVersion", "Android_1.3.0");

		String paramsString = builder.build().getEncodedQuery();
		final String url = URLBuilder.buildMeasurePointUrl();
		HttpURLConnection con = null;
		try {
			// Content-Length must count UTF-8 bytes, not characters. For example, "ä" is one
			// character but two bytes.
			byte[] postData = paramsString.getBytes("UTF-8");

			con = (HttpURLConnection) new URL(url).openConnection();

			con.setDoOutput(true);
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("charset", "utf-8");
			con.setRequestProperty("Content-Length", Integer.toString(postData.length));
			con.setUseCaches(false);

			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.write(postData);
			wr.close();
			// the buffered request is only transmitted once the response is requested
			// A server error keeps the point for a later retry, as a failed connection does.
			if (con.getResponseCode() >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
				storeRequestLocally(point);
			}
		} catch (UnknownHostException e) {
			IRLogger.logDebugMessage(TAG, "Resolving host failed. You don't seem to be online.");
			// The stored point is retried by LocalSavedRequestTask on the next startSession.
			storeRequestLocally(point);
		} catch (Exception e) {
			IRLogger.logErrorMessage(TAG, e.getMessage());
			storeRequestLocally(point);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return null;
	}

	private void storeRequestLocally(MeasurePoint point) {
		// The context is read again because it may have been collected during the request.
		Context ctx = this.context.get();
		if (ctx != null) {
			LocalRequest req = LocalRequest.createFromMeasurePoint(point);
			DatabaseHelper helper = DatabaseHelper.initHelper(ctx);
			LocalRequestDaoImpl dao = new LocalRequestDaoImpl(helper);
			dao.createLocalRequest(req);
		}
	}
}
