// Stand-in for the AdView mediation SDK's banner layout (ad services are not rebuilt here): an
// empty layout.
package com.adview;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdViewLayout extends LinearLayout {
	public AdViewLayout(Activity context, String sdkKey) {
		super(context);
	}
}
