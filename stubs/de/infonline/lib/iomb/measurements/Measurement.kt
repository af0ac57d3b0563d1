// Stand-in for INFOnline's IOMB library (see IOMB.kt): a measurement session of one type.
package de.infonline.lib.iomb.measurements

import de.infonline.lib.iomb.measurements.iomb.IOMBSetup

class Measurement(val type: Type, val setup: IOMBSetup) {
    enum class Type { IOMB }
}
