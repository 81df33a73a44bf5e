/*
 * Specialises the generic network helper for key-position fetches. Callers wrap a CSGetKeyPosition
 * in a GetKeyPositionRequest to pass to setRequest, and the callback receives a
 * GetKeyPositionResult that holds the SCGetKeyPosition response in a public field.
 */
package com.tencent.tmf.keyboard.net;

import Protocol.Keyboard.CSGetKeyPosition;
import Protocol.Keyboard.SCGetKeyPosition;

/**
 * 获取位置数据信息辅助器
 */
public interface IGetKeyPositionDataNetHelper extends IBaseNetHelper<IGetKeyPositionDataNetHelper.GetKeyPositionRequest,
        IGetKeyPositionDataNetHelper.GetKeyPositionResult> {
    // 获取键盘相关的键盘位置数据信息的请求体对象定义类型
    class GetKeyPositionRequest {
        public CSGetKeyPosition mReq;

        public GetKeyPositionRequest(CSGetKeyPosition csGetKeyPosition) {
            this.mReq = csGetKeyPosition;
        }
    }

    // 获取键盘相关的键盘位置数据信息的响应体对象定义类型
    class GetKeyPositionResult {
        public SCGetKeyPosition mResp;

        public GetKeyPositionResult(SCGetKeyPosition scGetKeyPosition) {
            this.mResp = scGetKeyPosition;
        }
    }
}
