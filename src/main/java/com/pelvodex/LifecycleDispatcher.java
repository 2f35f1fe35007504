/*
 * Fans lifecycle events out to every registered LifecycleListener by iterating the shared set. The
 * set is backed by a WeakHashMap, so listeners are held weakly and drop out once nothing else
 * references them; callers register a listener by adding it to listeners directly.
 */
package com.pelvodex;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LifecycleDispatcher {

    public final Set<LifecycleListener> listeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>()));

    public void destroyAll(){
        for (LifecycleListener listener : this.listeners) {
            listener.onDestroy();
        }
    }
    public void resumeAll(){
        for (LifecycleListener listener : this.listeners) {
            listener.onResume();
        }
    }


    public void pauseAll(){
        for (LifecycleListener listener : this.listeners) {
            listener.onPause();
        }
    }
}
