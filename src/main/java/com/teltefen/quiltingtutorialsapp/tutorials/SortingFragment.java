/*
 * Keeps the user's chosen Sorting and shows the available sortings in a list whose adapter is
 * built by updateSorting. The choice survives recreation through the saved-state bundle. It is
 * pushed into the adapter when one exists and reported to the host through the listener, both when
 * the user picks a new sorting and on attach if a choice is already held. updateSorting may run
 * before or after the view exists, and whichever runs second connects the adapter and the
 * RecyclerView.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;

import java.util.List;

/**
 * Shows a selector widget for displaying a list of sortings that can affect how tutorials returned
 * from the API are displayed.
 */
@Deprecated
public class SortingFragment extends Fragment implements SortingRecyclerViewAdapter.OnItemSelectedListener {
    private static final String KEY_SELECTED_SORTING = "KEY_SELECTED_SORTING";

    private SortingRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private Sorting selectedSorting;
    private SortingFragmentInteractionListener listener;

    public SortingFragment() {}

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is non-null here only if updateSorting ran before onCreate; otherwise
        // updateSorting copies the restored choice in when it builds the adapter.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED_SORTING)) {
            selectedSorting = (Sorting)savedInstanceState.getSerializable(KEY_SELECTED_SORTING);
            if (adapter != null) {
                adapter.setSelected(selectedSorting);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selector_view, container, false);

        recyclerView = view.findViewById(R.id.selectorRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Null until updateSorting has run; in that case updateSorting attaches the adapter itself
        // once it is built.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        TextView label = view.findViewById(R.id.selectorLabelText);
        ImageView image = view.findViewById(R.id.selectorLabelImage);
        label.setText(R.string.sort_by);
        image.setImageResource(R.drawable.sort_icon);

        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when nothing has been chosen, which onCreate restores as null.
        outState.putSerializable(KEY_SELECTED_SORTING, selectedSorting);
    }

    public void updateSorting(List<Sorting> sortings) {
        // Each call replaces the adapter and carries the current choice over, so the checkmark
        // stays on it.
        adapter = new SortingRecyclerViewAdapter(sortings);
        adapter.setOnItemSelectedListener(this);
        adapter.setSelected(selectedSorting);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void OnItemSelected(Sorting sorting) {
        // Picking the current sorting again does nothing, so the host is not told twice. When the
        // adapter sends its first sorting as a fallback, that passes this check unless the first
        // is already chosen.
        if (!sorting.equals(selectedSorting)) {
            selectedSorting = sorting;
            if (adapter != null) {
                adapter.setSelected(selectedSorting);
                adapter.notifyDataSetChanged();
            }

            if (listener != null) {
                listener.onSortingSelected(sorting);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the cast failure is swallowed and
            // listener stays null. Choices are then kept but not reported.
            listener = (SortingFragmentInteractionListener)context;
            if (selectedSorting != null) {
                listener.onSortingSelected(selectedSorting);
            }
        } catch (ClassCastException e) {}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity to be notified of the selected sort.
     */
    interface SortingFragmentInteractionListener {
        void onSortingSelected(Sorting selected);
    }

}
