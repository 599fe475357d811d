package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flutterwave.raveandroid.RavePayActivity
import com.ixrizo.softexpoondemand.Services.AppFixture.idle
import com.ixrizo.softexpoondemand.Services.AppFixture.put
import com.ixrizo.softexpoondemand.Services.AppFixture.stored
import com.ixrizo.softexpoondemand.Services.AppFixture.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubscriptionsPageTest {
    /**
     * Set by page(); the tests use it to read and write this user's own record.
     */
    private lateinit var uid: String

    @Before
    fun data() {
        AppFixture.reset()
        // Prices mix whole and fractional numbers, and the page shows both as decimals: 5 as "$
        // 5.0" and 25.5 as "$ 25.5".
        put("packages", mapOf("monthly" to 5, "halfyearly" to 25.5, "yearly" to 45))
    }

    private fun page(vararg fields: Pair<String, Any>): SubscriptionsPage {
        uid = AppFixture.signedInUser("Customer", *fields)
        val page = Robolectric.buildActivity(SubscriptionsPage::class.java).setup().get()
        idle()
        return page
    }

    @Test
    fun showsPlanDaysPricesAndBatteryPrompt() {
        val page = page("duration" to "12")

        assertEquals("Free", text(page.window.decorView, R.id.packagename))
        assertEquals("EXPIRES within 12 days", text(page.window.decorView, R.id.expar))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.showonoff).visibility)
        assertEquals("$ 5.0", text(page.window.decorView, R.id.monthlypackage))
        assertEquals("$ 25.5", text(page.window.decorView, R.id.halfyealybuy))
        assertEquals("$ 45.0", text(page.window.decorView, R.id.yealypackage))
        // first() takes the earliest dialog shown since launch, which the test expects to be the
        // battery prompt.
        val prompt = ShadowDialog.getShownDialogs().first() as AlertDialog
        assertTrue(text(prompt, android.R.id.message).startsWith("Compulsory: Please turn OFF Battery Optimization"))
    }

    @Test
    fun continueOpensTheMapUnlessExpired() {
        val expired = page("duration" to "0", "Subscription" to "Monthly")
        assertEquals("EXPIRED!! Please Buy the subscription", text(expired.window.decorView, R.id.expar))
        assertEquals(View.GONE, expired.findViewById<View>(R.id.showonoff).visibility)
        expired.findViewById<Button>(R.id.continuebtn).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Please Buy a Subscription"))
        assertNull(shadowOf(expired).nextStartedActivity)

        // Written while the page stays open: the next click succeeds without a relaunch, so the
        // page must follow the user's data live.
        put("users/$uid/duration", 3)
        idle()
        expired.findViewById<Button>(R.id.continuebtn).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
    }

    @Test
    fun buyingOpensThePaymentScreenWhichAnswersUnpaid() {
        val page = page()
        page.findViewById<Button>(R.id.buysubs).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("$ 5.0", text(sheet, R.id.monthlypackage1))
        sheet.findViewById<TextView>(R.id.buymonthly).performClick()

        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(4199, request.requestCode)
        val payment = Robolectric.buildActivity(RavePayActivity::class.java, request.intent).setup().get()
        assertTrue(payment.isFinishing)
        shadowOf(page).receiveResult(request.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        idle()

        assertEquals("CANCELLED", ShadowToast.getTextOfLatestToast())
        assertEquals("Free", stored("users/$uid/Subscription"))
        assertEquals("30", stored("users/$uid/duration"))
    }

    @Test
    fun paidResultWritesPlanAndDays() {
        val page = page()
        page.findViewById<Button>(R.id.buysubs).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.buyyearly).performClick()
        val request = shadowOf(page).nextStartedActivityForResult

        shadowOf(page).receiveResult(request.intent, RavePayActivity.RESULT_SUCCESS, request.intent)
        idle()

        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast())
        assertEquals("Yearly", stored("users/$uid/Subscription"))
        assertEquals(365L, stored("users/$uid/duration"))
        assertEquals("EXPIRES within 365 days", text(page.window.decorView, R.id.expar))
    }
}
