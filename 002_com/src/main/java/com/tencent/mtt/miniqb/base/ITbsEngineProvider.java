package com.tencent.mtt.miniqb.base;

/** Makes the engine objects TbsEngineFactory hands out, by type id. */
public interface ITbsEngineProvider {
    Object createTbsObjects(int typeId);
}
