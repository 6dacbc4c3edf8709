/*
 * Reports an error to a remote logging service without waiting for the result. The device id, code
 * and description go into a parameter map, which is sent on the io scheduler. The result is
 * delivered on the main thread, where success is ignored and failure only prints a stack trace.
 */
package com.dalsara.box.h3box.util;

import com.dalsara.box.h3box.http.LogService;
import com.dalsara.box.h3box.http.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ErrorUtils {

    public static void sendErrorinfo(String padId, String errorCode, String errorDesc) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", padId);
        params.put("bugCode", errorCode);
        params.put("bugDesc", errorDesc);
        RetrofitManager.builder().getService(LogService.class)
                .errorInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> {

                        }
                        , throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }
}
