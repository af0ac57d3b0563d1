package de.drabevex.app.dsgvo.manager;

public class DsgvoManagerFactory {

    private static DsgvoManagerInterface sDsgvoManagerInterface;

    /**
     * Creates an instance of the DsgvoManager if no previous instance exists and returns the instance.
     *
     * @return a singleton instance of the DsgvoManager.
     */
    public static DsgvoManagerInterface getOrCreateDsgvoManager() {
        // Not synchronised; instances hold no state of their own and all read the same stored
        // preference.
        if (sDsgvoManagerInterface == null) {
            sDsgvoManagerInterface = new DsgvoManager();
        }
        return sDsgvoManagerInterface;
    }
}
