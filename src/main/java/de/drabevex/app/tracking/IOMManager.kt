/*
 * Starts an IOMB measurement session only when the DSGVO manager reports tracking consent, then
 * starts or deletes it as the user's opt-out choice changes; the session is delivered
 * asynchronously through a subscription.
 */
package de.drabevex.app.tracking

import de.drabevex.app.dsgvo.manager.DsgvoManagerFactory
import de.infonline.lib.iomb.IOMB
import de.infonline.lib.iomb.measurements.Measurement
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup

object IOMManager {
    /**
     * Set only by the create callback in startSession.
     */
    private lateinit var session: Measurement

    private val offerIdentifier = "YOUR_OFFER_IDENTIFIER"

    private val baseUrl = "https://data-YOUR_SITE_ID.apps.iocnt.de"
    private val setup = IOMBSetup(
        offerIdentifier = offerIdentifier,
        baseUrl = baseUrl
    )

    fun setup() {
        // Without consent nothing starts here, but setOptOut(false) can still start a session
        // later.
        if (DsgvoManagerFactory.getOrCreateDsgvoManager().userHasAllowedTracking()) {
            startSession()
        }
    }

    fun setOptOut(shouldOptOut: Boolean) {
        if (shouldOptOut) {
            stopSession()
        } else {
            startSession()
        }
    }

    private fun startSession() {
        IOMB.create(setup).subscribe {
            session = it
        }
    }

    private fun stopSession() {
        IOMB.delete(Measurement.Type.IOMB)
    }
}
