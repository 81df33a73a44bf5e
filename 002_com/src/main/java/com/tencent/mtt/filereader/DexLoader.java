package com.tencent.mtt.filereader;

/** The reader's handle on the core's class loader (none here: the web core is not loaded from a dex). */
public class DexLoader {
    private final ClassLoader mLoader;

    public DexLoader(ClassLoader loader) {
        mLoader = loader;
    }
}
