package com.tencent.tmf.x5docpreview.api;

/**
 * 文件阅读加载接口
 */
public interface IFileLoadingListener {
    /**
     * 加载完成结束执行操作
     * @param filePath 下载好的文件路径
     * @param fileName 文件名
     */
    void loadingFinish(String filePath, String fileName);

    /**
     * 加载报告进度
     * @param position 进度
     */
    void loadingProgress(float position);

    /**
     * 加载失败
     * @param reason 错误信息
     */
    void loadingFail(String reason);

}
