/*
 * Pages through the user's favourited tutorials, reading the saved IDs from the favourites store
 * on each request so recent changes are picked up.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.Pagination;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.ArrayList;
import java.util.List;

public class FavoritesRetrievable implements TutorialPageRetrievable
{

	@Override
	public void retrieveTutorialPage(int page, Client.Callback<Page<Tutorial>> cb)
	{
		List<String> tutorialIds =
					FavoritesStore.getInstance().getFaved();

		// With no favourites, replies at once with an empty page and default pagination instead of
		// calling the API.
		if (tutorialIds.isEmpty())
		{
			cb.onSuccess(new Page<Tutorial>(new ArrayList<Tutorial>(), new Pagination()));
			return;
		}

		new QuiltingTutorialsClient().init().getTutorialsForYoutubeIDs(page, tutorialIds, cb);
	}

}
