/*
 * Mutable state of a music quiz room: its players, the current question, the per-question and
 * overall results, an answer index and a Status stage. Every field has a plain getter and setter
 * with no checks, so callers must keep status consistent with which question and result fields are
 * set. toString prints all of them.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;

import java.util.List;

public class RoomInfo {

    /**
     * status starts null, so a switch over getStatus needs a null check first, because switching
     * on a null enum throws NullPointerException.
     */
    public enum Status {
        Prepare,             //准备中
        ShowQuestionCannotVie,  //显示题目 ，不显示答案，不允许抢答
        ShowQuestionCanVie,    //显示题目，不显示答案，允许抢答
        AnswerQuestion,      //答题中
        OverTime,            //答题超时
        ShowResult,          //显示结果
        ShowAllResult       //显示所有结果
    }

    private List<BaseGamePlayer> players;
    private MusicQuestion musicQuestion;
    private MusicQuestionResult musicQuestionResult;
    private AllMusicQuestionResult allMusicQuestionResult;
    private int answerIndex;
    private Status status;


    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<BaseGamePlayer> getPlayers() {
        return players;
    }

    /**
     * The caller's list is stored itself, so later changes to it show up in getPlayers and
     * toString.
     */
    public void setPlayers(List<BaseGamePlayer> players) {
        this.players = players;
    }

    public MusicQuestion getMusicQuestion() {
        return musicQuestion;
    }

    public void setMusicQuestion(MusicQuestion musicQuestion) {
        this.musicQuestion = musicQuestion;
    }

    public MusicQuestionResult getMusicQuestionResult() {
        return musicQuestionResult;
    }

    public void setMusicQuestionResult(MusicQuestionResult musicQuestionResult) {
        this.musicQuestionResult = musicQuestionResult;
    }

    public AllMusicQuestionResult getAllMusicQuestionResult() {
        return allMusicQuestionResult;
    }

    public void setAllMusicQuestionResult(AllMusicQuestionResult allMusicQuestionResult) {
        this.allMusicQuestionResult = allMusicQuestionResult;
    }

    @Override
    public String toString() {
        return "RoomInfo{" +
                "status=" + status +
                ", players=" + players +
                ", musicQuestion=" + musicQuestion +
                ", musicQuestionResult=" + musicQuestionResult +
                ", allMusicQuestionResult=" + allMusicQuestionResult +
                ", answerIndex=" + answerIndex +
                '}';
    }
}
