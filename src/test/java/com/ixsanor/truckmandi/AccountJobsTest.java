/*
 * Robolectric tests that drive the account screens end to end against WebServiceStub. They cover
 * app start routing, the intro slides, sign-up with an OTP, login, password reset, the
 * forced-update check, password change, About, logout and expired sessions. Each test builds
 * activities, fills fields and clicks through AppDriver helpers. It then reads the started
 * intents, dialogs, toasts and field errors the screens leave behind, and checks the server side
 * through auth and call. Field errors are cleared before each click, so an error left from the
 * previous attempt is not taken for a new one. Each account gets its number from newPhone.
 */
package com.ixsanor.truckmandi;

import static com.ixsanor.truckmandi.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsanor.dto.app.LocalVariable;
import com.ixsanor.gcm.GcmMessageHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

/** Jobs 1-6 and 12-15: start, intro, register, log in, forgot password, update, change password, about, log out, 401. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ---- job 1: start and route ----

    @Test
    public void introScreenRoutesByConnectionAndStoredUser() {
        Context app = RuntimeEnvironment.getApplication();
        // With no stored flags the intro routes to the slides. Setting user_verified, then
        // VERIFIED_AS_BOTH, moves the target to the customer home and then to the carrier home.
        // The flags stay set between calls, so this order matters.
        assertEquals(SlideIntroScreen.class.getName(), routeFromIntro());
        Prefs.setBoolPref(app, LocalVariable.user_verified, true);
        assertEquals(MainActivity1.class.getName(), routeFromIntro());
        Prefs.setBoolPref(app, Prefs.VERIFIED_AS_BOTH, true);
        assertEquals(CarrierMainActivity.class.getName(), routeFromIntro());

        // Without an active network, IntroScreen shows the no-network panel instead of routing.
        // Even after the 1.5 s delay nothing starts until the call button is pressed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.no_network).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(intro, R.id.call_us_button);
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button dials the support number directly and closes the intro.
        assertEquals("tel:01100000000", call.getDataString());
        assertTrue(intro.isFinishing());
    }

    /** The screen IntroScreen opens 1.5 s after it starts, and not before. */
    private static String routeFromIntro() {
        Robolectric.buildActivity(IntroScreen.class).setup();
        // Idling 1400 ms and then 100 ms more shows that the start happens after 1400 ms and by
        // 1500 ms, not earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return started();
    }

    // ---- job 2: intro slides ----

    @Test
    public void introSlidesLeadToSignUpLoginAndExit() {
        SlideIntroScreen slides = (SlideIntroScreen) launch();
        ViewPager pager = slides.findViewById(R.id.slide_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Pages and titles are index-aligned: page i must be of class pages[i], and its first
        // child must read titles[i].
        Class<?>[] pages = {SlideIntroScreenOne.class, SlideIntroScreenTwo.class, SlideIntroScreenThree.class};
        String[] titles = {"Book a Truck", "Compare Quotes", "Find Loads"};
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            // Moving to each page without animation and then idling lets the pager create that
            // fragment, so its getView is non-null.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], adapter.getItem(i).getClass());
            assertEquals(titles[i], ((TextView) ((ViewGroup) adapter.getItem(i).getView()).getChildAt(0)).getText().toString());
        }
        click(slides, R.id.sign_up_button);
        Intent signUp = nextIntent();
        assertEquals(Register1.class.getName(), signUp.getComponent().getClassName());
        // Register1 receives the caller's name in the "calling activity" extra.
        assertEquals("SlideIntroScreen", signUp.getStringExtra("calling activity"));
        click(slides, R.id.loginOpen);
        assertEquals(Login1.class.getName(), started());
        slides.onBackPressed();
        // Back on the slides asks to confirm the exit. Confirming sends a home-category intent
        // rather than just finishing.
        assertEquals(slides.getString(R.string.messageexit), dialogMessage());
        confirm();
        assertTrue(nextIntent().hasCategory(Intent.CATEGORY_HOME));
    }

    // ---- job 3: register ----

    @Test
    public void newCustomerRegistersWithTheOtp() {
        String phone = newPhone();
        Activity slides = launch();
        click(slides, R.id.sign_up_button);
        // R.id.customer picks the customer role. The OTP is read from WebServiceStub for this
        // number.
        RegisterOtp otp = signUp(next(), phone, R.id.customer);
        type(otp, R.id.otp, WebServiceStub.otpFor(phone));
        click(otp, R.id.Registerotp);
        assertEquals(Login1.class.getName(), started());
        assertEquals("role_customer", auth(phone, "pw1"));
    }

    @Test
    public void registerAsTransporterRefusesAWrongOtpAndAKnownNumber() {
        String phone = newPhone();
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        click(login, R.id.Register);
        Register1 form = next();
        RegisterOtp otp = signUp(form, phone, R.id.both);
        // Picks an OTP that must differ from the real one: 000000, or 111111 when the real OTP is
        // 000000.
        type(otp, R.id.otp, "000000".equals(WebServiceStub.otpFor(phone)) ? "111111" : "000000");
        click(otp, R.id.Registerotp);
        shows("You have entered a wrong OTP");
        // After a wrong OTP the Back control is shown, yet the same screen still accepts the
        // correct OTP.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.Back).getVisibility());
        type(otp, R.id.otp, WebServiceStub.otpFor(phone));
        click(otp, R.id.Registerotp);
        assertEquals(Login1.class.getName(), started());
        assertEquals("role_carrier", auth(phone, "pw1"));

        // Signing up again with the same form and number still reaches the OTP screen. The refusal
        // comes only after the OTP is given.
        RegisterOtp again = signUp(form, phone, R.id.both);
        type(again, R.id.otp, WebServiceStub.otpFor(phone));
        click(again, R.id.Registerotp);
        shows("User Already Exist. Please use forgot password to change your password");
    }

    private static RegisterOtp signUp(Register1 form, String phone, int role) {
        // The email is derived from the phone, so each user's email differs with the number.
        type(form, R.id.email, phone + "@example.com");
        type(form, R.id.phone, phone);
        type(form, R.id.passw_register, "pw1");
        type(form, R.id.passw_register_re, "pw1");
        click(form, role);
        click(form, R.id.Register1);
        return next();
    }

    // ---- the checks of Register1 and Login1, as the screen shows them ----

    @Test
    public void registerAndLoginShowTheirFieldErrors() {
        // No role chosen and no password on Login1: none of these clicks sends anything.
        Register1 form = Robolectric.buildActivity(Register1.class,
                new Intent().putExtra("calling activity", "Login1")).setup().get();
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        String bad = "Invalid Phone Number";
        // Each row is an input and its expected error, where null means the input is accepted. Ten
        // digits starting with 7, 8 or 9 pass. A leading 6, nine digits, a +91 prefix, a space or
        // an empty field fail. The same inputs go to Register1's phone field and Login1's username
        // field.
        String[][] phones = {{"9876543210", null}, {"7000000000", null}, {"8999999999", null}, {"6123456789", bad},
                {"987654321", bad}, {"+919876543210", bad}, {"98765 4321", bad}, {"", bad}};
        for (String[] p : phones) {
            type(form, R.id.phone, p[0]);
            // The input is the assertion message, so a failure names the phone number that broke
            // it.
            assertEquals(p[0], p[1], errorAfter(form, R.id.Register1, R.id.phone));
            type(login, R.id.email, p[0]);
            assertEquals(p[0], p[1], errorAfter(login, R.id.login, R.id.email));
        }
        // By now the username field holds the last phone input, which is empty, and Login1 flags
        // the missing password.
        assertEquals("Please enter password", errorAfter(login, R.id.login, R.id.password));

        // An accepted address needs an @ and a domain with a dot followed by at least two letters.
        // A missing @, a one-letter ending, a space or a doubled @ are refused.
        String[][] emails = {{"a@b.co", null}, {"first.last@mail-host.example.in", null}, {"a+b_c-1@x.org", null},
                {"a@b", "Invalid Email"}, {"a@b.c", "Invalid Email"}, {"ab.com", "Invalid Email"},
                {"a b@c.com", "Invalid Email"}, {"a@@b.com", "Invalid Email"}, {"", "Invalid Email"}};
        for (String[] e : emails) {
            type(form, R.id.email, e[0]);
            assertEquals(e[0], e[1], errorAfter(form, R.id.Register1, R.id.email));
        }

        // Columns: password, repeat, expected error on the password field, expected error on the
        // repeat field.
        String[][] passwords = {{"", "", "Please choose a password", "Please re-enter password"},
                {"a", "", null, "Please re-enter password"}, {"a", "b", null, "Please enter the same password"},
                {"a", "a", null, null}};
        for (String[] p : passwords) {
            type(form, R.id.passw_register, p[0]);
            type(form, R.id.passw_register_re, p[1]);
            ((TextView) form.findViewById(R.id.passw_register)).setError(null);
            assertEquals(p[3], errorAfter(form, R.id.Register1, R.id.passw_register_re));
            assertEquals(p[2], error(form, R.id.passw_register));
        }
    }

    // ---- job 4: log in ----

    @Test
    public void customerLogsInFromTheLauncher() {
        String phone = newPhone();
        // The account exists on WebServiceStub before the app opens, and the launcher still shows
        // the slides because no user is stored yet.
        registerUser(phone, "secret1", "ROLE_CUSTOMER");
        Activity slides = launch();
        assertTrue(slides instanceof SlideIntroScreen);
        click(slides, R.id.loginOpen);
        Login1 login = next();
        type(login, R.id.email, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertTrue(next() instanceof MainActivity1);
        // A successful login stores the phone number as USER_NAME.
        assertEquals(phone, Prefs.getStrPref(login, Prefs.USER_NAME));
    }

    @Test
    public void loginOpensTheCarrierHomeAndRefusesAWrongPassword() {
        String phone = newPhone();
        registerUser(phone, "pw1", "ROLE_CARRIER");
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        // A wrong password shows the error dialog and leaves Login1 usable; the same screen then
        // logs in.
        logIn(login, phone, "wrong");
        shows("Username/Password incorrect");
        logIn(login, phone, "pw1");
        assertEquals(CarrierMainActivity.class.getName(), started());
        // A carrier login sets both the carrier flag and user_verified.
        assertTrue(Prefs.getBoolPref(login, Prefs.VERIFIED_AS_BOTH));
        assertTrue(Prefs.getBoolPref(login, LocalVariable.user_verified));
    }

    // ---- job 5: forgot password ----

    @Test
    public void forgotPasswordSetsANewPasswordToLogInWith() {
        String phone = newPhone();
        registerUser(phone, "old1", "ROLE_CUSTOMER");
        forgot(Robolectric.buildActivity(Login1.class).setup().get(), phone);
        forgotpass reset = next();
        // The reset needs the OTP from WebServiceStub and the new password twice; Login1 then
        // accepts the new password.
        type(reset, R.id.otp_pssreset, WebServiceStub.otpFor(phone));
        type(reset, R.id.passw_register_pssreset, "new1");
        type(reset, R.id.passw_register_re_pssreset, "new1");
        click(reset, R.id.Submit_resetpss);
        Login1 login = next();
        logIn(login, phone, "new1");
        assertTrue(next() instanceof MainActivity1);
    }

    @Test
    public void forgotPasswordRefusesNoNumberAnUnknownNumberAndAWrongOtp() {
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        // An empty number is caught in the app with a toast; an unregistered number is refused in
        // a dialog.
        forgot(login, "");
        assertEquals("Please Enter Registered Phone No.", ShadowToast.getTextOfLatestToast());
        forgot(login, newPhone());
        shows("You are not registered with us");

        String phone = newPhone();
        registerUser(phone, "old1", "ROLE_CUSTOMER");
        forgot(login, phone);
        forgotpass reset = next();
        type(reset, R.id.otp_pssreset, "000000".equals(WebServiceStub.otpFor(phone)) ? "111111" : "000000");
        type(reset, R.id.passw_register_pssreset, "new1");
        type(reset, R.id.passw_register_re_pssreset, "new2");
        // A mismatched repeat is flagged on the field before any OTP check.
        assertEquals("Please enter the same password", errorAfter(reset, R.id.Submit_resetpss, R.id.passw_register_re_pssreset));
        type(reset, R.id.passw_register_re_pssreset, "new1");
        click(reset, R.id.Submit_resetpss);
        shows("You have entered a wrong OTP");
        // Neither refusal changed the password: the old one still authenticates.
        assertEquals("role_customer", auth(phone, "old1"));
    }

    /** Login1's forgot-password dialog, the number typed and sent. */
    private static void forgot(Login1 login, String phone) {
        // The forgot link opens a dialog; the number goes into its forgot_input field before
        // confirming.
        click(login, R.id.frgt_psswrd);
        ((TextView) dialog().findViewById(R.id.forgot_input)).setText(phone);
        confirm();
    }

    // ---- job 6: forced update ----

    @Test
    public void anOlderAppIsSentToTheStoreFromLogin() {
        Context app = RuntimeEnvironment.getApplication();
        WebServiceStub.start(); // AppDriver starts it only once first used
        // Version 2 is above the installed version, so the check stores "yes".
        WebServiceStub.setLatestVersion(2);
        try {
            ((MyApp) app).onCreate(); // the app starts and asks for the current version
            // The version check runs asynchronously, so the test polls the preference instead of
            // reading it once.
            waitUntil(() -> "yes".equals(Prefs.getStrPref(app, Prefs.VERSION_CHANGE)));
            Activity slides = launch();
            click(slides, R.id.loginOpen);
            next();
            assertEquals(app.getString(R.string.app_update), dialogMessage());
            // The update dialog cannot be cancelled.
            assertFalse(shadowOf(dialog()).isCancelable());
            confirm();
            Intent store = nextIntent();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.ixsanor.truckmandi", store.getDataString());
        } finally {
            WebServiceStub.setLatestVersion(1);
        }
        ((MyApp) app).onCreate(); // the same version: no update asked
        // Running onCreate again with version 1 overwrites the stored flag with "no".
        waitUntil(() -> "no".equals(Prefs.getStrPref(app, Prefs.VERSION_CHANGE)));
    }

    // ---- job 12: change password ----

    @Test
    public void changePasswordFromTheCustomerDrawer() {
        String phone = newPhone();
        // The change-password entry lives in the drawer's account panel, which account() opens.
        account(home(phone, "ROLE_CUSTOMER")).findViewById(R.id.change_password_panel).performClick();
        ChangePassword screen = next();
        changePassword(screen, "pw1", "pw2", "pw2");
        // The toast is checked only once the screen is finishing, so the test waits for that
        // first.
        waitUntil(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("role_customer", auth(phone, "pw2"));
    }

    @Test
    public void changePasswordFromTheCarrierDrawerChecksItsFields() {
        String phone = newPhone();
        account(home(phone, "ROLE_CARRIER")).findViewById(R.id.change_password_panel).performClick();
        ChangePassword screen = next();
        // With every field empty, one click gives each of the three fields its own error.
        changePassword(screen, "", "", "");
        assertEquals("Please enter current password", error(screen, R.id.current_password));
        assertEquals("Please choose a password", error(screen, R.id.new_password));
        assertEquals("Please re-enter password", error(screen, R.id.new_password_re));
        // Once a new password is given, only the repeat field is still flagged.
        changePassword(screen, "pw1", "pw2", "");
        assertNull(error(screen, R.id.new_password));
        assertEquals("Please re-enter password", error(screen, R.id.new_password_re));
        changePassword(screen, "pw1", "pw2", "pw3");
        assertEquals("Please enter the same password", error(screen, R.id.new_password_re));
        assertNull(error(screen, R.id.current_password));
        // A wrong current password passes the field checks and is refused in a dialog. The screen
        // stays open and the old password still works.
        changePassword(screen, "wrong", "pw2", "pw2");
        shows("Current password is incorrect");
        assertFalse(screen.isFinishing());
        assertEquals("role_carrier", auth(phone, "pw1"));
    }

    private static void changePassword(ChangePassword screen, String current, String password, String again) {
        int[] fields = {R.id.current_password, R.id.new_password, R.id.new_password_re};
        String[] values = {current, password, again};
        // Each field's error is cleared after typing, so the asserts after the click see only what
        // that click set.
        for (int i = 0; i < 3; i++) {
            type(screen, fields[i], values[i]);
            ((TextView) screen.findViewById(fields[i])).setError(null);
        }
        click(screen, R.id.change_password_button);
    }

    // ---- job 13: about us ----

    @Test
    public void aboutUsOpensFromBothDrawers() {
        for (String role : new String[] {"ROLE_CUSTOMER", "ROLE_CARRIER"}) {
            // Each role gets a new account and home screen. The About entry sits directly in the
            // drawer, not in the account panel.
            drawer(home(newPhone(), role)).findViewById(R.id.about_layout).performClick();
            AboutUs about = next();
            assertEquals("About Us", about.getTitle().toString());
        }
    }

    // ---- job 14: log out ----

    @Test
    public void logOutFromBothDrawersForgetsTheUser() {
        Context app = RuntimeEnvironment.getApplication();
        for (String role : new String[] {"ROLE_CUSTOMER", "ROLE_CARRIER"}) {
            Activity home = home(newPhone(), role);
            // The session id is kept so the test can show afterwards that the server no longer
            // accepts it.
            String session = Prefs.getStrPref(app, Prefs.JSESSION_ID);
            // Pending notification ids are seeded so the test can show that logout empties both
            // lists.
            GcmMessageHandler.gcmPending.add("1");
            GcmMessageHandler.gcmBookingIdIncoming.add("1");
            account(home).findViewById(R.id.logout_panel).performClick();
            assertEquals("Are You Sure?", dialogMessage());
            confirm();
            assertEquals(Login1.class.getName(), started());
            assertEquals("", Prefs.getStrPref(app, Prefs.USER_NAME));
            assertEquals("", Prefs.getStrPref(app, Prefs.JSESSION_ID));
            assertFalse(Prefs.getBoolPref(app, LocalVariable.user_verified));
            assertTrue(GcmMessageHandler.gcmPending.isEmpty() && GcmMessageHandler.gcmBookingIdIncoming.isEmpty());
            // The session held before logout now gets a login-required answer.
            assertTrue(call("POST", "api/user/app/changePassword", "currentPassword=pw1&newPassword=x", session)
                    .contains("login required"));
        }
    }

    // ---- job 15: session expiry (401) ----

    @Test
    public void anUnauthorisedAnswerLeadsToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // No user stored (Register1 marks the install verified before any login): straight to Login1.
        Prefs.setBoolPref(app, LocalVariable.user_verified, true);
        assertTrue(launch() instanceof MainActivity1);
        awaitLogins(2); // one 401 for each tab
        // With no stored user, the 401s leave the verified flag set.
        assertTrue(Prefs.getBoolPref(app, LocalVariable.user_verified));
        // A stored user whose session has expired: Logout forgets the user, then Login1.
        Prefs.setStrPref(app, Prefs.USER_NAME, newPhone());
        Prefs.setStrPref(app, Prefs.JSESSION_ID, "EXPIRED");
        assertTrue(launch() instanceof MainActivity1);
        awaitLogins(2);
        assertEquals("", Prefs.getStrPref(app, Prefs.USER_NAME));
        assertFalse(Prefs.getBoolPref(app, LocalVariable.user_verified));
    }

    private static void awaitLogins(int count) {
        // A one-element array lets the lambda keep its count across polls. Only intents for Login1
        // count; other started activities are taken from the queue and skipped.
        int[] seen = {0};
        waitUntil(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(Login1.class.getName())) {
                seen[0]++;
            }
            return seen[0] == count;
        });
    }

    // ---- shared steps ----

    private static String started() {
        // Takes the next started intent off the queue and returns its target class name.
        return nextIntent().getComponent().getClassName();
    }

    private static void logIn(Login1 login, String phone, String password) {
        type(login, R.id.email, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
    }

    /** A new user of the role, logged in through Login1: the home screen it opens. */
    private static Activity home(String phone, String role) {
        registerUser(phone, "pw1", role);
        logIn(Robolectric.buildActivity(Login1.class).setup().get(), phone, "pw1");
        return next();
    }

    /** The home screen's drawer: its list has one row, the whole drawer. */
    private static View drawer(Activity home) {
        ListView list = home.findViewById(R.id.left_drawer);
        // Asks the adapter for row 0 directly, so the drawer does not need to be open or laid out.
        return list.getAdapter().getView(0, null, list);
    }

    /** The drawer with its account panel opened. */
    private static View account(Activity home) {
        View drawer = drawer(home);
        // change_password_logout opens the account panel, and both of its entries must then be
        // visible.
        drawer.findViewById(R.id.change_password_logout).performClick();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.change_password_panel).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.logout_panel).getVisibility());
        return drawer;
    }

    private static String auth(String phone, String password) {
        // Posts the credentials straight to the auth endpoint with no session; the answer is
        // compared with role names.
        return call("POST", "auth", "username=" + phone + "&password=" + password, null);
    }

    private static String error(Activity screen, int field) {
        CharSequence error = ((TextView) screen.findViewById(field)).getError();
        // Returns null when the field has no error, so asserts can check that an error is absent.
        return error == null ? null : error.toString();
    }

    /** Clears the field's error, clicks the button, and gives the error the field then shows. */
    private static String errorAfter(Activity screen, int button, int field) {
        ((TextView) screen.findViewById(field)).setError(null);
        click(screen, button);
        return error(screen, field);
    }

    /** Waits until the dialog on top shows the message. */
    private static void shows(String message) {
        try {
            // If waitUntil times out, a plain assertEquals fails instead, naming the message
            // expected and the one shown.
            waitUntil(() -> message.equals(latestMessage()));
        } catch (AssertionError timedOut) {
            assertEquals(message, latestMessage());
        }
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing counts as no message, so a dismissed dialog
        // cannot match.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void otpCheckedWithoutAConnectionLeavesTheScreenUsable() {
        click(launch(), R.id.sign_up_button);
        RegisterOtp otp = signUp(next(), newPhone(), R.id.customer);
        // The connection is removed only after the OTP screen opens, so only the OTP check runs
        // offline.
        shadowOf((ConnectivityManager) otp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(otp, R.id.otp, "123456");
        click(otp, R.id.Registerotp);
        // No dialog is left showing and the screen only toasts, so the OTP can be entered again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
