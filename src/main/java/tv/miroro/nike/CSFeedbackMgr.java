package tv.miroro.nike;

import com.miroro.zues.toolkit.analytics.Analytics;

/**
 * Marks feedback dots (counted user actions) as analytics events.
 */
public class CSFeedbackMgr {
    private static final CSFeedbackMgr INSTANCE = new CSFeedbackMgr();

    public static CSFeedbackMgr getInstance() {
        return INSTANCE;
    }

    /**
     * One dot of a page, module and action.
     */
    public static void markSingleDot(String page, String module, String action) {
        Analytics.getInstance().getTracker().onEvent("CS_FEEDBACK_DOT", "page", page, "module", module, "action", action);
    }

    /**
     * One dot of the mic list, by its id.
     */
    public void markMicListGlobalDot(String dotId) {
        Analytics.getInstance().getTracker().onEvent("CS_MIC_LIST_DOT", "dot", dotId);
    }
}
