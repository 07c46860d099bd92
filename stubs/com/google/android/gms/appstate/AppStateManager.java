// Stand-in for Play services' AppStateManager: only its API, for GoogleApiClient.Builder.addApi.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;

public final class AppStateManager {
	public static final Api API = new Api("AppState");
}
