/*
 * Mutable result of an undercover-style game holding the player list, an integer identify code and
 * a word, each read and set through plain accessors with no checks.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.GameBeans.WhoIsUndercoverGamePlayer;

import java.util.List;

public class GameResultInfo {
    private List<WhoIsUndercoverGamePlayer> userList;
    private int identify;
    private String word;


    public List<WhoIsUndercoverGamePlayer> getUserList() {
        return userList;
    }



    /**
     * The passed list is stored itself, not copied, so later changes by the caller show through
     * getUserList.
     */
    public void setUserList(List<WhoIsUndercoverGamePlayer> userList) {
        this.userList = userList;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
