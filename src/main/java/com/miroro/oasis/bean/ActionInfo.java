/*
 * Holds an action code, the user ids it targets, and a payload whose toast text goes with the
 * toast action.
 */
package com.miroro.oasis.bean;

import java.util.ArrayList;
import java.util.List;

public class ActionInfo {
    public static final int ACTION_TOAST = 1;
    /**
     * @see this#ACTION_***
     */
    public int action = 0;

    public List<Long> uids = new ArrayList<>();
    public Meta actionMeta = new Meta();

    public class Meta {
        public String toast;
    }
}
