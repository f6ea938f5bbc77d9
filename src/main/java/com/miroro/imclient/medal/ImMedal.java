package com.miroro.imclient.medal;

/**
 * A medal shown beside a user's name.
 */
public class ImMedal {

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

    /**
     * The medal as the chat list shows it: its icon url.
     */
    public String toMedal() {
        return icon;
    }

    @Override
    public String toString() {
        return "ImMedal{id=" + id + ", name=" + name + ", icon=" + icon + "}";
    }
}
