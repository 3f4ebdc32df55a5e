// Stand-in for the string callback of the async HTTP client the cast service was built with
// (obfuscated as com.c.a.c, published nowhere): called members only.
package com.c.a.c;

/** Gets the outcome of a request: an error, or the response and its body. */
public abstract class m<S, R> {
    public abstract void onCompleted(Exception e, S source, R result);
}
