/*
 * Data carries coin and point values and a list of GeneralGift items. It matches
 * GiftListResponse.Data field for field but is its own type, so neither converts to the other.
 */
package com.miroro.oasis.bean.GiftBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.util.List;

public class SendGiftResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int coin;
        private int point;
        private List<GeneralGift> gifts;

        public int getCoin() { return coin; }
        public int getPoint() { return point; }
        public List<GeneralGift> getGifts() { return gifts; }
    }
}
