/*
 * Stand-in for the error-report client's Android factory (sentry-android 1.7): a real
 * SentryClientFactory of the served io.sentry 1.7.30 library, which builds the default client for
 * the DSN given to Sentry.init. It only keeps the application context and logs the DSN.
 */
package io.sentry.android;

import android.content.Context;
import android.util.Log;

import io.sentry.DefaultSentryClientFactory;
import io.sentry.SentryClient;
import io.sentry.dsn.Dsn;

public class AndroidSentryClientFactory extends DefaultSentryClientFactory {
    private static final String TAG = "AndroidSentryClientFactory";

    private final Context mContext;

    public AndroidSentryClientFactory(Context context) {
        mContext = context;
    }

    @Override
    public SentryClient createSentryClient(Dsn dsn) {
        Log.i(TAG, "client for " + dsn.getProtocol() + "://" + dsn.getHost() + dsn.getPath()
                + " (" + mContext.getPackageName() + ")");
        return super.createSentryClient(dsn);
    }
}
