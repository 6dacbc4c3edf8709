/*
 * Builds Retrofit service proxies for the interfaces in this package. builder lazily creates a
 * single instance. getService(Class) caches one proxy per interface name against Http.BASE_URL,
 * while the other overloads build a new Retrofit and OkHttp client on every call. The cache flag
 * picks the caching call adapter, which produces RxCacheResult, over plain RxJava; the json flag
 * picks Gson over scalar conversion. Unless overridden, calls use Http.BASE_URL, a 15-second
 * connect timeout, no cache and JSON.
 */
package com.dalsara.box.h3box.http;

import com.cpoopc.retrofitrxcache.BasicCache;
import com.cpoopc.retrofitrxcache.RxCacheCallAdapterFactory;
import com.google.gson.Gson;
import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.NetUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {

	private static RetrofitManager instance;
	public static final String CACHE_CONTROL_AGE = "Cache-Control: public, max-age=";
	/**
	 * CACHE_STALE_LONG is a compile-time constant, so this works even though it is declared
	 * further down; the value ends in max-stale=604800.
	 */
	public static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + RetrofitManager.CACHE_STALE_LONG;
	public static final String CACHE_CONTROL_NETWORK = "max-age=0";
	public static final int CACHE_STALE_SHORT = 60;
	/**
	 * Seven days in seconds: 60 * 60 * 24 * 7 = 604800.
	 */
	public static final int CACHE_STALE_LONG = 60 * 60 * 24 * 7;
	public static final int CACHE_STALE_HOUR = 60 * 60;
	public static final int CACHE_STALE_DAY = 60 * 60 * 24;

	public static RetrofitManager builder() {
		if (instance == null) {
			instance = new RetrofitManager();
		}
		return instance;
	}

	private RetrofitManager() {

	}

	private Interceptor cacheInterceptor = new Interceptor() {
		@Override
		public Response intercept(Chain chain) {
			Response response = null;
			Request request = chain.request();
			if (!NetUtils.isConnected()) {
				request = request.newBuilder()
						.cacheControl(CacheControl.FORCE_CACHE)
						.build();
			}
			try {
				response = chain.proceed(request);
				if (NetUtils.isConnected()) {
					// have network connection
					String cacheControl = request.cacheControl().toString();
					response = response.newBuilder()
							.header("Cache-Control", cacheControl)
							.removeHeader("Pragma")
							.build();
				} else {
					response = response.newBuilder()
							.header("Cache-Control", "public, " + CACHE_CONTROL_CACHE)
							.removeHeader("Pragma")
							.build();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}
	};

	/**
	 * Keyed by fully qualified interface name. Only the single-argument getService reads or writes
	 * it, so proxies built with other URLs or flags are never reused.
	 */
	private HashMap<String, Object> serviceCache = new HashMap<>();

	public <T> T getService(Class<T> service) {
		String name = service.getName();
		T t;
		if (serviceCache.containsKey(name)) {
			// The value stored under a name was created from the same class, so the cast matches
			// the requested type.
			t = (T) serviceCache.get(name);
		} else {
			t = getService(Http.BASE_URL, service);
			serviceCache.put(name, t);
		}
		return t;
	}

	public <T> T getService(Class<T> service, boolean cache, boolean json) {
		return getService(Http.BASE_URL, service, cache, json);
	}


	public <T> T getService(String url, Class<T> service) {
		return getService(url, service, false, true);
	}

	public <T> T getService(String url, Class<T> service, boolean cache, boolean json) {
		return getService(url, service, 15, cache, json);
	}

	public <T> T getService(String url, Class<T> service, int timeOut, boolean cache, boolean json) {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(url)
				.client(createHttpClient(timeOut))
				.addCallAdapterFactory(cache ? RxCacheCallAdapterFactory.create(BasicCache.fromCtx(App.getInstance()), true) : RxJavaCallAdapterFactory.create())
				.addConverterFactory(json ? GsonConverterFactory.create(new Gson()) : ScalarsConverterFactory.create())
				.build();
		return retrofit.create(service);
	}

	/**
	 * BASIC logging prints request and response lines only. Retry on connection failure is off, so
	 * a failed connection surfaces as an error. Only the connect timeout is set; read and write
	 * timeouts keep OkHttp's defaults.
	 */
	private OkHttpClient createHttpClient(int timeOut) {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		return new OkHttpClient.Builder()
				.addInterceptor(logging)
				.retryOnConnectionFailure(false)
				.connectTimeout(timeOut, TimeUnit.SECONDS)
				.build();
	}


}
