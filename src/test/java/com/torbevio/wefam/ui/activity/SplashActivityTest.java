/*
 * Checks the start-up path under Robolectric. A first start shows a three-page guide whose skip
 * link is expected only on the last page, and skipping clears the device's first-use flag,
 * finishes the splash and opens the login form. A later start with a saved mobile number goes
 * straight to login with that number filled in. A login attempt with no phone number starts
 * nothing.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs before each test, so no test starts with a user saved by another one.
     */
    @Before
    public void noUserYet() {
        User.clear();
    }

    @Test
    public void firstStartShowsThreeGuidePagesAndSkipOnTheLastOpensLogin() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        ViewPager pager = Host.find(splash.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull("skip shows only on page 3", Host.visible(splash, "tv_skip"));

        // Two swipes move the guide from page 1 to page 3, the only page where the skip link is
        // expected.
        Host.act(splash, "swipe");
        Host.act(splash, "swipe");
        Host.act(splash, "click:tv_skip");
        Activity login = Host.followStarted(splash);

        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        // The default here is true, so this passes only if the splash stored false under the
        // first-use key.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("device", Context.MODE_PRIVATE)
                .getBoolean("is_first_use_V1.0", true));
        assertNotNull(Host.visible(login, "et_phone"));
        assertNotNull(Host.visible(login, "et_pass"));
        assertNotNull(Host.visible(login, "btn_login"));
    }

    @Test
    public void laterStartShowsTheSplashAndMovesOnToLoginByItself() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, unlike apply(), so the flag is stored before the launch below
        // reads it.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putBoolean("is_first_use_V1.0", false).commit();
        User user = User.getUser();
        user.mobile = "13800000009";
        user.saveUser2SP();

        Activity login = Host.launch();

        assertTrue(login instanceof LoginActivity);
        assertEquals("13800000009", ((EditText) Host.visible(login, "et_phone")).getText().toString());
    }

    @Test
    public void loginWithAnEmptyPhoneNumberSendsNothing() throws Exception {
        Activity splash = Host.launch();
        Host.act(splash, "swipe");
        Host.act(splash, "swipe");
        Host.act(splash, "click:tv_skip");
        Activity login = Host.followStarted(splash);
        ((EditText) Host.visible(login, "et_pass")).setText("secret1");

        assertFalse(Host.visible(login, "btn_login").isEnabled());
        // performClick calls a view's click listener even when the view is disabled, so the checks
        // below test that the login code itself starts no activity, shows no toast and saves no
        // user.
        Host.visible(login, "btn_login").performClick();

        assertNull(Host.followStarted(login));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(User.getUser().isEmpty());
    }
}
