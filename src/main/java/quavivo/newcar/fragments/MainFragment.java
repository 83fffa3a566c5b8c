/*
 * Hosts the home tabs. onCreateView gives its ViewPager a MainPagerAdapter built on the child
 * fragment manager, then links the TabLayout to that pager so the tabs and pages stay in step.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import quavivo.newcar.R;
import quavivo.newcar.adapters.MainPagerAdapter;

/**
 * Home: tabs of orders, offers and polishing offers. The layout's add button calls
 * MainActivity.addOffer.
 */
public class MainFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    TabLayout tabLayout;
    ViewPager viewPager;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle, so they
        // are kept and restored with it rather than with the activity.
        viewPager.setAdapter(new MainPagerAdapter(getContext(), getChildFragmentManager()));
        // Called after setAdapter so the tabs are built at once from the adapter's pages and
        // titles. From then on, tab taps and swipes move together.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
