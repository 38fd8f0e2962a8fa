/*
 * Searches tutorials restricted to the beginner skill level; the parent class caches the results
 * page by page.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.ArrayList;
import java.util.List;

public class BeginnerTutorialsRetrievable extends CacheRetrievable
{

	private List<Filter> filters = new ArrayList<>();

	public BeginnerTutorialsRetrievable()
	{
		filters.add(new Filter("Skill Level","Beginner"));
	}

	@Override
	public void retrieveTutorialPageConcrete(int page, Client.Callback<Page<Tutorial>> cb)
	{
		// Each call builds a new client and passes no query; casting the null sorting argument to
		// String picks that overload of searchTutorials.
		new QuiltingTutorialsClient().init().searchTutorials(page, null, filters, (String) null, cb);
	}
}
