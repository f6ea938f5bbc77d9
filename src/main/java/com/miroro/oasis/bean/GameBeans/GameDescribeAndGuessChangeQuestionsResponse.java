/*
 * BaseResponse whose data is a list of DescribeAndGuessQuestion items; data is null unless
 * populated.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.util.List;

public class GameDescribeAndGuessChangeQuestionsResponse extends BaseResponse {

    private List<DescribeAndGuessQuestion> data;

    public List<DescribeAndGuessQuestion> getData() {
        return data;
    }
}
