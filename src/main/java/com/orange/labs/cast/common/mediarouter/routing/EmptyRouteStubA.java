/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.orange.labs.cast.common.mediarouter.routing;

class EmptyRouteStubA {
}
