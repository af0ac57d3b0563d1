// Stand-in for INFOnline's IOMB library (see IOMB.kt): what an IOMB session is created from.
package de.infonline.lib.iomb.measurements.iomb

data class IOMBSetup(val offerIdentifier: String, val baseUrl: String)
