/* Stand-in for the second analytics client (not rebuilt here): it records nothing. */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static void init(Context context) {
    }
}
