/*
 * Background task that resends queued measure points. It reads every row of the local requests
 * table, rebuilds a MeasurePoint from each MEASUREPOINT row, hands it to PeltezoServiceImpl and
 * then deletes that row. IRLSession.startSession runs it before its lock check, so the queue is
 * drained even for a locked user.
 */
package de.peltezo.lib.model.tasks;

import android.content.Context;
import android.os.AsyncTask;

import de.peltezo.lib.model.LocalRequest;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.database.DatabaseHelper;
import de.peltezo.lib.model.database.LocalRequestDao;
import de.peltezo.lib.model.database.LocalRequestDaoImpl;
import de.peltezo.lib.services.PeltezoService;
import de.peltezo.lib.services.PeltezoServiceImpl;
import de.peltezo.lib.utils.IRLogger;

import java.util.List;

/**
 * AsyncTask for retrying to send measure points
 */
public class LocalSavedRequestTask extends AsyncTask<Context, Void, Void> {
	private static final String TAG = LocalSavedRequestTask.class.getCanonicalName();

	@Override
	protected Void doInBackground(Context... params) {
		// Only the first context argument is read.
		final Context context = params[0];
		if (context == null) {
			IRLogger.logErrorMessage(TAG, "No (valid) context provided.");
			return null;
		}

		final PeltezoService service = new PeltezoServiceImpl(context);
		final DatabaseHelper helper = DatabaseHelper.initHelper(context);
		final LocalRequestDao dao = new LocalRequestDaoImpl(helper);

		try {
			final List<LocalRequest> requests = dao.getAllLocalRequest();
			IRLogger.logDebugMessage(TAG, "Amount of local requests: " + requests.size());
			for (LocalRequest lr : requests) {
				// Rows of any other kind are left in the table.
				if (lr.getKind() == LocalRequest.RequestKind.MEASUREPOINT) {
					IRLogger.logDebugMessage(TAG, "retry to send measure point.");
					service.sendMeasurePoint(MeasurePoint.createByLocalRequest(context, lr));
					// A failed send stores the point again as a new request.
					dao.deleteLocalRequest(lr);
				}
			}
		} catch (Exception e) {
			// An exception ends the loop, so rows not yet reached stay queued for the next run.
			IRLogger.logErrorMessage(TAG, e.getMessage());
		}

		return null;
	}
}
