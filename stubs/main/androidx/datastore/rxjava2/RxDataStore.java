// Stand-in for androidx.datastore.rxjava2.RxDataStore (datastore-rxjava2), only the members DS uses.
package androidx.datastore.rxjava2;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

public abstract class RxDataStore<T> {

    public abstract Flowable<T> data();

    public abstract Single<T> updateDataAsync(Function<T, Single<T>> transform);
}
