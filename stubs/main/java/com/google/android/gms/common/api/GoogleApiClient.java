// Stand-in for Play services' client (not served by any registry): it connects to nothing.
package com.google.android.gms.common.api;

/**
 * Concrete and empty here; Play services' GoogleApiClient is abstract and built through its
 * Builder.
 */
public class GoogleApiClient {
}
