package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.User;
import java.io.Serializable;

/**
 * A seat of a game room: its order (from 1), status and user.
 */
public class BaseGamePlayer implements Serializable {
    private int order;
    private int status;
    private User user;

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public int getStatus() { return status; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
}
