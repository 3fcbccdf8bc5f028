// Stand-in for Google Analytics v4's StandardExceptionParser (needs GMS basement 8.4.0 at run time).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** "Type (@Class:method:line) {thread}", from the innermost cause. */
    public String getDescription(String threadName, Throwable throwable) {
        Throwable root = throwable;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StringBuilder text = new StringBuilder(root.getClass().getSimpleName());
        StackTraceElement[] trace = root.getStackTrace();
        if (trace != null && trace.length > 0) {
            // Both constructor arguments are ignored, so the topmost frame is always used; Google
            // Analytics' parser prefers a frame from the app's packages.
            StackTraceElement top = trace[0];
            text.append(" (@").append(top.getClassName()).append(':').append(top.getMethodName())
                    .append(':').append(top.getLineNumber()).append(')');
        }
        if (threadName != null) {
            text.append(" {").append(threadName).append('}');
        }
        return text.toString();
    }
}
