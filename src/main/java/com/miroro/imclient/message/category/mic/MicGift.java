/*
 * A gift in a mic room, with an id, a name and an icon url.
 */
package com.miroro.imclient.message.category.mic;

/**
 * A gift sent in a mic room.
 */
public class MicGift {

    /**
     * Id starts at -1 and the strings start empty, so a gift whose id was never set reads -1
     * rather than zero.
     */
    private int id = -1;
    private String name = "";
    private String icon = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "MicGift{id=" + id + ", name=" + name + ", icon=" + icon + "}";
    }
}
