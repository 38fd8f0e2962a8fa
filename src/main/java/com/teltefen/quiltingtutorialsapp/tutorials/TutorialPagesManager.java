package com.teltefen.quiltingtutorialsapp.tutorials;

import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.SearchPage;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Manages the various tutorial pages that have been downloaded from the API, or that will be downloaded
 * from the API.
 */
public class TutorialPagesManager {
    /**
     * Always overwritten by the constructor.
     */
    private int pageSize = 15;

    private List<Sorting> sorting;
    private List<Facet> facets;
    private Sorting appliedSorting;

    /**
     * Indexed by page number. Each entry's size() is the number of rows it takes in the flat
     * adapter list.
     */
    private List<PageTypeable> pages;

    /**
     * Constructs the TutorialPageManager to create new tutorial pages for the passed in size
     * of the page from the API.
     *
     * @param pageSize Size of pages returned from the API
     */
    public TutorialPagesManager(int pageSize) {
        this.pageSize = pageSize;

        this.pages = new ArrayList<>();
    }

    /**
     * Start loading a new page from the API.
     *
     * @param page Page being loaded
     */
    public void startLoadingPage(int page) {
        // Replaces an existing slot with one of its size, otherwise inserts. Inserting needs
        // page <= pages.size(), or List.add throws IndexOutOfBoundsException.
        if (pages.size() > page) {
            pages.set(page, new LoadingPageType(pages.get(page).size()));
        } else {
            pages.add(page, new LoadingPageType(pageSize));
        }
    }

    /**
     * Finished downloading a page from the API.
     *
     * @param pageNum Page being finished.
     * @param page Page that was downloaded from the API
     */
    public void finishLoadingPage(int pageNum, Page<Tutorial> page) {
        // A result for a slot that no longer exists is dropped.
        if (pages.size() > pageNum) {
            pages.set(pageNum, new PagesType(page));
            // Only search pages carry sortings and facets. Each one replaces the values from the
            // previous search page.
            if (page instanceof SearchPage) {
                SearchPage<Tutorial> searchPage = (SearchPage<Tutorial>) page;
                sorting = searchPage.getSortings();
                facets = searchPage.getFacets();
                appliedSorting = searchPage.getAppliedSorting();
            }
        }
    }

    /**
     * Displays a retry page for the passed in page number.
     *
     * @param pageNum Page number that a retry page should take the place of
     */
    public void pageError(int pageNum) {
        // The slot must already exist, or List.set throws IndexOutOfBoundsException. The retry
        // rows take as many rows as the slot they replace.
        pages.set(pageNum, new RetryPageType(pages.get(pageNum).size()));
    }

    /**
     * Gets the number of the page containing the tutorial at a given position
     * @param position Position of the tutorial
     * @return Gets the page for the given tutorial position
     */
    public int getPageNumberForTutorialPosition(int position) {
        // Walks the cumulative row counts. With page sizes 15, 15, 7, position 20 gives page 1.
        // Any position at or past the total gives pages.size().
        int page = 0;
        int count = 0;
        for (PageTypeable pageTypeable : pages) {
            count += pageTypeable.size();
            if (position >= count) {
                page++;
            } else {
                break;
            }
        }

        return page;
    }

    /**
     * Fills in all pages not already displayed with loading pages for a given count of tutorials
     * @param count Tutorial count to determine the total number of pages
     * @param limit Number of tutorials per page in the API
     */
    public void fillLoadingForTotalCount(int count, int limit) {
        // Guards against division by zero.
        if (limit == 0) {
            return;
        }

        // Appends after the existing pages. With count 37 and limit 15, it adds two pages of 15
        // and one of 7.
        int pageCount = count / limit;
        for (int i = 0; i < pageCount; i++) {
            pages.add(new LoadingPageType(limit));
        }

        int remainder = count % limit;
        if (remainder > 0) {
            pages.add(new LoadingPageType(remainder));
        }
    }

    /**
     * Gets a List of Typeables for use by a RecyclerView.Adapter for it's underlying dataset that
     * will display tutorials, show loading pages, or error pages.
     * @return List of objects to display
     */
    public List<Typeable> getListOfTutorialsForAdapter() {
        // Capacity is only an estimate. Real pages may hold fewer than pageSize rows.
        List<Typeable> tutorials = new ArrayList<>(pages.size() * pageSize);

        for (PageTypeable page : pages) {
            if (page.getType() == Type.LOADING) {
                tutorials.addAll(getLoadingTutorialsForPage((LoadingPageType)page));
            } else if (page.getType() == Type.PAGE) {
                tutorials.addAll(getTutorialsForPage(((PagesType)page).page));
            } else if (page.getType() == Type.RETRY) {
                tutorials.addAll(getRetryTutorialsForPage((RetryPageType)page));
            }
        }

        return tutorials;
    }

    private Collection<? extends Typeable> getTutorialsForPage(Page<Tutorial> page) {
        List<Typeable> tutorials = new ArrayList<>(pages.size() * pageSize);

        for (Tutorial tutorial : page.data) {
            tutorials.add(new TutorialType(tutorial));
        }

        return tutorials;
    }

    private List<Typeable> getLoadingTutorialsForPage(LoadingPageType page) {
        List<Typeable> tutorials = new ArrayList<>(page.count);

        // One shared instance fills every loading row of the page.
        LoadingType lt = new LoadingType();
        for (int i = 0; i < page.count; i++) {
            tutorials.add(lt);
        }

        return tutorials;
    }

    private List<Typeable> getRetryTutorialsForPage(RetryPageType page) {
        List<Typeable> tutorials = new ArrayList<>(page.count);

        RetryType rt = new RetryType();
        for (int i = 0; i < page.count; i++) {
            tutorials.add(rt);
        }

        return tutorials;
    }

    /**
     * The sorting currently applied to displayed tutorials
     * @return Applied sorting
     */
    public Sorting getAppliedSorting() {
        return appliedSorting;
    }

    /**
     * Sets the sorting applied to displayed tutorials
     * @param appliedSorting Sort to be applied.
     */
    public void setAppliedSorting(Sorting appliedSorting) {
        this.appliedSorting = appliedSorting;
    }

    public List<Sorting> getSorting() {
        return sorting;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    /**
     * Nothing in this class resets this once it is set.
     */
    private boolean empty;
    public void setEmpty() {
        this.empty = true;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Removes a page from the list.
     *
     * @param page Page to be removed
     */
    public void removePage(int page) {
        // Later pages shift down by one, so page numbers held elsewhere now point at different
        // pages.
        pages.remove(page);
    }

    private interface PageTypeable {
        Type getType();
        int size();
    }

    private enum Type {
        LOADING, RETRY, PAGE
    }

    private static class RetryPageType implements PageTypeable {
        public final int count;

        public RetryPageType(int count) {
            this.count = count;
        }

        @Override
        public Type getType() {
            return Type.RETRY;
        }

        @Override
        public int size() {
            return count;
        }
    }

    private static class LoadingPageType implements PageTypeable {
        public final int count;

        public LoadingPageType(int count) {
            this.count = count;
        }

        @Override
        public Type getType() {
            return Type.LOADING;
        }

        @Override
        public int size() {
            return count;
        }
    }

    private static class PagesType implements PageTypeable {
        public final Page<Tutorial> page;

        public PagesType(Page<Tutorial> page) {
            this.page = page;
        }

        @Override
        public Type getType() {
            return Type.PAGE;
        }

        @Override
        public int size() {
            // The real data size, which may differ from the loading count it replaces and so shift
            // later positions.
            return page.data.size();
        }
    }

}
