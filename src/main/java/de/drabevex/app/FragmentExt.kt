/*
 * Gives a fragment its host as MainActivity, or null when the host is another activity or the
 * fragment is detached.
 */
package de.drabevex.app

import androidx.fragment.app.Fragment

val Fragment.mainActivity: MainActivity?
    get() = activity as? MainActivity
