/*
 * Starts the help panel's animation on the first draw pass after the panel is marked shown,
 * clearing the flag first so it starts only once.
 */
package com.app.crystal;

import android.view.ViewTreeObserver;

final class AnimationStartListener implements ViewTreeObserver.OnPreDrawListener
{
	private HelpMenuView panel;

	AnimationStartListener(HelpMenuView panel)
	{
		this.panel = panel;
	}

	@Override
	public final boolean onPreDraw()
	{
		if (panel.shown == true)
		{
			panel.clearShown();
			panel.helpAnimation.start();
			System.out.println("onPreDraw()");
		}
		
		return true;
	}
}
