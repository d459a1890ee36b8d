// Stand-in for Play services' Api (no Play services app here): an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
