/*
 * Groups three ad descriptors, labelled bonus, seamless and unlocked, each a PLAdInfo with a
 * category and target key. Each stays null until set.
 */
package com.miroro.oasis.bean;

public class AttentionBean {
    private PLAdInfo bonus;
    private PLAdInfo seamless;
    private PLAdInfo unlocked;

    public PLAdInfo getBonus() {
        return bonus;
    }

    public void setBonus(PLAdInfo bonus) {
        this.bonus = bonus;
    }

    public PLAdInfo getSeamless() {
        return seamless;
    }

    public void setSeamless(PLAdInfo seamless) {
        this.seamless = seamless;
    }

    public PLAdInfo getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(PLAdInfo unlocked) {
        this.unlocked = unlocked;
    }
}
