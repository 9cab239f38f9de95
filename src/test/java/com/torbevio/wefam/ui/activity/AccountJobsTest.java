/*
 * Drives the app's account screens end to end under Robolectric, against an HTTP server whose base
 * address comes from the wefam.server system property. Each test starts from a new app process
 * with no user (noUserYet) and ends it (endProcess). The static helpers chain screens by
 * performing one Host action and then following the activity it started, so a test walks splash,
 * login, main and the User tab's rows in that order. Results are checked three ways: on the UI, in
 * User and ImConfig, and by posting straight to the server through post, which tests also use to
 * create accounts and groups first.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.mina.ImConfig;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.ConfirmDialog;
import com.torbevio.wefam.ui.view.EditView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void noUserYet() throws Exception {
        // Paired with Host.endProcess in endProcess; every test below assumes it begins with no
        // user logged in.
        Host.newProcess();
        // A device where the app may already run in the background, so no battery prompt comes between.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /**
     * Walks from the splash screen to login with two swipes and a tv_skip tap; followStarted then
     * returns the activity that the tap launched.
     */
    static Activity loginScreen() throws Exception {
        Activity splash = Host.launch();
        Host.act(splash, "swipe");
        Host.act(splash, "swipe");
        Host.act(splash, "click:tv_skip");
        return Host.followStarted(splash);
    }

    /**
     * Performs one Host step on from, written as "click:<id name>" or "swipe" in these tests, and
     * returns the screen that step started.
     */
    static Activity open(Activity from, String step) throws Exception {
        Host.act(from, step);
        return Host.followStarted(from);
    }

    /** Taps a row of the User tab (an ArrowView: its inner root takes the tap). */
    static Activity row(Activity main, String id) throws Exception {
        Host.visible(main, id).findViewById(R.id.root).performClick();
        return Host.followStarted(main);
    }

    /**
     * Goes through EditView.setContent, the custom field's own setter, so the text reaches the
     * field the screen reads on submit.
     */
    static void type(Activity activity, String editViewId, String text) {
        ((EditView) Host.visible(activity, editViewId)).setContent(text);
    }

    /**
     * Fires only the first ClickableSpan, so the text must be Spanned and hold at least one span;
     * otherwise the cast or the [0] index throws.
     */
    static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /**
     * Asserts the screen is a CommonWebActivity, with the real class name as the failure message,
     * and returns the last URL its web_view loaded as the WebView shadow recorded it.
     */
    static String loaded(Activity web) {
        assertTrue(web.getClass().getName(), web instanceof CommonWebActivity);
        return shadowOf((WebView) Host.visible(web, "web_view")).getLastLoadedUrl();
    }

    /**
     * For example, page(1) is <wefam.server>/api/index.php/display/service?index=1, the page the
     * register screen's terms link must load.
     */
    static String page(int index) {
        return System.getProperty("wefam.server") + "/api/index.php/display/service?index=" + index;
    }

    /**
     * Registers the account, logs in, checks that login landed on MainActivity and switches to the
     * User tab; the one-second idle runs main-looper tasks posted up to a second ahead, so the
     * tab's rows exist before they are tapped.
     */
    static Activity userTab(String phone, String pw) throws Exception {
        Host.register(phone, pw);
        Activity main = Host.logIn(phone, pw);
        assertTrue(main.getClass().getName(), main instanceof MainActivity);
        Host.act(main, "click:rbUser");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    static Activity logIn(Activity login, String phone, String pw) throws Exception {
        // Counted before the tap so that the wait below only reacts to a toast shown by this
        // attempt, not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        ((TextView) Host.visible(login, "et_phone")).setText(phone);
        ((TextView) Host.visible(login, "et_pass")).setText(pw);
        Host.act(login, "click:btn_login");
        // Waits for whichever of three outcomes comes first: a started screen (success), a new
        // toast (as with a wrong password) or a showing ConfirmDialog (as with an unknown phone).
        // followStarted then gives the new screen, or null in the refusal cases, as refusals()
        // checks.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts
                || ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return Host.followStarted(login);
    }

    /** Hands a finished screen's result back to the screen that started it, as the device does. */
    static void answer(Activity caller, Activity callee) {
        // Passes the callee's starting intent, result code and result data to the caller's
        // onActivityResult through its shadow, then idles the main looper so the caller's handling
        // has run before the next assertion.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registerOnTheRegisterScreenThenLogIn() throws Exception {
        Activity login = loginScreen();
        Activity register = open(login, "click:tv_register");
        type(register, "ev_phone", "13600000001");
        type(register, "ev_email", "ann@mail.test");
        type(register, "ev_pass", "secret1");
        type(register, "ev_confirm", "secret1");
        CheckBox terms = (CheckBox) Host.visible(register, "cb_agreement_1");
        CheckBox privacy = (CheckBox) Host.visible(register, "cb_agreement_2");
        // Each checkbox's text carries a link that opens its document: terms must load page 1 and
        // privacy page 4, before either box is ticked.
        tapLink(terms);
        assertEquals(page(1), loaded(Host.followStarted(register)));
        tapLink(privacy);
        assertEquals(page(4), loaded(Host.followStarted(register)));
        terms.performClick();
        privacy.performClick();
        Host.act(register, "click:btn_register");
        ViewFlipper done = (ViewFlipper) Host.visible(register, "vf");
        // Registration ends either with the ViewFlipper on its second child or with a toast; the
        // assertNull after it rules out the toast branch.
        Host.waitFor(() -> done.getDisplayedChild() == 1 || ShadowToast.getLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Runs work posted up to one second ahead, after which the register screen must be
        // finishing and its result ready to hand back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(register.isFinishing());
        // The result handed back fills the login screen's phone field, which the next assertion
        // checks before logging in with it.
        answer(login, register);

        assertEquals("13600000001", ((TextView) Host.visible(login, "et_phone")).getText().toString());
        Host.act(login, "click:btn_login");
        // Only a started screen counts here, since this login is expected to succeed.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = Host.followStarted(login);

        assertTrue(main instanceof MainActivity);
        assertEquals("13600000001", User.getUser().mobile);
        // The token login returned is kept (User, and the account in ImConfig) and is one the stand-in knows.
        assertEquals("13600000001", standInUserInfo(User.getUser().token).getString("nickname")); // named by number
        // The IM account is set asynchronously after login, so this waits for it instead of
        // asserting at once.
        Host.waitFor(() -> "13600000001".equals(ImConfig.getInstance().getAccount()));
    }

    @Test
    public void forgotPasswordShowsTheMaskedEmail() throws Exception {
        // The account is created on the server first, so the forgot-password lookup for this phone
        // finds it.
        Host.register("13600000002", "secret1");
        Activity login = loginScreen();
        Activity forget = open(login, "click:tv_forget");
        type(forget, "ev_phone", "13600000002");
        Host.act(forget, "click:btn_submit");
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("A new password has been sent to 13***@mail.test",
                ((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
        // Confirming the dialog must close the forgot-password screen.
        shown.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void changePasswordOnTheUserTab() throws Exception {
        Activity main = userTab("13600000003", "secret1");
        Activity modify = row(main, "av_modify_pass");
        type(modify, "ev_pw_old", "secret1");
        type(modify, "ev_pw_new", "secret2");
        type(modify, "ev_pw_again", "secret2");
        Host.act(modify, "click:btn_submit");
        Host.waitFor(modify::isFinishing);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The server answers a login with code 0 only for the right password: after the change the
        // old one gets 1 and the new one 0.
        assertEquals(1, standInLogin("13600000003", "secret1"));
        assertEquals(0, standInLogin("13600000003", "secret2"));
    }

    @Test
    public void agreementTermsTextAndAboutPages() throws Exception {
        Host.register("13600000004", "secret1");
        // Logs in through the API alone to get a token and creates a group named Family with it,
        // so the chat list later has a row to open.
        String token = new JSONObject(post("user/login", "phone=13600000004&password=secret1", null))
                .getJSONObject("data").getString("token");
        post("bind/create_groups", "type=1&group_name=Family", token);
        Activity login = loginScreen();
        // The login screen's agreement link loads page 2.
        assertEquals(page(2), loaded(open(login, "click:tv_agreement")));
        Activity main = logIn(login, "13600000004", "secret1");

        // Binding a watch (the data file's 860000000000001) from the group's chat shows the watch clause.
        // the tabs come once user_info has answered
        Host.waitFor(() -> Host.visible(main, "rv_list_chat") != null);
        RecyclerView chats = (RecyclerView) Host.visible(main, "rv_list_chat");
        Host.waitFor(() -> chats.getChildCount() > 0);
        // Opens the first chat, which is the Family group, then its tv_remind action, which leads
        // to the bind screen.
        chats.getChildAt(0).performClick();
        Activity bind = open(Host.followStarted(main), "click:tv_remind");
        Host.act(bind, "click:rlCode");
        // The rlCode tap shows a dialog for typing the watch's code; its OK button submits the
        // code.
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.et_input_code)).setText("860000000000001");
        code.findViewById(R.id.tv_input_ok).performClick();
        // The bind request is answered asynchronously, so this waits until the bind screen starts
        // the setting screen.
        Host.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Activity setting = Host.followStarted(bind);
        tapLink((TextView) Host.visible(setting, "tv_watch_tips"));
        assertEquals(page(5), loaded(Host.followStarted(setting)));

        Host.act(main, "click:rbUser");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The User tab's terms row loads page 3, unlike the register screen's terms link, which
        // loads page 1.
        assertEquals(page(3), loaded(row(main, "av_terms")));

        ImageView about = (ImageView) Host.visible(row(main, "ab_about_location"), "iv_content_pic");
        // Checks the English image by the resource id its drawable was created from, not by its
        // pixels.
        assertEquals(R.mipmap.bg_about_location_en, shadowOf(about.getDrawable()).getCreatedFromResId());

        // Starts the text screen directly through its static start method, with no row leading to
        // it.
        TextShowActivity.start(main, "Hello from the watch");
        Activity text = Host.followStarted(main);
        assertEquals("Hello from the watch", ((TextView) Host.visible(text, "tv_content")).getText().toString());
    }

    @Test
    public void feedbackIsPostedToTheStandIn() throws Exception {
        Activity suggest = row(userTab("13600000005", "secret1"), "av_suggestion");
        ((EditText) Host.visible(suggest, "et_content")).setText("More watch faces, please");
        Host.act(suggest, "click:btn_submit");
        Host.waitFor(suggest::isFinishing);

        // The stand-in tells who sent it by the API-TOKEN header alone.
        assertTrue(Host.stubs().api.state().feedback().contains("13600000005: More watch faces, please"));
    }

    @Test
    public void versionShowsTheStandInsReleases() throws Exception {
        Activity version = row(userTab("13600000006", "secret1"), "av_version_update");
        TextView latest = (TextView) Host.visible(version, "tv_new_ver");
        // The version text is filled in after a request, so this waits until it is non-empty.
        Host.waitFor(() -> latest.getText().length() > 0);

        assertEquals("V1.1  11/20/2026", latest.getText().toString());
        assertEquals("V1.0  06/01/2026", ((TextView) Host.visible(version, "tv_cur_ver")).getText().toString());
        // This build shows the Google Play button (CommonUtils.isSupported()), which opens the store.
        assertNull(Host.visible(version, "btn_download"));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + version.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo play = new ResolveInfo();
        play.activityInfo = new ActivityInfo();
        play.activityInfo.packageName = "com.android.vending";
        play.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(version.getPackageManager()).addResolveInfoForIntent(store, play);
        Host.act(version, "click:btn_download_google");
        assertEquals(store.getData(), shadowOf(version).getNextStartedActivity().getData());
    }

    @Test
    public void discoverAndActionsListTheStandInsRowsAndOpenTheirPages() throws Exception {
        Activity main = userTab("13600000008", "secret1");
        Activity discover = row(main, "av_discover");
        RecyclerView news = (RecyclerView) Host.visible(discover, "rvList");
        // Waits for the first page of news, then idles so the RecyclerView lays out its children
        // before getChildAt is used.
        Host.waitFor(() -> news.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        // The screen asks for page 1 only (nothing in it moves on to page 2): the first 10 of the data file's 12.
        assertEquals(10, news.getAdapter().getItemCount());
        assertEquals("Family tip 1", ((TextView) news.getChildAt(0).findViewById(R.id.tv_news_title)).getText().toString());
        news.getChildAt(0).findViewById(R.id.rl_news_root).performClick();
        assertEquals(page(2), loaded(Host.followStarted(discover)));

        // The user leaves the actions screen before its list arrives and comes back to it.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        Activity actions;
        // The actions screen is opened, paused and stopped while this thread holds the lock on the
        // server's state object, so a list request that needs that lock can't be answered until
        // after the stop.
        synchronized (Host.stubs().api.state()) {
            actions = row(main, "av_action");
            device.callActivityOnPause(actions);
            device.callActivityOnStop(actions);
        }
        // Restart, start and resume, in the order the device calls them when the user returns to a
        // stopped screen.
        device.callActivityOnRestart(actions);
        device.callActivityOnStart(actions);
        device.callActivityOnResume(actions);
        RecyclerView list = (RecyclerView) Host.visible(actions, "rv_list");
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Once the list has arrived the pull-to-refresh spinner must be off, even though the load
        // began before the stop.
        assertFalse(((SwipeRefreshLayout) Host.visible(actions, "srl_view")).isRefreshing());
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Safe way to school", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        // The second row's link has its own path and dev_id query rather than the page(index)
        // form.
        assertEquals(System.getProperty("wefam.server") + "/api/index.php/display/service/5?dev_id=2",
                loaded(Host.followStarted(actions)));
    }

    @Test
    public void refusals() throws Exception {
        Host.register("13600000009", "secret1");
        Activity login = loginScreen();
        // A wrong password starts no screen, so logIn returns null and the toast names the cause.
        assertNull(logIn(login, "13600000009", "wrong12"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // An unknown phone is refused through a ConfirmDialog instead of a toast.
        assertNull(logIn(login, "13600000099", "secret1"));
        assertEquals("No account has this phone number",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Dismissed so that the next logIn's wait doesn't stop at once on a still-showing
        // ConfirmDialog.
        ShadowDialog.getLatestDialog().dismiss();

        Activity main = logIn(login, "13600000009", "secret1");
        Host.act(main, "click:rbUser");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity modify = row(main, "av_modify_pass");
        type(modify, "ev_pw_old", "secret1");
        type(modify, "ev_pw_new", "secret2");
        // The two new passwords differ, so the screen refuses with a toast, sends nothing and
        // stays open.
        type(modify, "ev_pw_again", "secret3");
        Host.act(modify, "click:btn_submit");
        assertEquals("The two new passwords do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        Activity suggest = row(main, "av_suggestion");
        // Submitting with no text only shows the suggest_is_empty toast.
        Host.act(suggest, "click:btn_submit");
        assertEquals(suggest.getString(R.string.suggest_is_empty), ShadowToast.getTextOfLatestToast());
        // The server still accepts the old password and holds no feedback from this phone.
        assertEquals(0, standInLogin("13600000009", "secret1"));
        assertTrue(Host.stubs().api.state().feedback().stream().noneMatch(f -> f.startsWith("13600000009")));
    }

    /** The code the stand-in answers a login with (0 when the password is right). */
    static int standInLogin(String phone, String pw) throws Exception {
        // Reads only the code field of the JSON reply.
        return new JSONObject(post("user/login", "phone=" + phone + "&password=" + pw, null)).getInt("code");
    }

    static JSONObject standInUserInfo(String token) throws Exception {
        // Returns the profile the server holds for token: its nickname and image are compared with
        // what the app shows or stored.
        return new JSONObject(post("user/user_info", "", token)).getJSONObject("data");
    }

    static String post(String call, String form, String token) throws Exception {
        // Builds <wefam.server>/api/index.php/<call>, for example /api/index.php/user/login for
        // standInLogin.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("wefam.server") + "/api/index.php/" + call)
                .openConnection();
        // The server tells the user by this header, so calls without a token, like login, leave it
        // out.
        if (token != null) {
            post.setRequestProperty("API-TOKEN", token);
        }
        // With output enabled, HttpURLConnection sends the form as a POST body once the output
        // stream is taken.
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(post.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one string; an empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
