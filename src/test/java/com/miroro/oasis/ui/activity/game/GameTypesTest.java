package com.miroro.oasis.ui.activity.game;

import static com.miroro.oasis.ui.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.AppPrefs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;

/**
 * The four games played from the user's game screen with two others (the host in seat 1, the user in seat 2, another
 * in seat 3) against the stand-in: the word, song or question, the user's own turn, the vote or the mic grabbed, the
 * result and "play again". The rooms' sound effects are in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = TestOasisAPP.class)
public class GameTypesTest {
    /** What the microphone hears, over and over. */
    private static final byte[] VOICE = "voice".getBytes(StandardCharsets.US_ASCII);
    private final AtomicInteger heard = new AtomicInteger();
    /** What the app's media players (the RTC stand-in's sound effects among them) were handed to play. */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private String host;
    private String me;
    private String other;
    private long roomId;
    private GameActivity game;

    /** The three seated in a new room of the game, the user ready from the screen; until the game's first step. */
    private void play(int gameId, String mobile) throws Exception {
        host = Session.login(mobile + "1").getString("token");
        other = Session.login(mobile + "3").getString("token");
        roomId = Session.createRoom(gameId, host);
        me = Session.login(mobile + "2").getString("token");
        for (String token : new String[]{host, me, other}) {
            Session.saveLook(token, "{\"faceups\":{}}", "1");
        }
        for (String token : new String[]{me, other}) {
            Session.call(Session.api("api/room/join.htm"), "roomId=" + roomId, token);
        }
        for (String token : new String[]{host, other}) {
            act(token, "ready", "&ready=true");
        }
        heard.set(0);
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                heard.incrementAndGet();
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = VOICE[i % VOICE.length];
                }
                return size;
            }
        });
        game = Session.enterRoom(roomId).get();
        assertFalse(game.findViewById(R.id.progress_game_action).isShown()); // the room waits: no one's turn
        Session.assertOnScreen(game.findViewById(R.id.tv_game_name), game.findViewById(R.id.tv_game_room_id),
                game.findViewById(R.id.btn_game_content_invite), game.findViewById(R.id.btn_game_content_prepare),
                game.findViewById(R.id.tv_game_content_rule));
        game.findViewById(R.id.btn_game_content_prepare).performClick();
        until(() -> status() == 2);
        assertEquals(0, heard.get());
    }

    /** The user leaves the room; the room's voice ends, so that the next test's app starts its own. */
    @After
    public void leave() throws Exception {
        if (game != null) {
            game.onBackPressed();
            Session.pump(500);
        }
        Router.getInstance().getComponent(OnlineGroupVoice.class).destroy();
    }

    /** The start copies the rooms' sound effects out of the assets, to where the voice engine plays them from. */
    @Test
    public void soundEffectsAreCopiedForRooms() throws Exception {
        AppPrefs.getInstance().setSoundEffectResourceVersion(0); // as at a first start (AppPrefs outlives each test's app)
        SoundPoolHelper.checkSoundResource(RuntimeEnvironment.getApplication());
        until(() -> AppPrefs.getInstance().getSoundEffectResourceVersion() != 0);
        for (SoundPoolHelper.SoundType sound : SoundPoolHelper.SoundType.values()) {
            assertTrue(sound.getPath(), new File(RuntimeEnvironment.getApplication().getFilesDir() + "/audioeffect" + sound.getPath()).isFile());
        }
    }

    /** The room as token sees it. */
    private JSONObject room(String token) throws Exception {
        return Session.call(Session.api("api/room/get.htm?roomId=" + roomId), null, token).getJSONObject("data");
    }

    private int status() {
        try {
            return room(host).getJSONObject("room").getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The uid of the player in seat (1 the host, 2 the user, 3 the other). */
    private long uid(int seat) throws Exception {
        return room(host).getJSONArray("players").getJSONObject(seat - 1).getJSONObject("user").getLong("uid");
    }

    private void act(String token, String action, String args) throws Exception {
        Session.call(Session.api("api/room/" + action + ".htm"), "roomId=" + roomId + args, token);
    }

    /** 你描我猜: token, whose turn it is, chooses the first word on offer. */
    private void examine(String token) throws Exception {
        act(token, "guess/examine", "&id=" + room(token).getJSONObject("meta").getJSONArray("quizs").getJSONObject(0).getInt("quizId"));
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Grabs the mic: taps the action ring once the screen shows it. */
    private void grabMic() throws Exception {
        View ring = game.findViewById(R.id.progress_game_action);
        until(ring::isShown);
        ring.performClick();
    }

    /**
     * The user's turn, after another's (before, with the ring hidden): the microphone goes on and the ring shows;
     * tapping it ends the turn.
     */
    private void speak(Step before) throws Exception {
        View ring = game.findViewById(R.id.progress_game_action);
        if (before != null) {
            until(() -> !ring.isShown());
            before.run();
        }
        int heardBefore = heard.get();
        until(() -> ring.isShown() && heard.get() > heardBefore);
        Session.assertOnScreen(ring, game.findViewById(R.id.list_banrrage)); // the room's chat keeps its room as the seats grow
        ring.performClick();
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Votes from the screen for the first player (the host). */
    private void voteForHost() throws Exception {
        ViewGroup grid = game.findViewById(R.id.gl_game_content_vote);
        until(() -> grid.isShown() && grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.btn_game_content_vote_item_vote).isShown());
        View cell = grid.getChildAt(0);
        Session.assertOnScreen(cell.findViewById(R.id.btn_game_content_vote_item_vote));
        cell.findViewById(R.id.btn_game_content_vote_item_vote).performClick();
        until(() -> game.getString(R.string.game_voted).equals(
                ((TextView) cell.findViewById(R.id.tv_game_content_vote_item_text_tip)).getText().toString()));
    }

    /** The result shown, then "play again", which readies the user for the next game. */
    private void again(BooleanSupplier result) throws Exception {
        until(() -> status() == -4);
        until(() -> result.getAsBoolean() && game.findViewById(R.id.btn_game_prepare_again).isShown());
        Session.assertOnScreen(game.findViewById(R.id.btn_game_prepare_again));
        game.findViewById(R.id.btn_game_prepare_again).performClick();
        until(() -> room(me).getJSONArray("players").getJSONObject(1).getInt("status") == 1);
    }

    /** The result grid lists the three players. */
    private boolean ranked() {
        return ((ViewGroup) game.findViewById(R.id.gl_game_content_result)).getChildCount() == 3;
    }

    /** The recording of the user's turn (the count-th of the game) was uploaded, reported to the room, and is served, not empty. */
    private void assertRecordingSent(int count) throws Exception {
        until(() -> recordings().size() >= count && ShadowLog.getLogsForTag("MyHttpManager").stream()
                .filter(l -> l.msg.equals("POST api/room/record.htm")).count() >= count);
        try (InputStream in = new URL(recordings().get(count - 1)).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** The addresses of the recordings the app uploaded, as its uploader logs them. */
    private static List<String> recordings() {
        return ShadowLog.getLogsForTag("AliFileUpload").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("url = ") && m.endsWith(".aac")).map(m -> m.substring(6)).collect(Collectors.toList());
    }

    /** Whether the role of the player in seat is shown, as the app's own messages to the engine tell. */
    private boolean shown(int seat) throws Exception {
        Set<String> shown = new HashSet<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("UnityBridge")) {
            String role = l.msg.matches("Android->Unity (Show|Hide)Role:.*") ? new JSONObject(l.msg.substring(l.msg.indexOf(':') + 1)).getString("roleID") : null;
            if (l.msg.startsWith("Android->Unity HideAllRole:")) {
                shown.clear();
            } else if (l.msg.startsWith("Android->Unity ShowRole:")) {
                shown.add(role);
            } else if (role != null) {
                shown.remove(role);
            }
        }
        return shown.contains(String.valueOf(uid(seat)));
    }

    /** 谁是卧底, then a later room (来抬杠) in the same run: its voice is set up again and the user's turn cue plays in both. */
    @Test
    public void whoIsUndercoverDealsWordsGivesTurnsAndVotes() throws Exception {
        play(2, "1390000693");
        String word = room(me).getJSONObject("meta").getString("word");
        until(() -> text(R.id.tv_game_content_gaming_my_word).startsWith(word));
        speak(() -> {
            until(() -> shown(1));
            act(host, "game/talkback", "");
        });
        until(this::ownTurnCued);
        long third = uid(3);
        until(() -> room(host).getJSONObject("meta").getLong("describeUid") == third);
        // each turn's switch hid the previous speaker's role at the engine
        until(() -> shown(3) && !shown(2) && !shown(1));
        act(other, "game/talkback", "");
        voteForHost();
        act(host, "game/vote", "&targetUid=" + uid(3));
        act(other, "game/vote", "&targetUid=" + uid(1));
        until(() -> status() == -4);
        String winner = room(me).getJSONObject("meta").getInt("win") == 1 ? "卧底胜利" : "平民胜利";
        // each side's first player shows the points won
        ViewGroup undercovers = game.findViewById(R.id.gl_game_content_result_undercover_list);
        until(() -> undercovers.isShown() && undercovers.getChildCount() > 0);
        Session.assertOnScreen(undercovers.getChildAt(0).findViewById(R.id.tv_game_result_reward),
                ((ViewGroup) game.findViewById(R.id.gl_game_content_result_normal_list)).getChildAt(0).findViewById(R.id.tv_game_result_reward));
        again(() -> text(R.id.tv_game_content_title).equals(winner));
        // leaving destroys the room's voice; the next room (来抬杠) sets it up again: the RTC stand-in joins its
        // channel, the user's turn makes the user broadcaster, whose microphone is recorded, and plays its cue
        game.findViewById(R.id.iv_game_quit).performClick(); // between games: no confirmation
        until(game::isFinishing);
        play(4, "1390000694");
        until(() -> ShadowLog.getLogsForTag("OnlineGroupVoiceImpl").stream()
                .anyMatch(l -> l.msg.startsWith("onJoinChannelSuccess channel=" + roomId + ",")));
        until(() -> status() == 3);
        speak(() -> act(host, "game/talkback", ""));
        until(this::ownTurnCued);
    }

    /** Whether the user's own-turn cue was handed to the RTC stand-in's effect player since the room was entered. */
    private boolean ownTurnCued() {
        return played.contains(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir()
                + "/audioeffect" + SoundPoolHelper.SoundType.GameSelfStartSpeak.getPath()));
    }

    @Test
    public void musicExpertGrabsTheMicAndSings() throws Exception {
        play(1, "1390000690");
        String song = room(me).getJSONObject("meta").getJSONObject("music").getString("name");
        until(() -> text(R.id.tv_game_content_question_music_title).contains(song));
        grabMic();
        until(() -> text(R.id.tv_game_content_title).equals(game.getString(R.string.game_step_get_chance_self)));
        speak(null);
        assertRecordingSent(1);
        // the recogniser scores the song (0: no result), so the user is out
        until(() -> status() == 5);
        assertEquals(-1, room(me).getJSONObject("meta").getInt("result"));
        until(() -> status() == 2);
        act(host, "game/rob-mic", "&uid=" + roomId);
        until(() -> status() == 4);
        act(host, "game/sing", "&content=80");
        again(this::ranked);
    }

    @Test
    public void describeAndGuessGrabsTheMicAnswersAndDescribes() throws Exception {
        play(3, "1390000691");
        examine(host);
        grabMic();
        // the user replies on the microphone; the speech engine (the stand-in recognises nothing) gives no word: wrong
        until(() -> heard.get() > 0);
        until(() -> room(me).getJSONObject("meta").getInt("result") == -1);
        // the other grabs the mic and is right, which ends the round
        until(() -> status() == 4);
        act(other, "guess/rob-mic", "&uid=" + roomId);
        until(() -> status() == 6);
        act(other, "guess/answer", "&answer=1");
        // the user's turn to choose a word and describe it
        ViewGroup words = game.findViewById(R.id.gl_game_content_question_select_content);
        until(() -> words.isShown() && words.getChildCount() == 3);
        Session.assertOnScreen(words.getChildAt(2));
        words.getChildAt(0).findViewById(R.id.tv_game_describe_and_guess_select_word).performClick();
        until(() -> status() == 4);
        String chosen = room(me).getJSONObject("meta").getString("word");
        int heardBefore = heard.get();
        until(() -> text(R.id.tv_game_content_gaming_describe_word).equals(chosen) && heard.get() > heardBefore);
        act(other, "guess/rob-mic", "&uid=" + roomId);
        until(() -> status() == 6);
        act(other, "guess/answer", "&answer=1");
        until(() -> status() == 2);
        examine(other);
        act(host, "guess/rob-mic", "&uid=" + roomId);
        until(() -> status() == 6);
        act(host, "guess/answer", "&answer=1");
        again(this::ranked);
    }

    @Test
    public void comeOnEristicTalksAndVotes() throws Exception {
        play(4, "1390000692");
        String question = room(me).getJSONObject("meta").getString("question");
        until(() -> text(R.id.tv_game_content_question_content).equals(question));
        for (int round = 0; round < 2; round++) {
            until(() -> status() == 3);
            speak(() -> act(host, "game/talkback", ""));
            assertRecordingSent(round + 1);
            act(other, "game/talkback", "");
            voteForHost();
            act(host, "game/vote", "&targetUid=" + uid(2));
            act(other, "game/vote", "&targetUid=" + uid(1));
            until(() -> status() != 4);
        }
        again(this::ranked);
        // the host, voted for in both rounds, ranks first
        assertEquals(uid(1), room(me).getJSONObject("meta").getJSONArray("players").getJSONObject(0)
                .getJSONObject("user").getLong("uid"));
    }
}
