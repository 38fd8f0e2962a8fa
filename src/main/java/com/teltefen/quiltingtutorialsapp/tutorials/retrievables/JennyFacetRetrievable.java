package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.ArrayList;
import java.util.List;

/** Class for retrieving one instructor's tutorials. Equivalent to a search call with an instructor
 * filter for that instructor */
public class JennyFacetRetrievable extends CacheRetrievable
{

	private List<Filter> filters = new ArrayList<>();

	public JennyFacetRetrievable()
	{
		// The instructor filter is fixed at construction, so every page is that instructor's
		// search with no query and no sorting. Pages are cached by number.
		filters.add(new Filter("Instructors", "Alice Example"));
	}

	@Override
	public void retrieveTutorialPageConcrete(int page, Client.Callback<Page<Tutorial>> cb)
	{
		new QuiltingTutorialsClient().init().searchTutorials(page, null, filters, (String) null, cb);
	}

}
