/*
 * Mutable holder for a single name string attached to a whole music-question result.
 */
package com.miroro.oasis.bean;

public class AllMusicQuestionResult {


    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
