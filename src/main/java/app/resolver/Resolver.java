/*
 * A one-method contract that turns a URL string into an untyped result.
 */
package app.resolver;

public interface Resolver {
    Object resolve(String url);
}
