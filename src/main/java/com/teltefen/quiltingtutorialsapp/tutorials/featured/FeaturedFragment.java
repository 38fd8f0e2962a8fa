/*
 * Shows featured tutorials in a ViewPager that seems endless and advances itself every five
 * seconds. onCreate starts the fetch and the fragment is retained, so the reply can arrive before
 * or after the view exists. For that reason the view helpers null-check their views, and
 * onCreateView reapplies any stored list and loading state. A raw page index is mapped to a
 * tutorial modulo the list size, and the circle indicator follows that mapped index. Touches,
 * button presses and each auto scroll restart the single pending scroll timer.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.featured;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;
import com.talvetra.msqc_core_android.views.CircleIndicator;

import java.util.List;

/**
 * A {@link Fragment} subclass.
 * Creates the view that displays featured tutorials
 */
public class FeaturedFragment extends Fragment
{

	private ViewPager pager;
	private View emptyView;
	private CircleIndicator indicator;
	private CustomPagerAdapter adapter;
	private View loadingView;
	private View pagerLayout;

	private FeaturedRetrievable retrievable;
	/**
	 * Null until the first successful load; kept across view rebuilds so onCreateView can show it
	 * again.
	 */
	private List<Tutorial> tutorials;
	/**
	 * True from the start of the fetch until its reply; onCreateView reads it to set the loading
	 * view's visibility.
	 */
	private boolean isLoading;

	//Featured tutorials auto scroll every AUTO_PAGING_DELAY milliseconds
	private Runnable scrollRunnable;
	private static final int AUTO_PAGING_DELAY = 5000;

	//The max number of pages that can be scrolled through
	//this isn't a true infinite scroll, but is more than
	//any user would ever scroll through.
	private static final int MAX_PAGES = 5000;

	public FeaturedFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		retrievable = new APIFeaturedRetrievable();

