/*
 * Follows one typed text through the chat. It is refused when empty, shown with a pending icon
 * until sent, then marked failed once the IM server stops, and sent again by tapping its icon. The
 * test borrows family, openChat, items, row and PW from ChatJobsTest, and Host.newProcess and
 * Host.endProcess bracket it.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.mina.MsgBean;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.fragment.ChatFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.dao.MessageDao;

/** Sending text, in a JVM of its own because it stops the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTextTest {
    private static final String ME = "13810000001";

    @Before
    public void noUserYet() throws Exception {
        Host.newProcess();
    }

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    @Test
    public void textShowsSendingThenSentAndWithTheLinkDownFailsAndIsSentAgain() throws Exception {
        ChatJobsTest.Family family = ChatJobsTest.family(ME, "13810000002");
        NewChatActivity chat = ChatJobsTest.openChat(Host.logIn(ME, ChatJobsTest.PW));
        Host.waitFor(() -> ChatFragment.isConnected);
        List<MessageBean> shown = ChatJobsTest.items(chat);

        // An empty input only shows the toast and adds nothing to the list.
        Host.act(chat, "click:tv_pic");
        assertEquals(chat.getString(R.string.can_not_send_empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shown.size());

        ((EditText) Host.visible(chat, "et_input")).setText("Hello family");
        Host.act(chat, "click:tv_pic");
        // During two seconds of looper time the row still shows the grey pending icon.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ImageView state = ChatJobsTest.row(chat, 0).findViewById(R.id.sendStatusImageView);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(R.drawable.ic_cached_grey_400_18dp, shadowOf(state.getDrawable()).getCreatedFromResId());
        // The icon hides once the send completes; by then the stored state is 1 and the peer has
        // received the text.
        Host.waitFor(() -> state.getVisibility() == View.INVISIBLE);
        MessageBean sent = shown.get(0);
        assertEquals("Hello family", sent.downloadUrl);
        assertEquals(1, MessageDao.getInstance().getMsgState(ME, sent.msgId, ME));
        assertEquals("Hello family", new JSONObject(family.other.receive(17)).getJSONObject("txt").getString("content"));

        // a message's id is its second: the next one is typed in a later second
        Host.waitFor(() -> PacketBuilder.currentTimeSeconds() > sent.msgId);
        // Closes the peer and stops the IM server so the app's link drops before the second text
        // is sent.
        family.other.close();
        Host.stubs().im.stop();
        Host.waitFor(() -> !ChatFragment.isConnected);
        ((EditText) Host.visible(chat, "et_input")).setText("Are you there?");
        Host.act(chat, "click:tv_pic");
        // After 2.5 s of looper time the message is stored with state 5 and its row shows the
        // error icon.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        MessageBean unsent = shown.get(1);
        ImageView failed = ChatJobsTest.row(chat, 1).findViewById(R.id.sendStatusImageView);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(R.drawable.ic_error_outline_white_24dp, shadowOf(failed.getDrawable()).getCreatedFromResId());
        assertEquals(5, MessageDao.getInstance().getMsgState(ME, unsent.msgId, ME));

        // Runs pending services first so that the only service started after the tap is the
        // resend.
        Host.runServices();
        failed.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the error icon resets the stored state to 0 and starts the send service with the
        // same msg_id and text.
        assertEquals(0, MessageDao.getInstance().getMsgState(ME, unsent.msgId, ME));
        Intent again = shadowOf(chat.getApplication()).getNextStartedService();
        MsgBean frame = again.getParcelableExtra("msg_bean");
        assertEquals("eu.norlario.four_family.ACTION_SEND_DATA", frame.action);
        // The JSON body is read from the payload after its first 14 bytes.
        String body = new String(frame.payload, 14, frame.payload.length - 14, "UTF-8");
        assertTrue(body, body.contains("\"msg_id\":\"" + unsent.msgId + "\"") && body.contains("Are you there?"));
        // No second service was started, so the tap sent the message once.
        assertNull(shadowOf(chat.getApplication()).getNextStartedService());
        // The failed message stays the same object at the end of the list instead of being added
        // again.
        assertSame(unsent, shown.get(shown.size() - 1));
    }
}
