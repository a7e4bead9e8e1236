/*
 * Answer body whose only content is the resultCd status string.
 */
package com.qualetra.app.network.data;

public class CommonData {
    private String resultCd;

    public String getResultCd() {
        return resultCd;
    }
}
