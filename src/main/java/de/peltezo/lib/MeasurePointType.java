package de.peltezo.lib;

/**
 * Kinds of measure points; the code is what a stored request keeps (see
 * MeasurePoint.createByLocalRequest).
 */
public enum MeasurePointType {
	SHOW(1), DOES_NOT_PARTICIPATE(2), PARTICIPATE(3);

	private final int code;

	MeasurePointType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
