// Stand-in for Play services' Plus: only its API, for GoogleApiClient.Builder.addApi.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
	public static final Api API = new Api("Google+");
}
