/*
 * Wraps the tutorial REST endpoints in callback-based methods. Each request method builds its
 * query parameters, asks the Retrofit Service for a Call, pairs it with a ConverterCallback that
 * turns the response model into app Tutorial objects through TutorialConverter, and gives the pair
 * to the shared Client to enqueue. init must run before any request, because it fills the client
 * and service fields that every request method reads. Paged methods take zero-based page numbers
 * and convert to and from the API's one-based numbering.
 */
package com.teltefen.quiltingtutorialsapp.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.teltefen.quiltingtutorialsapp.api.models.ApiTutorial;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.SearchPage;
import com.teltefen.quiltingtutorialsapp.api.models.SearchResponse;
import com.teltefen.quiltingtutorialsapp.api.models.SearchesResponse;
import com.teltefen.quiltingtutorialsapp.api.models.TutorialResponse;
import com.teltefen.quiltingtutorialsapp.api.models.TutorialsResponse;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuiltingTutorialsClient {

    /**
     * Relative search path; the trailing '?' lets filter pairs be appended right after it as query
     * text.
     */
    private final static String searchURL = "tutorials/search?";
    /**
     * Page size for every paged request; the featured list uses its own smaller count.
     */
    public final static int DEFAULT_PER_PAGE = 30;

    private Service service;
    private Client client;
    private String auth;

    /**
     * Returns this so construction and setup can be chained; calling a request method before init
     * dereferences null fields.
     */
    public QuiltingTutorialsClient init() {
        client = Client.getInstance();
        service = client.create(Service.class);
        return this;
    }

    public void getTutorials(int page, Client.Callback<Page<Tutorial>> cb) {
        getTutorials(page, null, cb);
    }

    public void getTutorials(int page, List<Integer> ids, Client.Callback<Page<Tutorial>> cb) {
        // The caller's page is zero-based while the API counts from one: page 0 is sent as page=1,
        // and convert below subtracts one from the returned current_page so a reply of 1 reads
        // back as 0. A null ids list adds no id[] parameter, giving the unfiltered newest-first
        // listing.
        Map<String, String> queryParams = new QueryBuilder()
                .setPage(page + 1)
                .setPerPage(DEFAULT_PER_PAGE)
                .setSortBy("created_at")
                .setOrderBy("DESC")
                .build();
        Client.Callable<TutorialsResponse> callable = new Client.Callable<>(service.getTutorials(ids, queryParams),
                new Client.ConverterCallback<TutorialsResponse, Page<Tutorial>>(cb) {
            @Override
            public Page<Tutorial> convert(TutorialsResponse results) {
                Page<Tutorial> responsePage = new Page<>(turnTutorialsIntoVideos(results.data), results.meta.pagination);
                responsePage.paginationData.current_page--;
                return responsePage;
            }
        });
        client.enqueueRequest(callable);
    }

    /**
     * Same paging scheme as getTutorials, but results are restricted by youtube_id[] values and
     * ordered by provided_youtube_id.
     */
    public void getTutorialsForYoutubeIDs(int page, List<String> youtubeIds, Client.Callback<Page<Tutorial>> cb) {
        Map<String, String> queryParams = new QueryBuilder()
                .setPage(page + 1)
                .setPerPage(DEFAULT_PER_PAGE)
                .setSortBy("provided_youtube_id")
                .setOrderBy("DESC")
                .build();
        Client.Callable<TutorialsResponse> callable = new Client.Callable<>(service.getTutorialsForYouTubeIDs(youtubeIds, queryParams),
                new Client.ConverterCallback<TutorialsResponse, Page<Tutorial>>(cb) {
                    @Override
                    public Page<Tutorial> convert(TutorialsResponse results) {
                        Page<Tutorial> responsePage = new Page<>(turnTutorialsIntoVideos(results.data), results.meta.pagination);
                        responsePage.paginationData.current_page--;
                        return responsePage;
                    }
                });
        client.enqueueRequest(callable);
    }

    /**
     * Fetches a single tutorial by API id; there is no paging, so no page adjustment.
     */
    public void getTutorial(int id, Client.Callback<Tutorial> cb) {
        Client.Callable<TutorialResponse> callable = new Client.Callable<>(service.getTutorial(id),
                new Client.ConverterCallback<TutorialResponse, Tutorial>(cb) {
            @Override
            public Tutorial convert(TutorialResponse tutorialResponse) {
                return turnTutorialIntoVideo(tutorialResponse.data);
            }
        });
        client.enqueueRequest(callable);
    }

    public void searchTutorials(int page, String query, @Nullable List<Filter> filters, String sortIndex, Client.Callback<Page<Tutorial>> cb) {
        SearchQueryBuilder queryParams = new SearchQueryBuilder()
                .setPage(page + 1)
                .setPerPage(DEFAULT_PER_PAGE)
                .setSortIndex(sortIndex);

        // Filters go into the relative URL rather than the query map because a map keeps one value
        // per key, while several filters may share a name. A filter named Skill Level with value
        // Beginner appends Skill%20Level[]=Beginner& after tutorials/search?; Retrofit then adds q
        // and the map entries after that.
        StringBuilder filtersParam = new StringBuilder(searchURL);
        if (filters != null) {
            for (Filter filter : filters) {
                filtersParam
                        .append(Uri.encode(filter.name))
                        .append("[]=")
                        .append(Uri.encode(filter.value))
                        .append("&");
            }
        }

        Client.Callable<SearchesResponse> callable = new Client.Callable<>(service.searchTutorials(filtersParam.toString(), query, queryParams.build()),
                new Client.ConverterCallback<SearchesResponse, Page<Tutorial>>(cb) {
                    @Override
                    public SearchPage<Tutorial> convert(SearchesResponse results) {
                        // Besides the items, the search page carries the facets, the available
                        // sort options and the sort the server reports as applied, which is null
                        // when no option index matches it.
                        SearchPage<Tutorial> responsePage = new SearchPage<>(turnSearchesIntoVideos(results.data),
                                results.meta.pagination,
                                TutorialConverter.getFacetsFromResults(results.meta.facets),
                                TutorialConverter.getSortingFromResults(results.meta.sorting.options),
                                TutorialConverter.getAppliedSortingFromOptions(results.meta.sorting.current, results.meta.sorting.options));
                        responsePage.paginationData.current_page--;
                        return responsePage;
                    }
                });
        client.enqueueRequest(callable);
    }

    /**
     * A null sorting gives a null index, which setSortIndex ignores, leaving the order to the
     * server.
     */
    public void searchTutorials(int page, String query, List<Filter> filters, Sorting sorting, Client.Callback<Page<Tutorial>> cb) {
        String sortIndex = null;
        if (sorting != null) {
            sortIndex = sorting.index;
        }
        searchTutorials(page, query, filters, sortIndex, cb);
    }

    /**
     * No page key is set, so the server's default page applies, and only the list of five newest
     * tutorials reaches the callback, without pagination data.
     */
    public void getFeaturedTutorials(Client.Callback<List<Tutorial>> cb) {
        final int NUM_RESULTS = 5;

        Map<String, String> queryParams = new QueryBuilder()
                .setPerPage(NUM_RESULTS)
                .setSortBy("created_at")
                .setOrderBy("DESC")
                .build();
        Client.Callable<TutorialsResponse> callable = new Client.Callable<>(service.getTutorials(null, queryParams),
                new Client.ConverterCallback<TutorialsResponse, List<Tutorial>>(cb) {
                    @Override
                    public List<Tutorial> convert(TutorialsResponse results) {
                        return turnTutorialsIntoVideos(results.data);
                    }
                });
        client.enqueueRequest(callable);
    }

    /**
     * Keeps input order; an empty list yields an empty result.
     */
    private List<Tutorial> turnTutorialsIntoVideos(@NonNull List<ApiTutorial> tutorials) {
        List<Tutorial> videos = new ArrayList<>(tutorials.size());
        for (ApiTutorial tutorial : tutorials) {
            videos.add(turnTutorialIntoVideo(tutorial));
        }
        return videos;
    }

    private Tutorial turnTutorialIntoVideo(ApiTutorial tutorial) {
        return TutorialConverter.makeTutorialFrom(tutorial);
    }

    /**
     * Public counterpart for search results, converting each hit through the SearchResponse
     * overload of makeTutorialFrom.
     */
    public List<Tutorial> turnSearchesIntoVideos(@NonNull List<SearchResponse> tutorials) {
        List<Tutorial> videos = new ArrayList<>(tutorials.size());
        for (SearchResponse tutorial : tutorials) {
            videos.add(turnSearchIntoVideo(tutorial));
        }
        return videos;
    }

    private Tutorial turnSearchIntoVideo(SearchResponse tutorial) {
        return TutorialConverter.makeTutorialFrom(tutorial);
    }
}
