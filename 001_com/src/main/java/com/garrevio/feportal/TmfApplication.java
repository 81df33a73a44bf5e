package com.garrevio.feportal;

import com.garrevio.feportal.util.LocationService;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The application named in the manifest. The hot-patch library builds TmfDelegaleApplication from it and forwards
 * every lifecycle call there; the delegate sets locationService while it starts.
 */
public class TmfApplication extends TinkerApplication {

    public LocationService locationService;

    public TmfApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.garrevio.feportal.TmfDelegaleApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
