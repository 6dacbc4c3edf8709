// Stand-in for retrofit-rxcache's RxCacheCallAdapterFactory: serves Observable<RxCacheResult<T>> from the cache first, then from the network.
package com.cpoopc.retrofitrxcache;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Adapts only methods returning Observable&lt;RxCacheResult&lt;T&gt;&gt;. On subscription it emits
 * the body stored for the request URL (isCache true) when one exists and sync is true, then runs
 * the call, stores its body and emits it (isCache false). A failed call ends with an error after
 * any cached result.
 */
public class RxCacheCallAdapterFactory extends CallAdapter.Factory {
    private final BasicCache cache;
    private final boolean sync;

    private RxCacheCallAdapterFactory(BasicCache cache, boolean sync) {
        this.cache = cache;
        this.sync = sync;
    }

    /**
     * sync true emits the cached body before the network result; false emits only the network
     * result.
     */
    public static RxCacheCallAdapterFactory create(BasicCache cache, boolean sync) {
        return new RxCacheCallAdapterFactory(cache, sync);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type resultType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(resultType) != RxCacheResult.class || !(resultType instanceof ParameterizedType)) {
            return null;
        }
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) resultType);
        Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(bodyType, annotations);
        return new CallAdapter<ResponseBody, Observable<RxCacheResult<Object>>>() {
            @Override
            public Type responseType() {
                return ResponseBody.class;
            }

            @Override
            public Observable<RxCacheResult<Object>> adapt(Call<ResponseBody> call) {
                return Observable.create(subscriber -> {
                    Call<ResponseBody> running = call.clone();
                    String url = running.request().url().toString();
                    try {
                        byte[] cached = sync ? cache.get(url) : null;
                        if (cached != null && !subscriber.isUnsubscribed()) {
                            subscriber.onNext(new RxCacheResult<>(true, convert(converter, cached)));
                        }
                        Response<ResponseBody> response = running.execute();
                        if (!response.isSuccessful()) {
                            throw new HttpException(response);
                        }
                        byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
                        cache.put(url, body);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(new RxCacheResult<>(false, convert(converter, body)));
                            subscriber.onCompleted();
                        }
                    } catch (Throwable t) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(t);
                        }
                    }
                });
            }
        };
    }

    private static Object convert(Converter<ResponseBody, Object> converter, byte[] body) throws IOException {
        return converter.convert(ResponseBody.create(null, body));
    }
}
