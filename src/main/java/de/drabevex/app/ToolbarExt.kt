/*
 * Installs a fragment's toolbar as its AppCompat host's action bar and sets the up arrow and title
 * visibility; it does nothing when the host is not an AppCompatActivity.
 */
package de.drabevex.app

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

fun Fragment.setupToolbar(toolbar: Toolbar, showBackButton: Boolean = true, showTitle: Boolean = false) {
    val activity = activity as? AppCompatActivity
    activity?.setSupportActionBar(toolbar)
    if (showBackButton && activity != null) {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
    activity?.supportActionBar?.setDisplayShowTitleEnabled(showTitle)
}
