/*
 * Logging level switch for IRLogger: only ON lets debug messages through.
 */
package de.peltezo.lib;

public enum DebugMode {
	ON, OFF
}
