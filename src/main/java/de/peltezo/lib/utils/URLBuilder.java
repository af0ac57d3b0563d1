package de.peltezo.lib.utils;

import android.net.Uri;

/**
 * The survey server's URLs, under the base URL that the system property peltezo.baseUrl sets.
 */
public final class URLBuilder {
	private static final String DEFAULT_BASE_URL = "https://survey.peltezo.de/api";

	private URLBuilder() {
	}

	private static String baseUrl() {
		return System.getProperty("peltezo.baseUrl", DEFAULT_BASE_URL);
	}

	public static String buildMeasurePointUrl() {
		return baseUrl() + "/measurepoint";
	}

	/**
	 * A null participantIdentifier is left out, so the server gives the user a new one.
	 */
	public static String buildMemberInvitationUrl(String appIdentifier, String participantIdentifier) {
		Uri.Builder builder = Uri.parse(baseUrl() + "/memberinvitation").buildUpon()
				.appendQueryParameter("appIdentifier", appIdentifier);
		if (participantIdentifier != null)
			builder.appendQueryParameter("participantIdentifier", participantIdentifier);
		return builder.build().toString();
	}
}
