package com.dalsara.box.core.http.callback;

/**
 * <b>@description: 远程服务请求回调model泛型监听类 <br>
 */

public interface HttpCallbackModelListener<T> {

    /**
     * 远程服务请求成功，返回响应实体
     *
     * @param model 服务器响应实体
     */
    void onFinish(T model);

    /**
     * 远程服务请求失败
     *
     * @param e 异常信息
     */
    void onError(Exception e);

}
