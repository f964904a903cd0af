package com.mirerex.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mirerex.R;
import com.mirerex.fragments.TourFragment;

import java.util.List;

public class TourPagerAdapter extends FragmentStatePagerAdapter {

               // Titles list and data list are used to pass all the data to pages
               List<String> titlesList;
               List<String> detailList;
               // Store Background Shades
               int[] background_photos = {R.drawable.tour_bg1,R.drawable.tour_bg2,R.drawable.tour_bg3,R.drawable.tour_bg4};
               // Store device Photos
               int[] device_photos = {R.drawable.tour_device1,R.drawable.tour_device2,R.drawable.tour_device3,R.drawable.tour_device4};
               public String TAG = "TourPagerAdapter";

               // Constructor for ViewPager's adapter
               public TourPagerAdapter(FragmentManager fm, List<String> titlesList, List<String> detailList) {
                          super(fm);
                          // Lists are kept by reference, so edits by the caller appear after
                          // notifyDataSetChanged.
                          this.titlesList = titlesList;
                           this.detailList = detailList;

               }

               // Builds the page fragment for the given position of the view pager
               @Override
               public Fragment getItem(int position)
               {
                           TourFragment fragment = new TourFragment();

                           // Bundle is used to store title, detail, bg photo and device photo position wise
                           Bundle bundle = new Bundle();
                           // Store the title, detail, background photo and device photo at current position
                           bundle.putString("Title",titlesList.get(position));
                           // The detail list and both photo arrays must have an entry for every
                           // title, or this throws. The arrays hold four entries, so a fifth title
                           // fails here.
                           bundle.putString("Detail",detailList.get(position));
                           bundle.putInt("TourBg",background_photos[position]);
                           bundle.putInt("TourDevice",device_photos[position]);

                           // Set arguments to fragment object
                           fragment.setArguments(bundle);

                           // Return the fragment
                           return fragment;

               }


               // Get the no. of pages
               @Override
               public int getCount()
               {
                          // Page count follows the titles alone; detailList is not checked against
                          // it.
                          return titlesList.size();

               }

               @Override
               public int getItemPosition(Object object) {
                          // POSITION_NONE makes the pager drop and rebuild every page on
                          // notifyDataSetChanged, so changed titles or details reach pages already
                          // shown.
                          return POSITION_NONE;
               }
}
