package com.brideno.refactor.usecase.request;

import com.brideno.refactor.usecase.base.UseCase;

/**
 * A use case whose response is kept in the Volley cache under getNameCacheKey(). While a request
 * runs, the previous entry waits under getNameCacheKeyTemp().
 */
public abstract class RequestUseCase<T, P> extends UseCase<T, P> {

    protected abstract String getNameCacheKey();

    protected String getNameCacheKeyTemp() {
        return getNameCacheKey() + "_temp";
    }
}
