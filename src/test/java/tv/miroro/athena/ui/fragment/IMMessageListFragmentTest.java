package tv.miroro.athena.ui.fragment;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.component.bridge.IMBridgeImpl;
import com.miroro.zues.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.router.Router;

import static org.junit.Assert.assertEquals;

/**
 * The chat page shows the messages of its conversation, oldest first, each in its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMMessageListFragmentTest {
    private ChatSessionManager manager;
    private long time = 1000;

    @Before
    public void setUp() throws Exception {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
        // hosts on this machine: the IM client connects once the chat page resumes
        Backend.start(0, 0);
        // the app's side of the chat, as OasisAPP sets it up
        ConfigManager.setApplication(RuntimeEnvironment.getApplication());
        ChatManager.init(new IMBridgeImpl());
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);
        IMUserInfo info = new IMUserInfo();
        info.uid = "m" + System.nanoTime();
        info.gender = "1";
        manager = ChatSessionManager.getInstance();
        call("setUserInfo", IMUserInfo.class, info);
    }

    @After
    public void tearDown() {
        ChatSessionManager.release();
        Backend.stop();
    }

    /** The session manager is fed in package scope (by ChatManager); the test goes the same way. */
    private void call(String name, Class<?> type, Object arg) {
        try {
            Method method = ChatSessionManager.class.getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(manager, arg);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void receive(String peer, String text) {
        KasImMessage message = new KasImMessage(1);
        message.peerId = peer;
        message.targetType = 1;
        message.direction = 2;
        message.isNew = true;
        message.serverId = ++time;
        message.createdAt = time;
        message.sender = new KasImContact(peer);
        message.sender.nickname = "用户" + peer;
        message.receiver = manager.getCurrentContact();
        message.body = new TextMessageBody(text);
        ArrayList<KasImMessage> list = new ArrayList<>();
        list.add(message);
        Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        map.put(peer, list);
        call("onMessagesReceived", Map.class, map);
    }

    @Test
    public void showsTheMessagesOfTheChat() {
        receive("42", "你好");
        receive("43", "别处的");
        receive("42", "在吗");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IMMessageListFragment fragment = IMMessageListFragment.newInstance("all", "42");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.lv_message_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("你好", text(list, 0));
        assertEquals("在吗", text(list, 1));
    }

    private static String text(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.msg_content)).getText().toString();
    }
}
