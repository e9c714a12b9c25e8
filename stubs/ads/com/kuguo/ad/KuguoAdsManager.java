// Stand-in for the Kuguo ad SDK's manager (ad services are not rebuilt here): push messages are
// never delivered.
package com.kuguo.ad;

import android.content.Context;

public class KuguoAdsManager {
	private static final KuguoAdsManager instance = new KuguoAdsManager();

	public static KuguoAdsManager getInstance() {
		return instance;
	}

	public void receivePushMessage(Context context, boolean receive) {
	}
}
