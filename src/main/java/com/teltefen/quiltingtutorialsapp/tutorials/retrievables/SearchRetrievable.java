/*
 * Holds the user's current search text, sort order and filter set, and turns them into a paged API
 * search on each page request. Setters and toggleFilter change this state between requests, and
 * keeping filters in a set collapses duplicates.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.retrievables;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchRetrievable implements TutorialPageRetrievable
{

	//The query-only constructor uses a LinkedHashSet to preserve insertion order
	private Set<Filter> filters;
	private String query;
	private Sorting sorting;

	public SearchRetrievable(String query)
	{
		this.query = query;
		this.filters = new LinkedHashSet<>();
	}

	public SearchRetrievable(String query, Sorting sorting, List<Filter> filters)
	{
		this.query = query;
		this.sorting = sorting;
		// Copying into a HashSet drops duplicates and detaches the set from the caller's list, but
		// the list's order is lost.
		this.filters = new HashSet<>(filters);
	}

	@Override
	public void retrieveTutorialPage(int page, Client.Callback<Page<Tutorial>> cb)
	{
		new QuiltingTutorialsClient().init()
					.searchTutorials(page, query, new ArrayList<>(this.filters),
								sorting, cb);
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	public void setSorting(Sorting sorting)
	{
		this.sorting = sorting;
	}

	public void setFilters(List<Filter> filters)
	{
		this.filters = new HashSet<>(filters);
	}


	//Add a filter if it's not in the filters, remove it if it is
	public void toggleFilter(Filter filter)
	{
		// Membership uses Filter's equals and hashCode, so an equal but separate instance toggles
		// the same entry.
		if (this.filters.contains(filter))
		{
			this.filters.remove(filter);
		}
		else
		{
			this.filters.add(filter);
		}
	}

	public boolean isEmpty()
	{
		// Sorting is ignored here: a blank query with no filters counts as empty whatever the
		// sort.
		return query.isEmpty() && filters.isEmpty();
	}

	public String getQuery()
	{
		return query;
	}

	public Sorting getSorting()
	{
		return sorting;
	}

	/**
	 * Returns a copy, so editing the list does not change the search.
	 */
	public List<Filter> getFilters()
	{
		return new ArrayList<>(this.filters);
	}
}
