package de.peltezo.lib.services;

import android.content.Context;

import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.tasks.MeasurePointTask;

/**
 * Sends each measure point on a MeasurePointTask, which stores it when sending fails.
 */
public class PeltezoServiceImpl implements PeltezoService {
	private final Context context;

	public PeltezoServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public void sendMeasurePoint(MeasurePoint point) {
		new MeasurePointTask(context).execute(point);
	}
}
