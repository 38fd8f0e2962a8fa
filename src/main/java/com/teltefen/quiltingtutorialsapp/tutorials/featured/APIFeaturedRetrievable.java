/*
 * Fetches featured tutorials through a freshly built, initialised API client on each call, passing
 * results or failure straight to the caller's callback.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.featured;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.List;

public class APIFeaturedRetrievable implements FeaturedRetrievable
{
	@Override
	public void retrieveFeatured(Client.Callback<List<Tutorial>> cb)
	{
		new QuiltingTutorialsClient().init().getFeaturedTutorials(cb);
	}
}
