/*
 * Reuses GameMatchStatusResponse.Data as its payload, so both answers share one shape.
 */
package com.miroro.oasis.bean;

public class GameStartMatchResponse extends BaseResponse {
    private GameMatchStatusResponse.Data data;

    public GameMatchStatusResponse.Data getData() { return data; }
}
