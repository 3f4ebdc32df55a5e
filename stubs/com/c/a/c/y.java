// Stand-in for the HTTP response type of the async HTTP client the cast service was built with
// (obfuscated as com.c.a.c, published nowhere): the type only, no member of it is called.
package com.c.a.c;

/** An HTTP response. */
public class y {
}
