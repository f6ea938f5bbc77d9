package com.miroro.oasis.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.AppPrefs;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.VoiceRecognizer;

/** Games other than 谁是卧底: a seated player grabs the mic, answers, votes, and the room counts it; the rooms' sound effects are in place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class GameTypesTest {
    private String host;
    private long roomId;

    /** Host and the app's user seated and ready in a new room of the game, then the host's actions. */
    private GameActivity play(int gameId, String mobile, String... actions) throws Exception {
        host = Session.login(mobile + "1").getString("token");
        roomId = Session.call(Session.api("api/room/create.htm"), "gameId=" + gameId, host)
                .getJSONObject("data").getJSONObject("room").getLong("roomId");
        String me = Session.login(mobile + "2").getString("token");
        Session.call(Session.api("api/room/join.htm"), "roomId=" + roomId, me);
        for (String token : new String[]{me, host}) {
            Session.call(Session.api("api/room/ready.htm"), "roomId=" + roomId + "&ready=true", token);
        }
        for (String action : actions) {
            Session.call(Session.api("api/room/" + action), "roomId=" + roomId + "&id=1", host);
        }
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        GameActivity.joinRoom(home, roomId);
        Session.pump(1500);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Session.pump(1500);
        return game;
    }

    private JSONObject player(int index) throws Exception {
        return Session.call(Session.api("api/room/get.htm?roomId=" + roomId), null, host)
                .getJSONObject("data").getJSONArray("players").getJSONObject(index);
    }

    /** The start copies the rooms' sound effects out of the assets, to where the voice engine plays them from. */
    @Test
    public void soundEffectsAreCopiedForRooms() throws Exception {
        AppPrefs.getInstance().setSoundEffectResourceVersion(0); // as at a first start (AppPrefs outlives each test's app)
        SoundPoolHelper.checkSoundResource(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && AppPrefs.getInstance().getSoundEffectResourceVersion() == 0; i++) {
            Thread.sleep(20);
        }
        for (SoundPoolHelper.SoundType sound : SoundPoolHelper.SoundType.values()) {
            assertTrue(sound.getPath(), new File(RuntimeEnvironment.getApplication().getFilesDir() + "/audioeffect" + sound.getPath()).isFile());
        }
    }

    @Test
    public void musicExpertGrabsTheMic() throws Exception {
        // the emulated player takes the song (the catalogue has no audio)
        ShadowMediaPlayer.setMediaInfoProvider(song -> new ShadowMediaPlayer.MediaInfo());
        GameActivity game = play(1, "1390000690", "game/segue.htm");
        game.findViewById(R.id.progress_game_action).performClick();
        Session.pump(1000);
        assertEquals(game.getString(R.string.game_step_get_chance_self),
                ((TextView) game.findViewById(R.id.tv_game_content_title)).getText().toString());
    }

    @Test
    public void describeAndGuessRightAnswerScores() throws Exception {
        GameActivity game = play(3, "1390000691", "guess/exchange.htm", "guess/examine.htm");
        game.findViewById(R.id.progress_game_action).performClick();
        Session.pump(1000);
        // the speech engine hears the word (苹果 is quiz 1) and ends the reply
        Field f = Router.getInstance().getComponent(VoiceRecognizer.class).getClass().getDeclaredField("mRecognizerListener");
        f.setAccessible(true);
        ((RecognizerListener) f.get(Router.getInstance().getComponent(VoiceRecognizer.class)))
                .onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"是苹果\"}]}]}"), true);
        Session.pump(1000);
        assertEquals(1, player(1).getJSONObject("meta").getInt("point"));
        assertEquals(1, player(0).getJSONObject("meta").getInt("point"));
    }

    @Test
    public void comeOnEristicVotesForTheHost() throws Exception {
        GameActivity game = play(4, "1390000692", "game/talkback.htm", "game/talkback.htm", "game/talkback.htm");
        ViewGroup grid = game.findViewById(R.id.gl_game_content_vote);
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.btn_game_content_vote_item_vote).performClick();
        Session.pump(1000);
        assertEquals(game.getString(R.string.game_voted),
                ((TextView) cell.findViewById(R.id.tv_game_content_vote_item_text_tip)).getText().toString());
        assertEquals(1, player(0).getJSONObject("meta").getInt("count"));
    }
}
