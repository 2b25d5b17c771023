/*
 * Stateless shared singleton used as a key in ResultRegistry.
 */
package holder;

import result.ResultRegistry;

public final class DefaultHolder implements ResultRegistry.Key<Object> {
    public static final DefaultHolder instance = new DefaultHolder();
}
