// Stand-in for the AdMob SDK's ad view (ad services are not rebuilt here): an empty layout that the
// layouts inflate; loading an ad shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads an ad for the request; the stand-in has none to show. */
	public void a(e request) {
	}
}
