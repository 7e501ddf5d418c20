// Stand-in for Realm's io.realm.RealmResults (Realm Java database): the live answer to a RealmQuery.
// Every read runs the query again on the in-memory store (see Realm), so it always shows the current rows;
// iteration walks a snapshot, so deleting while iterating is safe.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final Realm realm;
    private final RealmQuery<E> query;
    private final Handler handler; // the creating thread's looper, if it has one
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loaded;

    RealmResults(Realm realm, RealmQuery<E> query, boolean async) {
        this.realm = realm;
        this.query = query;
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
        loaded = !async || handler == null;
        if (!loaded) {
            handler.post(() -> {
                if (!loaded) {
                    deliver();
                }
            });
        }
    }

    @Override
    public E get(int index) {
        return query.rows().get(index);
    }

    @Override
    public int size() {
        return query.rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.rows()).iterator();
    }

    public E first() {
        List<E> rows = query.rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Deletes every object these results hold; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        Realm.checkWriting();
        List<E> rows = query.rows();
        for (E row : rows) {
            row.deleteFromRealm();
        }
        return !rows.isEmpty();
    }

    /**
     * The listener is called after each committed write transaction (at once when committed on this thread,
     * else on this thread's looper) and, for findAllAsync results, when they have loaded.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        Realm.watch(this, true);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.watch(this, false);
    }

    /** Called by Realm after a commit, on the committing thread. */
    void changed() {
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            deliver();
        } else {
            handler.post(this::deliver);
        }
    }

    private void deliver() {
        loaded = true;
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            if (listeners.contains(listener)) {
                listener.onChange(this);
            }
        }
    }
}
