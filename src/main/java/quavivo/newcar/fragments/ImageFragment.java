/*
 * Shows one remote image per pager page. newInstance puts the URL into the arguments and onCreate
 * copies it to mParam1. onCreateView then passes it to the shared ImageLoader, whose callback sets
 * the bitmap on the view when it arrives.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;

/**
 * One page of the image viewer: the image at the URL given as param1.
 */
public class ImageFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam1 holds the URL read in onCreate. onCreateView relies on it being set there first,
     * which the fragment lifecycle order ensures.
     */
    private String mParam1;
    private String mParam2;

    ImageView img;

    public ImageFragment() {
        // Required empty public constructor
    }

    /**
     * @param param1 the image URL.
     * @param param2 unused.
     */
    public static ImageFragment newInstance(String param1, String param2) {
        ImageFragment fragment = new ImageFragment();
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
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // The view is looked up before the image request is made, because the callback can run
        // immediately inside get when the image is already cached.
        img = view.findViewById(R.id.imageView);

        MyRequestQueue.getInstance(getContext()).getImageLoader().get(mParam1, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The first, immediate call can carry a null bitmap when the image is not yet
                // cached. setImageBitmap(null) leaves the view empty until the loaded bitmap
                // arrives in a second call.
                img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        return view;
    }
}
