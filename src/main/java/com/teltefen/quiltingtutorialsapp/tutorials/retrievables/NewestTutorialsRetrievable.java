/*
 * Fetches pages of all tutorials with no query, no filters and the API's default sorting, with
 * each page cached by the parent class.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

/**
 * A retrievable that gets all tutorials with the default sorting
 */

public class NewestTutorialsRetrievable extends CacheRetrievable
{
	@Override
	void retrieveTutorialPageConcrete(int page, Client.Callback<Page<Tutorial>> cb)
	{
		// Casting null to Sorting selects that searchTutorials overload.
		new QuiltingTutorialsClient().init().searchTutorials(page, null, null, (Sorting) null, cb);
	}

}
