/*
 * Puts a per-page in-memory cache in front of a subclass's real fetch. retrieveTutorialPage
 * answers from the map when it can, and otherwise calls retrieveTutorialPageConcrete and stores
 * only successful results.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.io.Serializable;
import java.util.HashMap;

public abstract class CacheRetrievable implements TutorialPageRetrievable, Serializable
{

	private HashMap<Integer, Page<Tutorial>> cache;

	public CacheRetrievable()
	{
		if (cache == null)
		{
			cache = new HashMap<>();
		}
	}

	@Override
	public void retrieveTutorialPage(final int page, final Client.Callback<Page<Tutorial>> cb)
	{
		// A hit calls back at once on the caller's thread, with no network work.
		if (cache.get(page) != null)
		{
			cb.onSuccess(cache.get(page));
		}
		else
		{
			retrieveTutorialPageConcrete(page, new Client.Callback<Page<Tutorial>>()
			{

				@Override
				public void onSuccess(Page<Tutorial> results)
				{
					cache.put(page, results);
					cb.onSuccess(results);
				}

				// Failures are not stored, so a later request for the same page tries the fetch
				// again.
				@Override
				public void onFailure()
				{
					//If the retrievable failed to get results, do not cache
					cb.onFailure();
				}
			});
		}
	}

	/**
	 * Replacing the map sends every later page request through the concrete fetch again.
	 */
	public void clearCache()
	{
		cache = new HashMap<>();
	}

	abstract void retrieveTutorialPageConcrete(final int page, final Client.Callback<Page<Tutorial>> cb);
}
