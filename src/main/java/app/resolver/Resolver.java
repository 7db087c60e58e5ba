package app.resolver;

public interface Resolver {
    /**
     * Returns a plain Object, so callers cast the result themselves.
     */
    public abstract Object resolve(String url);
}
