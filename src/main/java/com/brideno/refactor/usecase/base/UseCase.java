package com.brideno.refactor.usecase.base;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds the observable on the calling thread, runs it on a background thread and delivers its
 * results on the main thread. dispose() may be called any number of times.
 */
public abstract class UseCase<T, P> {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public abstract Observable<T> buildUseCaseObservable(P param);

    public void execute(DisposableObserver<T> observer, P param) {
        Observable<T> observable = buildUseCaseObservable(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribeWith(observer));
    }

    public void dispose() {
        disposables.clear();
    }
}
