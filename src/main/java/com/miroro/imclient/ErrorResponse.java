/*
 * Pairs an error code with a message for failed IM sends. Shared code/message constants describe
 * the client states. A default instance carries the system error, 500 with its message.
 */
package com.miroro.imclient;

public class ErrorResponse {
    /**
     * Stored by ImClientExecutor as the client id whenever the state is reset during connection.
     */
    public static String EMPTY_IM_CLIENT_ID = "";
    public static int LOGOUT_CODE = 1000;
    public static String LOGOUT_MESSAGE = "账号已被登出";
    public static int NOT_CONNECTED_CODE = 900;
    public static String NOT_CONNECTED_MESSAGE = "连接未建立，稍后请重试";
    public static int NOT_LOGIN_CODE = 901;
    public static String NOT_LOGIN_MESSAGE = "正在登录中，请稍后...";
    public static int SYSTEM_ERROR_CODE = 500;
    public static String SYSTEM_ERROR_MESSAGE = "啊哟~小触出错了，需要亲亲才能恢复~";
    /**
     * These defaults are what the no-argument constructor yields, so new ErrorResponse() reports
     * 500.
     */
    private int errorCode = SYSTEM_ERROR_CODE;
    private String errorMessage = SYSTEM_ERROR_MESSAGE;

    public ErrorResponse() {
    }

    public ErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResponse [errorCode=" + this.errorCode + ", errorMessage=" + this.errorMessage + "]";
    }
}
