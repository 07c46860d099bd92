// Stand-in for Play services' Drive: only its API, for GoogleApiClient.Builder.addApi.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {
	public static final Api API = new Api("Drive");
}
