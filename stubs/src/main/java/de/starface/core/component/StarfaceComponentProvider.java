/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.starface.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one shared instance per component type, made on first fetch.
 */
public class StarfaceComponentProvider {

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    public <T> T fetch(Class<T> type) {
        return type.cast(components.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create component " + t.getName(), e);
            }
        }));
    }
}
