/*
 * Declares the Retrofit endpoints the client calls; each method returns an unexecuted Call, and
 * list parameters expand into one repeated key per element.
 */
package com.teltefen.quiltingtutorialsapp.api;

import com.teltefen.quiltingtutorialsapp.api.models.SearchesResponse;
import com.teltefen.quiltingtutorialsapp.api.models.TutorialResponse;
import com.teltefen.quiltingtutorialsapp.api.models.TutorialsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface Service {
    /**
     * Both list endpoints hit the same path and differ only in which repeated key filters the
     * results; a null list sends no filter key.
     */
    @GET("tutorials")
    Call<TutorialsResponse> getTutorials(@Query("id[]") List<Integer> ids,
                                         @QueryMap Map<String, String> queryMap);

    @GET("tutorials")
    Call<TutorialsResponse> getTutorialsForYouTubeIDs(@Query("youtube_id[]") List<String> ids,
                                                      @QueryMap Map<String, String> queryMap);

    @GET("tutorials/{tutorialID}")
    Call<TutorialResponse> getTutorial(@Path("tutorialID") int id);

    /**
     * The relative URL already holds the search path and filter pairs; Retrofit adds q and the map
     * entries to it.
     */
    @GET
    Call<SearchesResponse> searchTutorials(@Url String relativeUrl,
                                           @Query("q") String query,
                                           @QueryMap Map<String, String> queryMap);
}
