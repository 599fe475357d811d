/*
 * Drives LoginActivity's login and sign-up forms by typing into their fields and clicking their
 * buttons. It then reads back the auth state, the stored user record, the latest toast or field
 * error, and the next screen started. Registering is expected to write the record and open
 * SubscriptionsPage, with the starting duration set by account type. Logging in with the same
 * phone and password is expected to open SubscriptionsPage too.
 */
package com.ixrizo.softexpoondemand.Services

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.firebase.auth.FirebaseAuth
import com.ixrizo.softexpoondemand.Services.AppFixture.idle
import com.ixrizo.softexpoondemand.Services.AppFixture.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var activity: LoginActivity

    @Before
    fun start() {
        AppFixture.reset()
        // setup() takes the activity through creation to resume, and idle() runs whatever the
        // forms posted to the main looper.
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * accountType is the spinner position: the tests use 0 for the "Select From Here" prompt, 1
     * for Customer and 2 for Groceries. The idle() after setSelection lets the spinner's selection
     * event, which Android posts to the main looper, reach the form before the click.
     */
    private fun register(phone: String, password: String, accountType: Int) {
        activity.findViewById<Spinner>(R.id.spinner).setSelection(accountType)
        idle()
        type(R.id.email_register, phone)
        type(R.id.password_register, password)
        activity.findViewById<Button>(R.id.register_btn).performClick()
        idle()
    }

    private fun logIn(phone: String, password: String) {
        type(R.id.email, phone)
        type(R.id.password_login, password)
        activity.findViewById<Button>(R.id.login_btn).performClick()
        idle()
    }

    /**
     * Robolectric removes the intent it returns, so each call sees a start only once; null means
     * no activity was started since the last read or clear.
     */
    private fun nextScreen() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun startShowsLogInAndSignUpForms() {
        for (id in listOf(R.id.email, R.id.password_login, R.id.login_btn,
                R.id.email_register, R.id.password_register, R.id.spinner, R.id.register_btn)) {
            assertNotNull(activity.findViewById(id))
        }
        assertEquals("Select From Here", activity.findViewById<Spinner>(R.id.spinner).selectedItem)
    }

    @Test
    fun registerWritesTheRecordAndOpensSubscriptions() {
        register("0801", "secret1", 1)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Customer", stored("users/$uid/type"))
        assertEquals("0801", stored("users/$uid/phone"))
        assertEquals("OFF", stored("users/$uid/share"))
        // A customer account starts with 90 days, while a provider account (next test) starts with
        // 30.
        assertEquals("90", stored("users/$uid/duration"))
        assertEquals(AppFixture.today, stored("users/$uid/subdate"))
        assertEquals(SubscriptionsPage::class.java.name, nextScreen())
    }

    @Test
    fun providerAccountsStartWithThirtyDays() {
        register("0802", "secret1", 2)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Groceries", stored("users/$uid/type"))
        assertEquals("30", stored("users/$uid/duration"))
    }

    @Test
    fun registerErrors() {
        // Position 0 stops sign-up with a toast before any account is made, so phone 0803 is still
        // free for the later attempt.
        register("0803", "secret1", 0)
        assertEquals("Please Select An Account Type From here", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)

        register("", "", 1)
        assertEquals("Phone cannot be Empty, it Must be filled", activity.findViewById<EditText>(R.id.email_register).error)
        assertEquals("Password cannot be Empty,it Must be filled", activity.findViewById<EditText>(R.id.password_register).error)
        assertEquals("Can Not Register ,Please fillup all the fields", ShadowToast.getTextOfLatestToast())

        // The first 0803 sign-up succeeds. After signing out and clearing its SubscriptionsPage
        // start, a second sign-up with the same phone must fail with a toast that begins with the
        // fixed prefix, and it must start nothing.
        register("0803", "secret1", 1)
        FirebaseAuth.getInstance().signOut()
        shadowOf(activity).clearNextStartedActivities()
        register("0803", "other11", 1)
        assert(ShadowToast.getTextOfLatestToast().startsWith("Can Not Registered,Error!!!!"))
        assertNull(nextScreen())
    }

    @Test
    fun registeredAccountLogsIn() {
        // The phone number typed into the login form is what finds the account registered a moment
        // before.
        register("0804", "secret1", 1)
        FirebaseAuth.getInstance().signOut()
        shadowOf(activity).clearNextStartedActivities()

        logIn("0804", "secret1")

        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(SubscriptionsPage::class.java.name, nextScreen())
    }

    @Test
    fun logInErrors() {
        logIn("", "")
        assertEquals("Phone cannot be Empty, it Must be filled", activity.findViewById<EditText>(R.id.email).error)
        assertEquals("Password cannot be Empty,it Must be filled", activity.findViewById<EditText>(R.id.password_login).error)
        assertEquals("Can Not Log in,Please fillup all the fields", ShadowToast.getTextOfLatestToast())

        register("0805", "secret1", 1)
        FirebaseAuth.getInstance().signOut()
        shadowOf(activity).clearNextStartedActivities()
        // A wrong password for an existing phone must leave nobody signed in and start no screen.
        logIn("0805", "wrong11")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assert(ShadowToast.getTextOfLatestToast().startsWith("Something Wrong!"))
        assertNull(nextScreen())
    }
}
