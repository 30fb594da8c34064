/*
 * Keeps only the resultStatus entry of the raw map; a null map or a missing key leaves the status
 * null.
 */
package com.zenvono.pay;

import java.util.Map;

/**
 * 支付结果，由结果map构造(resultStatus: 9000 成功，8000 处理中，其它失败)
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
