/*
 * Reporting contract for measure points; PeltezoServiceImpl sends each on a background task.
 */
package de.peltezo.lib.services;

import de.peltezo.lib.model.MeasurePoint;

public interface PeltezoService {
	void sendMeasurePoint(MeasurePoint point);
}
