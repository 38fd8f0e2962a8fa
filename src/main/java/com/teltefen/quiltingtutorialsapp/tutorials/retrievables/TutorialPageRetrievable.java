package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.io.Serializable;

/**
 * A retrievable that gets pages of tutorials from a search on the API or from favorites
 */
public interface TutorialPageRetrievable extends Serializable
{

	/**
	 * pages search result from the retrievable paging result.
	 *
	 * @param page the page number to retrieve
	 * @param cb the callback with result or error handling specified
	 */
	void retrieveTutorialPage(int page, Client.Callback<Page<Tutorial>> cb);
}
