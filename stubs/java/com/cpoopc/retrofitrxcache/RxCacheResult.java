// Stand-in for retrofit-rxcache's RxCacheResult: a response body and whether it came from the cache.
package com.cpoopc.retrofitrxcache;

public class RxCacheResult<T> {
    private final boolean cache;
    private final T resultModel;

    public RxCacheResult(boolean cache, T resultModel) {
        this.cache = cache;
        this.resultModel = resultModel;
    }

    public boolean isCache() {
        return cache;
    }

    public T getResultModel() {
        return resultModel;
    }
}
