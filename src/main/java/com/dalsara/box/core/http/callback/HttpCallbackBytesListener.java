package com.dalsara.box.core.http.callback;

/**
 * <b>@description: 远程服务请求回调Byte数组监听类 <br>
 */

public interface HttpCallbackBytesListener {
    /**
     * 远程服务请求成功
     *
     * @param data 返回字节数组
     */
    void onFinish(byte[] data);

    /**
     * 远程服务请求失败
     *
     * @param e 异常信息
     */
    void onError(Exception e);

}
