/*
 * Response whose data carries a list of UserPet plus int point and coin counts. Data and the list
 * are null, and the counts 0, until something assigns them.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AvatarPetUseResponse extends BaseResponse {

    /**
     * Null until assigned, so callers of getData() must check it before reading the counts.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<UserPet> userPetList;
        private int point;
        private int coin;

        public List<UserPet> getUserPetList() {
            return userPetList;
        }

        public int getPoint() {
            return point;
        }

        public int getCoin() {
            return coin;
        }

        /**
         * Prints the list through each UserPet's toString, which also expands the nested Pet.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "userPetList=" + userPetList +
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
