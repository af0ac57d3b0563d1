package de.drabevex.app

import androidx.appcompat.app.AppCompatActivity

/**
 * Base class of the app's activities.
 */
open class TrackingActivity : AppCompatActivity()
