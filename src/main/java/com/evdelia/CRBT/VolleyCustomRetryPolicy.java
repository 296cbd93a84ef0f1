/*
 * Builds a Volley retry policy with CRBTConstants.socketTimeout as the timeout and one retry; the
 * 1.0 backoff multiplier keeps the retry's timeout unchanged.
 */
package com.evdelia.CRBT;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

public class VolleyCustomRetryPolicy {
    int socketTimeout = CRBTConstants.socketTimeout;
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            1, // retry once
            1.0f);


    public VolleyCustomRetryPolicy() {
    }

    public RetryPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(RetryPolicy policy) {

        this.policy = policy;
    }
}
