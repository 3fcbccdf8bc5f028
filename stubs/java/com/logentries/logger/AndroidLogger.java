// Stand-in for the Logentries Android logger (not served by any registry): opens no connection, sends nothing.
package com.logentries.logger;

import android.content.Context;

import java.io.IOException;

public class AndroidLogger {

    private AndroidLogger() {
    }

    public static AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
                                               boolean isUsingDataHub, String dataHubAddr, int dataHubPort,
                                               String token, boolean logHostName) throws IOException {
        return new AndroidLogger();
    }
}
