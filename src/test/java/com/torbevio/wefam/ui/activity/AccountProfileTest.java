/*
 * Checks that a nickname and a default avatar chosen on the profile screen stay after the main
 * screen finishes, User is cleared and the app is launched again, both on screen and on the
 * server. It takes its setup and helpers from AccountJobsTest and walks User tab, settings, avatar
 * grid and preview, handing each result back innermost first.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.bean.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The profile job alone in its JVM: the app keeps its file paths (PathConstants.StoragePaths) in
 * statics made from the first test's data directory, which a later test of the same class doesn't have.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    @Before
    public void noUserYet() throws Exception {
        // Reuses AccountJobsTest's setup: a new process and the battery-optimisation exemption.
        new AccountJobsTest().noUserYet();
    }

    @Test
    public void profileNicknameAndDefaultAvatarStayAfterARestart() throws Exception {
        Activity main = AccountJobsTest.userTab("13600000007", "secret1");
        Host.act(main, "click:rl_root_icon");
        Activity settings = Host.followStarted(main);
        ((EditText) Host.visible(settings, "et_name")).setText("Ann");
        Host.act(settings, "click:rl_root");
        // The rl_root tap shows a dialog whose tv_title option opens the avatar grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).performClick();
        Activity icons = Host.followStarted(settings);
        RecyclerView grid = (RecyclerView) Host.visible(icons, "rv_list");
        Host.waitFor(() -> grid.getChildCount() > 0);
        // Picks the second avatar in the grid (index 1), which the expected URL below names as
        // personal-2.png.
        grid.getChildAt(1).findViewById(R.id.iv_avatar).performClick();
        Activity preview = Host.followStarted(icons);
        Host.act(preview, "click:btnSubmit");
        // Results go back innermost first, preview to icons and then icons to settings, so
        // settings holds the chosen avatar before btn_ok saves.
        AccountJobsTest.answer(icons, preview);
        AccountJobsTest.answer(settings, icons);
        Host.act(settings, "click:btn_ok");
        Host.waitFor(settings::isFinishing);
        AccountJobsTest.answer(main, settings);
        String avatar = System.getProperty("wefam.server") + "/avatars/personal-2.png";
        assertEquals("Ann", ((TextView) Host.visible(main, "tv_name")).getText().toString());

        // Finishing main and clearing the in-memory User makes the relaunch rebuild the user from
        // what the app kept, which must open MainActivity with no login.
        main.finish();
        ShadowLooper.idleMainLooper();
        User.clear();
        Activity again = Host.launch();
        assertTrue(again instanceof MainActivity);
        Host.act(again, "click:rbUser");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Ann", ((TextView) Host.visible(again, "tv_name")).getText().toString());
        assertEquals(avatar, User.getUser().iconUrl);
        // The server's copy must match too, so the change was saved remotely and not only on the
        // device.
        JSONObject saved = AccountJobsTest.standInUserInfo(User.getUser().token);
        assertEquals("Ann", saved.getString("nickname"));
        assertEquals(avatar, saved.getString("image"));
    }
}
