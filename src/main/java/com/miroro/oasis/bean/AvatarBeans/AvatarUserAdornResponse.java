/*
 * Response whose data bundles a UserAdorn with int point and coin counts. Each level stays null or
 * 0 until something assigns it, and nothing in this file does.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.io.Serializable;

public class AvatarUserAdornResponse extends BaseResponse {

        private Data data;

        public Data getData() {
            return data;
        }

    public static class Data implements Serializable{
        private UserAdorn userAdorn;
        private int point;
        private int coin;

        public UserAdorn getUserAdorn() {
            return userAdorn;
        }

        public int getPoint() {
            return point;
        }

        public int getCoin() {
            return coin;
        }

        /**
         * Delegates to UserAdorn.toString for the nested object, so rec and userPetList do not
         * appear in the output.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "userAdorn=" + userAdorn +
                    ", point=" + point +
                    ", coin=" + coin +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "AvatarUserAdornResponse{" +
                "data=" + data +
                '}';
    }
}
