/*
 * Holds one queued request (a kind, a timestamp and its POST parameters as a JSON string), with a
 * factory that builds such a request from a MeasurePoint.
 */
package de.peltezo.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request kept in the database until it can be sent.
 */
public final class LocalRequest {

	/**
	 * MEASUREPOINT is the only kind, and it is the one createFromMeasurePoint produces.
	 */
	public enum RequestKind {
		MEASUREPOINT
	}

	private long id;
	private RequestKind kind;
	private long timestamp;
	private String postParams;

	public LocalRequest(long id, RequestKind kind, long timestamp, String postParams) {
		this.id = id;
		this.kind = kind;
		this.timestamp = timestamp;
		this.postParams = postParams;
	}

	/**
	 * postParams holds the JSON that MeasurePoint.createByLocalRequest reads back.
	 */
	public static LocalRequest createFromMeasurePoint(MeasurePoint point) {
		try {
			JSONObject postParams = new JSONObject();
			postParams.put("type", point.getMeasurePointType().getCode());
			postParams.put("appIdentifier", point.getAppIdentifier());
			postParams.put("sampleIdentifier", point.getSampleIdentifier());
			postParams.put("surveyInvitationId", point.getSurveyInvitationId());
			// The id is 0 here, and the request takes the point's own timestamp rather than the
			// time of queuing.
			return new LocalRequest(0, RequestKind.MEASUREPOINT, point.getTimestamp(), postParams.toString());
		} catch (JSONException e) {
			// A JSONException is rethrown unchecked, so callers need no handler.
			throw new IllegalStateException(e);
		}
	}

	public long getId() {
		return id;
	}

	public RequestKind getKind() {
		return kind;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getPostParams() {
		return postParams;
	}
}
