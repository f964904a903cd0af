/*
 * Shows one page of a tour, taking its title, detail text, background image and device image from
 * the fragment's arguments.
 */
package com.mirerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;

public class TourFragment extends Fragment{

    TextView tvTitle, tvDetails;
    FrameLayout framePhoto;
    ImageView ivDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tour,container,false);

        tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvDetails = (TextView)v.findViewById(R.id.tv_detail);
        framePhoto = (FrameLayout)v.findViewById(R.id.frame_photo);
        ivDevice = (ImageView)v.findViewById(R.id.iv_device);

        // Without arguments the views keep whatever the layout defines.
        Bundle bundle = getArguments();
        if (bundle != null){
            // A missing key yields null, which TextView shows as empty text.
            tvTitle.setText(bundle.getString("Title"));
            tvDetails.setText(bundle.getString("Detail"));
            // getInt returns 0 for a missing key, and a resource id of 0 removes the background.
            framePhoto.setBackgroundResource(bundle.getInt("TourBg"));
            ivDevice.setBackgroundResource(bundle.getInt("TourDevice"));
        }
        return v;
    }
}
