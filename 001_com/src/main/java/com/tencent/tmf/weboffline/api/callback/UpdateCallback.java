package com.tencent.tmf.weboffline.api.callback;

import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;

import java.util.List;

/**
 * webresource update call back
 * <pre>
 * UpdateCallback callback = new UpdateCallback() {
 *      {@literal @}Override
 *      public void callback(int ret, List<UpdateEntity> updateEntityList) {
 *          ...
 *      }
 * }
 * </pre>
 */
public interface UpdateCallback {

    /**
     * callback
     *
     * @param ret              返回码
     * @param updateEntityList 更新信息列表
     */
    void callback(int ret, List<UpdateEntity> updateEntityList);

}
