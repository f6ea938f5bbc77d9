/*
 * Mutable holder for a music-question score, kept as a string rather than a number.
 */
package com.miroro.oasis.bean;

public class MusicQuestionResult {


        String score;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }


}
