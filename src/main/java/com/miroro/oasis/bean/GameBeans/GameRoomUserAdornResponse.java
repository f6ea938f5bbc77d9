/*
 * BaseResponse wrapping per-player adornments: data holds a players list, each PlayerAdorn holds a
 * Meta, and each Meta holds one UserAdorn. Every level is a static nested class whose toString
 * embeds the next, so printing the response shows the whole chain down to UserAdorn's own string
 * form.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.BaseResponse;

import java.util.List;

public class GameRoomUserAdornResponse extends BaseResponse {


    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GameRoomUserAdornResponse{" +
                "data=" + data +
                '}';
    }

    public static class Data {
        private List<PlayerAdorn> players;

        public List<PlayerAdorn> getPlayers() {
            return players;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "players=" + players +
                    '}';
        }

        /**
         * Static nested, so it can be built without an outer Data instance.
         */
        public static class PlayerAdorn {
            private Meta meta;

            public Meta getMeta() {
                return meta;
            }

            @Override
            public String toString() {
                // Prints as Player{...} rather than PlayerAdorn{...}.
                return "Player{" +
                        "meta=" + meta +
                        '}';
            }

            public static class Meta {
                private UserAdorn userAdorn;

                public UserAdorn getUserAdorn() {
                    return userAdorn;
                }

                @Override
                public String toString() {
                    return "Meta{" +
                            "userAdorn=" + userAdorn +
                            '}';
                }
            }
        }

    }
}
