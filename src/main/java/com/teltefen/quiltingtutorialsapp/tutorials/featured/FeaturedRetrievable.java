/*
 * Abstracts where featured tutorials come from; implementations report a list or failure through
 * the callback.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.featured;

import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.List;

public interface FeaturedRetrievable
{

	void retrieveFeatured(Client.Callback<List<Tutorial>> cb);

}
