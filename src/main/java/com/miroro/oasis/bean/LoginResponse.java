/*
 * Data returns a login token, the User, an int stage and an int bonus. All are read-only, and
 * nothing here creates the User, so it may be null.
 */
package com.miroro.oasis.bean;

public class LoginResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String token;
        private User user;
        private int stage;
        private int bonus;

        public String getToken() { return token; }
        public User getUser() { return user; }
        public int getStage() { return stage; }
        public int getBonus() { return bonus; }
    }
}
