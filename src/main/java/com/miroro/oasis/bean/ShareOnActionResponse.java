package com.miroro.oasis.bean;

public class ShareOnActionResponse extends BaseResponse{
    /**
     * Static nested classes, so no enclosing instance is needed. This ShareInfo is a different
     * type from com.miroro.oasis.constants.ShareInfo.
     */
    public static class ShareOnAction {
        public static class ShareInfo {
            private String url;
            private String key;

            public String getUrl() {
                return url;
            }

            public String getKey() {
                return key;
            }
        }

        private User user;
        private ShareInfo shareInfo;

        public User getUser() {
            return user;
        }

        public ShareInfo getShareInfo() {
            return shareInfo;
        }
    }

    private ShareOnAction data;

    public ShareOnAction getData() {
        return data;
    }
}
