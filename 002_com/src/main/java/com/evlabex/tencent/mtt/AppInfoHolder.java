package com.evlabex.tencent.mtt;

/** Answers app facts (user agent, ...) by id through the provider the boot sets. */
public class AppInfoHolder {
    public enum AppInfoID {
        APP_INFO_USER_AGENT
    }

    public interface IAppInfoProvider {
        String getAppInfoById(AppInfoID id);
    }

    private static volatile IAppInfoProvider sProvider;

    public static void setAppInfoProvider(IAppInfoProvider provider) {
        sProvider = provider;
    }

    /** The provider's answer, null without a provider. */
    public static String getAppInfoById(AppInfoID id) {
        IAppInfoProvider p = sProvider;
        return p == null ? null : p.getAppInfoById(id);
    }
}
