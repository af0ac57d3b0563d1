/*
 * Persistence contract for pending LocalRequest rows: read all, insert one, delete one.
 */
package de.peltezo.lib.model.database;

import de.peltezo.lib.model.LocalRequest;

import java.util.List;

public interface LocalRequestDao {
	List<LocalRequest> getAllLocalRequest();

	void createLocalRequest(LocalRequest request);

	void deleteLocalRequest(LocalRequest request);
}
