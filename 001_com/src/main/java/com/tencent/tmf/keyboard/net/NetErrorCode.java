package com.tencent.tmf.keyboard.net;

/**
 * 网络错误的一些错误码
 */
public interface NetErrorCode {
    /**
     * Zero means success and -1 is the only negative code. Other codes run from 1 to 17, so new
     * codes must not reuse an existing value.
     */
    int ERROR_UNKNOWN = -1;                //未知错误
    int ERROR_NONE = 0;                    //正确，无错误
    int ERROR_CANCEL = 1;                //请求被取消
    int ERROR_FILE_NOT_FOUND = 2;        //文件未找到
    int ERROR_NO_CACHE = 3;                //没有缓存
    int ERROR_DUPLICATION_FETCH = 4;    //重复拉取
    int ERROR_CONFLICT_DATA = 5;       //冲突数据
    int ERROR_NETWORK_NOT_GELIVABLE = 6;//网络不可用
    int ERROR_NO_NERWORK = 7;           //无网络
    int ERROR_NO_NOTIFY_DATA = 8;       //无通知数据
    int ERROR_SERVER_SERVICE_EXCEPTION = 9; //调用服务端接口异常
    int ERROR_SERVER_SERVICE_BEFORE_REQUEST = 10; //调用服务端接口之前
    int ERROR_INVALID_REQ_PARAM = 11; //无效的请求参数
    int ERROR_SERVICE_CONFIG_ERROR = 12; //业务配置无效
    int ERROR_ENCODE_OUT_OF_RANGE = 13; //编码超出了范围
    int ERROR_QUERY_DATA_FROM_DCACHE_EXCEPTION = 14; //从数据缓存查询异常
    int ERROR_KEYPOSITION_EXIPRED = 15; //KeyPosition过期
    int ERROR_RECOVER_FAILED = 16; //恢复失败
    int ERROR_DECRYPT_FAILED = 17; //解密失败
}
