package com.ixsanor.truckmandi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import com.ixsanor.CustomAdapters.SectionsPagerAdapter;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.app.LocalVariable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStub;

/**
 * Drives the app in Robolectric as a user would: from the launcher activity, against the web
 * service stand-in, following each screen the app starts.
 */
public final class AppDriver {

    private static final Random RANDOM = new Random();

    static {
        WebServiceStub.start();
    }

    private AppDriver() {
    }

    /** Starts IntroScreen and returns the screen it routes to after its delay. */
    static Activity launch() {
        Activity intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next();
    }

    /** Runs the main looper, and lets the app's background threads work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity intent the app started. */
    static Intent nextIntent() {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Creates and resumes the next screen the app started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        Intent intent = nextIntent();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, once one shows; progress dialogs are passed over. */
    static Dialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    static void clickDialogButton(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void confirm() {
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** A phone number that no test used before: ten digits, 9 first. */
    static String newPhone() {
        return "9" + (100000000 + RANDOM.nextInt(900000000));
    }

    /** Registers a user straight at the web service, as RegisterOtp would. */
    static void registerUser(String phone, String password, String role) {
        call("GET", "api/user/generateOTP/" + phone + "/", null, null);
        call("GET", "api/user/authenticateOTP/" + WebServiceStub.otpFor(phone) + "/" + phone, null, null);
        call("POST", "api/user/app/register", "userDTO.email=" + phone + "%40example.com&userDTO.phone=" + phone
                + "&userDTO.password=" + password + "&userDTO.roles=" + role, null);
    }

    /** Logs the registered user in straight at the web service (POST auth, as Login1 does): its JSESSIONID. */
    static String login(String phone, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "auth").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("username=" + phone + "&password=" + password).getBytes(StandardCharsets.UTF_8));
            }
            String cookie = connection.getHeaderField("Set-Cookie");
            return cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new user of the role (ROLE_CUSTOMER / ROLE_CARRIER), registered and logged in: its JSESSIONID. */
    static String newSession(String role) {
        String phone = newPhone();
        registerUser(phone, "secret1", role);
        return login(phone, "secret1");
    }

    /** Signs a new user of the role in and stores it as Login1 does after POST auth: its JSESSIONID. */
    static String signIn(String role) {
        String phone = newPhone();
        registerUser(phone, "secret1", role);
        String session = login(phone, "secret1");
        Context app = RuntimeEnvironment.getApplication();
        Prefs.setStrPref(app, Prefs.JSESSION_ID, session);
        Prefs.setStrPref(app, Prefs.USER_NAME, phone);
        Prefs.setBoolPref(app, LocalVariable.user_verified, true);
        Prefs.setBoolPref(app, Prefs.VERIFIED_AS_BOTH, role.equals("ROLE_CARRIER"));
        Prefs.setBoolPref(app, Prefs.VERIFIED_AS_CUSTOMER, role.equals("ROLE_CUSTOMER"));
        return session;
    }

    /** The customer of the session books a truck straight at the web service, as SearchActivity sends it: the id. */
    static String postLoad(String customer) {
        String q = "&bookingQueryDTO.bookingQueryCache.";
        call("POST", "api/booking/app/search", q.substring(1) + "route.source.name=Pune%2C+Maharashtra%2C+India" + q
                + "route.source.id=place-pune" + q + "route.source.lat=18.5204" + q + "route.source.lng=73.8567" + q
                + "route.destination.name=Nagpur%2C+Maharashtra%2C+India" + q + "route.destination.id=place-nagpur" + q
                + "route.destination.lat=21.1458" + q + "route.destination.lng=79.0882" + q + "truckType.id=2" + q
                + "truckCount=1" + q + "loadType.id=1" + q + "weight=12" + q + "pickupTime=20+Dec+2025+10%3A30" + q
                + "paymentTermsDTO.id=1" + q + "expectedPrice=No+expected+Quote", customer);
        String cards = call("GET", "api/customer/getCustomerPanelCardsByStatus?statusValues=pending", null, customer);
        return cards.replaceFirst("^\\[\\{\"bookingQueryId\":(\\d+),.*", "$1");
    }

    /** The card of the load ("#id") in a tab (0, 1) of a home screen (CarrierMainActivity, MainActivity1), or null. */
    static View card(Activity home, int tab, String load) {
        ViewPager pager = home.findViewById(R.id.pager);
        RecyclerView list = ((SectionsPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.confirmed_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = list.getChildAt(i).findViewById(R.id.booking_id);
            if (id != null && id.getText().toString().equals("#" + load)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A plain HTTP call to the stand-in; the body of its answer. */
    static String call(String method, String path, String form, String sessionId) {
        try {
            String url = AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + path;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (sessionId != null) {
                connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
