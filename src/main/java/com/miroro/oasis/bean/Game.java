/*
 * Read-only game record: an int id, a name, a logo, a long score and a rule string, each exposed
 * only through a getter; nothing here validates them.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * A game of the game rooms.
 */
public class Game implements Serializable {
    private int id;
    private String name;
    private String logo;
    private long score;
    private String rule;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getLogo() { return logo; }
    public long getScore() { return score; }
    public String getRule() { return rule; }
}
