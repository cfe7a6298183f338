// Stand-in for the game runner's native bridge: the runner cannot be had here. It keeps ds maps for
// real and records each async event (printed as one line) where the example and tests can read it.
package com.yoyogames.runner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunnerJNILib {

    /** An async event as the game would get it: its event type and the pairs of its ds map. */
    public static final class AsyncEvent {
        public final int type;
        public final Map<String, String> map;

        AsyncEvent(int type, Map<String, String> map) {
            this.type = type;
            this.map = map;
        }
    }

    private static final List<Map<String, String>> dsMaps = new ArrayList<>();
    public static final List<AsyncEvent> events = Collections.synchronizedList(new ArrayList<>());

    /** Makes a new empty ds map (the arguments are not read, as every caller passes nulls). */
    public static synchronized int jCreateDsMap(String[] keys, String[] values, double[] numbers) {
        dsMaps.add(new LinkedHashMap<>());
        return dsMaps.size() - 1;
    }

    public static synchronized void DsMapAddString(int map, String key, String value) {
        dsMaps.get(map).put(key, value);
    }

    public static synchronized void CreateAsynEventWithDSMap(int map, int eventType) {
        Map<String, String> pairs = new LinkedHashMap<>(dsMaps.get(map));
        events.add(new AsyncEvent(eventType, pairs));
        System.out.println("async event " + eventType + " " + pairs);
    }
}
