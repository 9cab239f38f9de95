/*
 * Logs a new account in, creates a family group named "Smiths" with the first ready-made icon,
 * then renames it from the group settings. It borrows the password and the screen helpers from
 * GroupJobsTest. Each icon screen's result is handed back by hand, innermost first. The result is
 * checked both on the main list and in the server's group list fetched over HTTP.
 */
package com.torbevio.wefam.ui.activity;

import static com.torbevio.wefam.ui.activity.GroupJobsTest.PW;
import static com.torbevio.wefam.ui.activity.GroupJobsTest.answer;
import static com.torbevio.wefam.ui.activity.GroupJobsTest.listGroups;
import static com.torbevio.wefam.ui.activity.GroupJobsTest.open;
import static com.torbevio.wefam.ui.activity.GroupJobsTest.settings;
import static com.torbevio.wefam.ui.activity.GroupJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating a family group with an icon and renaming it. A class of its own: the app keeps
 * its file paths in statics made once per process, and the image picker's files must lie under
 * the data directory of the same (Robolectric) start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupCreateTest {

    @Test
    public void createAFamilyGroupWithAReadyMadeIconThenRenameIt() throws Exception {
        User.clear();
        Host.register("13700000004", PW);
        Activity main = Host.logIn("13700000004", PW);

        Activity create = open(main, "click:tv_create_group");
        ((EditText) Host.visible(create, "etName")).setText("Smiths");
        Host.act(create, "click:rlRoot");
        // The dialog that clicking rlRoot opens offers the ready-made icons through its title row,
        // and that click starts the icon grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).performClick();
        Activity icons = Host.followStarted(create);
        RecyclerView grid = (RecyclerView) Host.visible(icons, "rv_list");
        // The grid fills after the screen starts, so its first child is only clicked once one
        // exists.
        Host.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        Activity preview = Host.followStarted(icons);
        // The preview's img_res extra is kept so it can later be compared with the group_img the
        // server stored.
        String icon = preview.getIntent().getStringExtra("img_res");
        Host.act(preview, "click:btnSubmit");
        // Results go back from the preview to the grid, then from the grid to the create screen,
        // in the order the screens close.
        answer(icons, preview);
        answer(create, icons);
        Host.act(create, "click:btnOk");
        // A new group shows its member count, and the creator alone makes it 1.
        Host.waitFor(() -> texts(main).contains("Smiths (1)"));
        assertTrue(create.isFinishing());
        // The account has no other group, so the new group is entry 0 of data.
        assertEquals(icon, new JSONObject(listGroups("13700000004")).getJSONArray("data").getJSONObject(0).getString("group_img"));

        Activity settings = settings(main, "Smiths (1)");
        Activity edit = open(settings, "click:rl_root_modify_name");
        ((EditText) Host.visible(edit, "etName")).setText("");
        // An emptied name is refused with a toast, and the edit screen stays open.
        Host.act(edit, "click:btnOk");
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.name_not_null)));
        assertFalse(edit.isFinishing());
        ((EditText) Host.visible(edit, "etName")).setText("Smith family");
        Host.act(edit, "click:btnOk");
        Host.waitFor(edit::isFinishing);
        assertTrue(texts(settings).contains("Smith family"));
        // The new name reaches the settings screen at once, but it reaches the main list only
        // after a reload, hence the wait.
        Host.waitFor(() -> texts(main).contains("Smith family (1)"));
        assertTrue(listGroups("13700000004").contains("Smith family"));
    }
}
