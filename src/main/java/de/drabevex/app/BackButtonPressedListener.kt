/*
 * Lets a registered screen take over MainActivity's back-button handling.
 */
package de.drabevex.app

interface BackButtonPressedListener {
    fun onBackButtonPressed()
}
