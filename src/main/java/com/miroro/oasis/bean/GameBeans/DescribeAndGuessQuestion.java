/*
 * One candidate word paired with its quizId, read through getters only.
 */
package com.miroro.oasis.bean.GameBeans;

public class DescribeAndGuessQuestion {
    private String word;
    private long quizId;

    public String getWord() {
        return word;
    }

    public long getQuizId() {
        return quizId;
    }
}
