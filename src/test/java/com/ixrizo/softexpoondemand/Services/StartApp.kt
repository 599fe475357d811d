/*
 * Starts the app as the launcher would and prints its first screen: the manifest's launch intent
 * names the activity class, Robolectric runs it through setup (create, start, resume), and show
 * walks the window's view tree depth first, printing each visible text or its hint.
 */
package com.ixrizo.softexpoondemand.Services

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start in its host (README: mvn test -Dtest=StartApp): launches the manifest's
 * launcher activity under Robolectric and prints the texts shown on its screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Fails at once with a null-pointer error if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("Started ${launcher.simpleName}; on the screen:")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // A hidden view also hides its whole subtree from the printout.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            // An empty field prints its hint in brackets, so a blank box hinted Email prints as
            // (Email).
            println("  [${view.javaClass.simpleName}] " + view.text.ifEmpty { "(${view.hint})" })
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
