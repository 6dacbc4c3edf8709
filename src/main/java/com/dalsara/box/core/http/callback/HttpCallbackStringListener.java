package com.dalsara.box.core.http.callback;

/**
 * <b>@description: 远程服务请求回调String监听类 <br>
 */

public interface HttpCallbackStringListener {
    /**
     * 远程服务请求成功
     *
     * @param data 返回String字符串
     */
    void onFinish(String data);

    /**
     * 远程服务请求失败
     *
     * @param e 异常信息
     */
    void onError(Exception e);

}
