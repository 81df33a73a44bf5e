package com.tencent.mtt.miniqb.base.ui.Framework;

import android.content.Context;
import android.os.Bundle;

/** A plugin module the framework loads: started in a container, closed with it. */
public interface IThirdModuleInterface {
    void init(Context context, IContainInterface container, Bundle args);

    void close();
}
