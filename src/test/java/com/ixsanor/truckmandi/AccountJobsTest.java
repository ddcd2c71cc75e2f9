package com.ixsanor.truckmandi;

import static com.ixsanor.truckmandi.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void customerLogsInFromTheLauncher() {
        String phone = newPhone();
        registerUser(phone, "secret1", "ROLE_CUSTOMER");
        Activity slides = launch();
        assertTrue(slides instanceof SlideIntroScreen);
        click(slides, R.id.loginOpen);
        Login1 login = next();
        type(login, R.id.email, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertTrue(next() instanceof MainActivity1);
        assertEquals(phone, Prefs.getStrPref(login, Prefs.USER_NAME));
    }
}
