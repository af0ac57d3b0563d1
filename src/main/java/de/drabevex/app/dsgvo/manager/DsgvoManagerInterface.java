/*
 * Reads and stores the user's tracking consent flag.
 */
package de.drabevex.app.dsgvo.manager;

public interface DsgvoManagerInterface {
    boolean userHasAllowedTracking();
    void setUserHasAllowedTracking(boolean signalCanBeSent);
}
