/*
 * Literal JSON answers go through JsonUtils.fromJson into the response beans, and the tests check
 * which fields survive. The tests run under Robolectric with a plain Application, so the app's own
 * start-up never runs. Nested data, item lists and meta objects are read back through their
 * getters. Flags the device keeps for itself must stay false even when the JSON sets them. A
 * cut-off document must give null, not an exception.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.GetDynamicListResponse;
import com.miroro.oasis.bean.GetSoulTortureChallengeTagListResponse.Tag;
import com.miroro.zues.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The beans read API answers in the shapes of tools/api-myhttp.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeanParsingTest {

    @Test
    public void friendListAndLoginAnswersParse() {
        // breakpoint, uid and onlineState sit at three depths (data, items[0], items[0].meta), so
        // one answer checks every level of nesting.
        FriendListResponse friends = JsonUtils.fromJson("{\"code\":0,\"data\":{\"count\":1,\"breakpoint\":\"b2\","
                + "\"items\":[{\"uid\":8,\"nickname\":\"小鹿\",\"gender\":2,\"meta\":{\"onlineState\":2}}]}}", FriendListResponse.class);
        assertEquals("b2", friends.getData().getBreakpoint());
        assertEquals(8, friends.getData().getItems().get(0).getUid());
        assertEquals(2, friends.getData().getItems().get(0).getMeta().getOnlineState());

        LoginResponse login = JsonUtils.fromJson("{\"code\":0,\"data\":{\"token\":\"t\",\"stage\":1,\"bonus\":5,"
                + "\"user\":{\"uid\":3,\"nickname\":\"n\"}}}", LoginResponse.class);
        assertEquals(1, login.getData().getStage());
        assertEquals(3, login.getData().getUser().getUid());
    }

    @Test
    public void timelinePostKeepsAttachmentsLikersAndLocalFlags() {
        // The attachment, the liker in parsers and the meta flags all hang off the first item,
        // which is the only one checked.
        GetDynamicListResponse list = JsonUtils.fromJson("{\"code\":0,\"data\":{\"breakpoint\":\"\",\"items\":[{\"id\":11,"
                + "\"style\":1,\"upCount\":2,\"attachments\":[{\"type\":1,\"url\":\"u\",\"thumbnail\":\"t\"}],"
                + "\"meta\":{\"up\":true,\"subscribe\":false,\"parsers\":[{\"uid\":4}],\"subscribeForceShow\":true}}]}}",
                GetDynamicListResponse.class);
        Dynamic dynamic = list.getData().getItems().get(0);
        assertEquals(11, dynamic.getId());
        assertEquals("t", dynamic.getAttachments().get(0).getThumbnail());
        assertTrue(dynamic.getMeta().isUp());
        assertEquals(4, dynamic.getMeta().getParsers().get(0).getUid());
        // UI state is never taken from an answer.
        assertFalse(dynamic.getMeta().isSubscribeForceShow());
    }

    @Test
    public void tagSelectionIsLocalAndCountryKeepsItsCode() {
        Tag tag = JsonUtils.fromJson("{\"id\":2,\"name\":\"音乐\",\"select\":true}", Tag.class);
        // select is true in the JSON yet must read false, like subscribeForceShow above.
        assertFalse(tag.isSelect());
        Country country = new Country();
        country.setRegion("+86");
        // The value given to setRegion is read back through the code field, so both name one
        // value.
        assertEquals("+86", country.code);
        assertNull(JsonUtils.fromJson("{\"data\":", LoginResponse.class));
    }
}
