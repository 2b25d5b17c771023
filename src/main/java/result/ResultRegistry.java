package result;

/**
 * Registry of results, looked up by key.
 */
public final class ResultRegistry {
    /**
     * Identifies one kind of result.
     */
    public interface Key<T> {
    }
}
