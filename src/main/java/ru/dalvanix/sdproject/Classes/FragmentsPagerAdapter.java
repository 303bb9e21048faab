/*
 * A pager adapter over an in-memory list of fragments with matching titles, filled by addFragment.
 * Page count, items and titles come straight from two parallel lists, and each addFragment call
 * keeps them index-aligned. The adapter saves no pager state. Before the base class destroys a
 * page, it lets two fragment types release their data.
 */
package ru.dalvanix.sdproject.Classes;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.dalvanix.sdproject.View_Controllers.events2.EventsFragment;
import ru.dalvanix.sdproject.View_Controllers.catalog.OffersContentFragment;

import app.logging.Logger;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;
    private FragmentManager fragmentManager;

    public FragmentsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        // fragmentManager must be assigned before clearFragments, which reads it. That call
        // empties the list returned by the manager's getFragments.
        this.fragmentManager = fm;
        clearFragments();
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    public void addFragment(Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }

    public void clearFragments(){
        if (fragmentManager.getFragments() != null){
            fragmentManager.getFragments().clear();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns no state, so nothing is handed back for restoring the pager.
     */
    @Override
    public Parcelable saveState(){
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.info("destroyItem %s", object.toString());

        // Any exception here, such as a position past the list end, is printed and ignored so that
        // super.destroyItem still runs. Only OffersContentFragment and EventsFragment pages get
        // the extra release step.
        try {
            Fragment fragment = fragments.get(position);
            if (fragment instanceof OffersContentFragment) {
                OffersContentFragment f = (OffersContentFragment) fragment;
                f.releaseAdapter();
            }

            if (fragment instanceof EventsFragment) {
                EventsFragment f = (EventsFragment) fragment;
                f.clearEvents();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        super.destroyItem(container, position, object);
    }

}
