/*
 * Response whose data payload is a single PLAdInfo ad descriptor that can be read or replaced.
 */
package com.miroro.oasis.bean;

public class GetFreeTicketAttentionResponse extends BaseResponse{
    private PLAdInfo data;


    public PLAdInfo getData() {
        return data;
    }

    public void setData(PLAdInfo data) {
        this.data = data;
    }
}
