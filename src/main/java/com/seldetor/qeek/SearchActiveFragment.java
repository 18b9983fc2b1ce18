/*
 * Inflates its layout without attaching it and leaves the fragment manager to add the view to the
 * container.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The screen shown while a search runs.
 */
public class SearchActiveFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_active, container, false);
    }
}
