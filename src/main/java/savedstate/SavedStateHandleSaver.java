/*
 * Builds the Bundle that a SavedStateHandleImpl contributes to the saved-state registry. It first
 * pushes the current value of every state flow in map d, and the result of every nested provider
 * in map b, through a(value, key). Then it turns the regular map a into key/value pairs for
 * BundleKt.a. Because both loops run before map a is read, values held only in flows or providers
 * still reach the bundle.
 */
package savedstate;

import android.os.Bundle;

import androidx.core.os.BundleKt;
import androidx.lifecycle.internal.SavedStateHandleImpl;
import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class SavedStateHandleSaver implements SavedStateRegistry.SavedStateProvider {

    public final SavedStateHandleImpl state;

    public SavedStateHandleSaver(SavedStateHandleImpl savedStateHandle) {
        this.state = savedStateHandle;
    }

    /**
     * Called by the registry on each save. It rebuilds the bundle from scratch every time.
     */
    @Override
    public final Bundle a() {
        SavedStateHandleImpl savedStateHandle = this.state;
        // copy current flow values and provider states into the regular map first
        Iterator<Map.Entry> it = ((Set<Map.Entry>) MapsKt.d(savedStateHandle.d).entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry next = it.next();
            String key = (String) next.getKey();
            savedStateHandle.a(((MutableStateFlow) next.getValue()).getValue(), key);
        }
        // Providers are written after flows, so a key present in both maps gets the provider's
        // value last.
        Iterator<Map.Entry> it2 = ((Set<Map.Entry>) MapsKt.d(savedStateHandle.b).entrySet()).iterator();
        while (it2.hasNext()) {
            Map.Entry next2 = it2.next();
            String key = (String) next2.getKey();
            savedStateHandle.a(((SavedStateRegistry.SavedStateProvider) next2.getValue()).a(), key);
        }
        LinkedHashMap regular = savedStateHandle.a;
        Pair[] pairs;
        // An empty map yields a zero-length array, which gives a bundle with no entries.
        if (regular.isEmpty()) {
            pairs = new Pair[0];
        } else {
            // The pairs follow LinkedHashMap insertion order. For example, keys "a" then "b" give
            // [("a", va), ("b", vb)].
            ArrayList list = new ArrayList(regular.size());
            for (Map.Entry entry : (Set<Map.Entry>) regular.entrySet()) {
                String key = (String) entry.getKey();
                list.add(new Pair(key, entry.getValue()));
            }
            pairs = (Pair[]) list.toArray(new Pair[0]);
        }
        // The copy has the same length as pairs and is passed as the vararg argument.
        return BundleKt.a(Arrays.copyOf(pairs, pairs.length));
    }
}