		scrollRunnable = new Runnable()
		{
			// Moves one page forward with animation, then reposts itself so scrolling repeats
			// every AUTO_PAGING_DELAY ms.
			@Override
			public void run()
			{
				//Scroll to next page
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);

				//Reset auto scroll timer
				resetAutoScrollTimer();
			}
		};

		// No view exists yet here, so this only sets isLoading and onCreateView shows the loading
		// view later.
		onStartLoading();
		retrievable.retrieveFeatured(new Client.Callback<List<Tutorial>>()
		{
			@Override
			public void onSuccess(List<Tutorial> results)
			{
				setFeaturedTutorials(results);
				onFinishedLoading();
			}

			@Override
			public void onFailure()
			{
				// On failure the list stays null, so neither the pager nor the empty view is
				// filled; only the loading view is hidden.
				onFinishedLoading();
			}
		});

		// Retaining the instance keeps the list, adapter and loading flag across configuration
		// changes, so the fetch is not repeated when the view is rebuilt.
		setRetainInstance(true);
	}

	/**
	 * Keeps at most one pending auto scroll: a queued run is removed before the new one is posted,
	 * so each touch or click restarts the full wait. The handler is null while the pager is
	 * detached, and removal is skipped then.
	 */
	private void resetAutoScrollTimer()
	{
		if (pager != null) {
			if (pager.getHandler() != null) {
				pager.getHandler().removeCallbacks(scrollRunnable);
			}
			pager.postDelayed(scrollRunnable, AUTO_PAGING_DELAY);
		}
	}

	/**
	 * Called after viewing inflated so adapter and indicators are configured appropriately
	 *  If tutorials is empty it displays an empty view
	 * @param tutorials list of tutorials to display in pager.
	 */
	private void setFeaturedTutorials(List<Tutorial> tutorials)
	{
		this.tutorials = tutorials;
		if (tutorials.isEmpty())
		{
			setEmptyView();
		}
		else
		{
			// Starts mid-range so the user can also page backwards; with 3 tutorials, page 2500
			// maps to 2500 % 3 = 1, showing the second tutorial and selecting dot 1.
			int firstPage = MAX_PAGES/2;
			adapter = new CustomPagerAdapter(getContext());
			// If the reply beats view creation, the pager is set up later when onCreateView calls
			// this again.
			if (pager != null)
			{
				pager.setAdapter(adapter);
				pager.setCurrentItem(firstPage, false);
				resetAutoScrollTimer();
			}
			adapter.notifyDataSetChanged();
			if (indicator != null && tutorials.size() > 0)
			{
				indicator.setCount(tutorials.size());
				indicator.setSelected(adapter.getCanonicalPosition(firstPage));
			}
		}
	}

	/**
	 * Any of these views may still be null before the view is built; onCreateView repeats this
	 * through setFeaturedTutorials.
	 */
	private void setEmptyView()
	{
		if (pagerLayout != null)
		{
			pagerLayout.setVisibility(View.GONE);
		}
		if (indicator != null)
		{
			indicator.setVisibility(View.GONE);
		}
		if (emptyView != null)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v =  inflater.inflate(R.layout.fragment_featured, container, false);
		pager =  (ViewPager)v.findViewById(R.id.viewPagerFeatured);
		indicator = (CircleIndicator) v.findViewById(R.id.circleIndicatorFeatured);
		View nextButton = v.findViewById(R.id.featuredButtonNextPage);
		View prevButton = v.findViewById(R.id.featuredButtonPreviousPage);

		pager.setPageMargin(10);
		pager.addOnPageChangeListener(pageChangeListener);
		pager.setOnTouchListener(pagerTouchListener);

		pagerLayout = v.findViewById(R.id.fragmentFeaturedPagerLayout);
		emptyView = v.findViewById(R.id.fragmentFeaturedViewEmpty);

		// Only non-empty lists create an adapter, so setFeaturedTutorials below always runs
		// afterwards and replaces this one.
		if (adapter != null)
		{
			pager.setAdapter(adapter);
		}

		loadingView = v.findViewById(R.id.fragmentFeaturedLoadingView);

		nextButton.setOnClickListener(nextPageListener);
		prevButton.setOnClickListener(previousPageListener);

		if (tutorials != null)
		{
			setFeaturedTutorials(tutorials);
		}

		if (isLoading)
		{
			loadingView.setVisibility(View.VISIBLE);
		}
		else
		{
			loadingView.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops the pending auto scroll so it cannot fire after the view is gone.
		if(pager.getHandler() != null)
		{
			pager.getHandler().removeCallbacks(scrollRunnable);
		}
	}

	//When the pager settles on a new selected tutorial it updates the circle indicator
	private ViewPager.OnPageChangeListener pageChangeListener =
					new ViewPager.OnPageChangeListener()
					{
						@Override
						public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels)
						{
						}

						// Maps the raw page back to a dot: with 3 tutorials, page 2501 gives 2501
						// % 3 = 2.
						@Override
						public void onPageSelected(int position)
						{
							indicator.setSelected(adapter.getCanonicalPosition(position));
						}

						@Override
						public void onPageScrollStateChanged(int state)
						{

						}
					};

	//When the pager is touched resets the auto scroll timer
	private View.OnTouchListener pagerTouchListener = new View.OnTouchListener()
	{
		// Returning false leaves the event unconsumed, so the pager still handles swipes.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			resetAutoScrollTimer();
			return false;
		}
	};

	//When next button pressed page forward one tutorial
	private View.OnClickListener nextPageListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Because raw pages repeat the list, stepping forward from the last tutorial lands on
			// the first.
			int i = pager.getCurrentItem();
			pager.setCurrentItem(i+1, true);
			resetAutoScrollTimer();
		}
	};

	//When the previous button is pressed page backwards one tutorial
	private View.OnClickListener previousPageListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int i = pager.getCurrentItem();
			pager.setCurrentItem(i-1, true);
			resetAutoScrollTimer();
		}
	};

	/**
	 * Presents the list as MAX_PAGES raw pages that cycle through it, reading the fragment's
	 * tutorials field directly, so that field must be set first.
	 */
	class CustomPagerAdapter extends PagerAdapter
	{

		private Context mContext;

		CustomPagerAdapter(Context context)
		{
			mContext = context;

		}

		/**
		 * Inflates a page, loads the thumbnail with Glide as a centre-cropped bitmap with disk
		 * caching set to ALL, and opens the tutorial on tap. The layout itself is returned as the
		 * page key, which is what isViewFromObject compares.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position)
		{
			ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
						.inflate(R.layout.page_featured, collection, false);
			ImageView im = (ImageView) layout.findViewById(R.id.listItemTutorialsViewThumbnail);
			final Tutorial item = getItem(position);

			Glide.with(mContext)
						.load(item.getThumbnailUrl())
						.asBitmap()
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(new BitmapImageViewTarget(im)
						{
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation anim)
							{
								super.onResourceReady(resource, anim);
							}

						});
			im.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Context is null once the fragment is detached, so the tap is ignored then.
					if (getContext() != null)
					{
						startActivity(TutorialActivity.getStartActivityIntent(getContext(), item));
					}
				}
			});

			TextView titleView = (TextView) layout.findViewById(R.id.listItemTutorialsTextViewTitle);
			titleView.setText(item.getTitle());

			collection.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view)
		{
			collection.removeView((View) view);
		}

		@Override
		public int getCount()
		{
			// Zero pages for an empty list, so the pager shows nothing; otherwise 5000.
			return tutorials.size() == 0 ? 0 : MAX_PAGES;
		}

		public int getCanonicalPosition(int position)
		{
			return tutorials.size() == 0 ? 0 : position % tutorials.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return "";
		}

		public Tutorial getItem(int position)
		{
			return tutorials.get(getCanonicalPosition(position));
		}
	}

	private void onStartLoading()
	{
		isLoading = true;
		if (loadingView != null)
		{
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void onFinishedLoading()
	{
		isLoading = false;
		if (loadingView != null)
		{
			loadingView.setVisibility(View.GONE);
		}
	}
}
