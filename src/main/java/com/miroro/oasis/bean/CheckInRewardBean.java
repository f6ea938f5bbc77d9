package com.miroro.oasis.bean;

/**
 * Reward of the daily check-in.
 */
public class CheckInRewardBean {
    private int type;
    private int bonus;

    public int getType() { return type; }
    public int getBonus() { return bonus; }
}
