package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import android.os.AsyncTask;

import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.Pagination;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.ArrayList;

/**
 * Abstract retrievable for testing that changes how results of the concrete
 * retrieval are delivered. Concrete subclasses can be created on the fly as
 * anonymous classes to implement custom retrieval behavior in testing.
 * <p>
 * Behaviors:
 * -if alwaysEmpty is set, returns success with an empty tutorial list
 * -the first request for page 1 returns failure; later requests for page 1 sleep for 5 seconds
 * -if page is 0 or 2, sleep for 5 seconds before retrieving
 * -any other page is passed through to the concrete retrieval
 */

public abstract class TestRetrievable implements TutorialPageRetrievable
{

	/**
	 * One flag for all pages: only the first page-1 request fails, and later page-1 requests take
	 * the delayed path.
	 */
	boolean notYetFailed = true;

	boolean alwaysEmpty = false;

	@Override
	public void retrieveTutorialPage(final int page, final Client.Callback<Page<Tutorial>> cb)
	{
		if (alwaysEmpty)
		{
			// The empty page is delivered synchronously and the concrete retrieval is never
			// called.
			cb.onSuccess(new Page<Tutorial>(new ArrayList<Tutorial>(), new Pagination()));
		}
		else if (page == 0 || page == 2 || (page == 1 && !notYetFailed))
		{
			//Simulate sleep on the background thread
			new AsyncTask<Void, Void, Void>()
			{

				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// The concrete retrieval starts on the AsyncTask worker thread, after the
					// delay or an interrupt.
					retrieveTutorialPageConcrete(page, cb);

					return null;
				}
			}.execute();
		}
		else
		{
			if (page == 1 && notYetFailed)
			{
				cb.onFailure();
				notYetFailed = false;
			}
			else
			{
				retrieveTutorialPageConcrete(page, cb);
			}
		}
	}

	abstract void retrieveTutorialPageConcrete(final int page, final Client.Callback<Page<Tutorial>> cb);

}
