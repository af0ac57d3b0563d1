package de.peltezo.lib.model;

import android.content.Context;

import de.peltezo.lib.MeasurePointType;
import de.peltezo.lib.utils.DataStorage;
import de.peltezo.lib.utils.IRLogger;

import org.json.JSONObject;

public final class MeasurePoint {

	private static final String TAG = MeasurePoint.class.getCanonicalName();

	private MeasurePointType _measurePointType;
	private String _sampleIdentifier, _appIdentifier, _surveyInvitationId;
	private long _timestamp;
	private Context _context;

	private MeasurePoint(MeasurePointType measurePointType, Context context) {
		this._measurePointType = measurePointType;
		_context = context;
	}

	public static MeasurePoint createByType(MeasurePointType type, Context context) {
		return new MeasurePoint(type, context);
	}

	/**
	 * Returns null if the JSON is invalid or a key is missing. An unknown type code still yields a
	 * point, with a null type. The app and sample identifier setters write to DataStorage, so
	 * parsing a saved request replaces the stored values.
	 */
	public static MeasurePoint createByLocalRequest(final Context context, LocalRequest request) {
		MeasurePoint point = null;

		try {
			JSONObject postparams = new JSONObject(request.getPostParams());
			int type = postparams.getInt("type");
			MeasurePointType measurePointType = null;
			switch (type) {
			case 1:
				measurePointType = MeasurePointType.SHOW;
				break;
			case 2:
				measurePointType = MeasurePointType.DOES_NOT_PARTICIPATE;
				break;
			case 3:
				measurePointType = MeasurePointType.PARTICIPATE;
				break;
			default:
				measurePointType = null;
				break;
			}

			point = MeasurePoint.createByType(measurePointType, context);
			point.setAppIdentifier(postparams.getString("appIdentifier"));
			point.setSampleIdentifier(postparams.getString("sampleIdentifier"));
			point.setSurveyInvitationId(postparams.getString("surveyInvitationId"));
			point.setTimestamp(request.getTimestamp());
		} catch (Exception e) {
			IRLogger.logDebugMessage(TAG, e.getMessage());
			point = null;
		}

		return point;
	}

	public MeasurePointType getMeasurePointType() {
		return _measurePointType;
	}

	/**
	 * Writes only to DataStorage. Once the getter has cached a value, later calls here do not
	 * change what the getter returns.
	 */
	public void setSampleIdentifier(String sampleIdentifier) {
		DataStorage.setValue(_context, "sampleIdentifier", sampleIdentifier);
	}

	public String getSampleIdentifier() {
		// if sampleIdentifier is not set yet we will load the stored identifier from
		// DataStorage
		if (_sampleIdentifier == null)
			_sampleIdentifier = DataStorage.getStringValue(_context, "sampleIdentifier");

		return _sampleIdentifier;
	}

	public void setAppIdentifier(String appIdentifier) {
		DataStorage.setValue(_context, "appIdentifier", appIdentifier);
	}

	public String getAppIdentifier() {
		// if appIdentifier is not set yet we will load the stored identifier from
		// DataStorage
		if (_appIdentifier == null)
			_appIdentifier = DataStorage.getStringValue(_context, "appIdentifier");

		return _appIdentifier;
	}

	public long getTimestamp() {
		// Zero means unset. The first call stamps the current time and keeps it, so later reads
		// agree.
		if (_timestamp == 0)
			_timestamp = System.currentTimeMillis();

		return _timestamp;
	}

	public void setTimestamp(long timestamp) {
		_timestamp = timestamp;
	}

	/**
	 * Unlike the other setters, this keeps the value only in this object and does not store it.
	 */
	public void setSurveyInvitationId(String surveyInvitationId) {
		this._surveyInvitationId = surveyInvitationId;
	}

	public String getSurveyInvitationId() {
		// surveyInvitationId is not set yet we will load the stored value from
		// DataStorage
		if (_surveyInvitationId == null)
			_surveyInvitationId = DataStorage.getStringValue(_context, "surveyInvitationId");

		return _surveyInvitationId;
	}
}
