// Stand-in for com.google.android.gms.common.api.Api: a Play services API added to a
// GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
