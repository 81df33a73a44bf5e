/*
 * Holds the mutable settings used to set up a service: a Context, four separate RequestOptions
 * builders, an AnalyticsConfig and a tag. config and tag stay null until a caller assigns them.
 */
package shark;

import android.content.Context;

public final class ServiceOptions {
    public static final class Builder {
        /**
         * Context对象
         */
        public Context mContext;

        public RequestOptions.Builder requestOptions;

        public RequestOptions.Builder eventOptions;

        public RequestOptions.Builder cacheOptions;

        public RequestOptions.Builder reportOptions;

        /**
         * AnalyticsConfig配置对象
         */
        public AnalyticsConfig config;

        public String tag;

        /**
         * Builder
         *
         * @param context {@link Context}对象
         */
        public Builder(Context context) {
            mContext = context;
            // Each group gets its own new builder, so changes to one group never reach another.
            requestOptions = new RequestOptions.Builder();
            eventOptions = new RequestOptions.Builder();
            cacheOptions = new RequestOptions.Builder();
            reportOptions = new RequestOptions.Builder();
        }
    }
}
