/*
 * Hosts two score pages in one dialog: a view pager shows the total-scores page and the last-hand
 * trick page, and a fragment tab host above it gives clickable tabs. The tabs are registered with
 * the plain Fragment class, so the pager supplies the visible content. Two listeners keep the tab
 * and the page on the same index and colour the active title. The hokm value and the hand number
 * travel in the arguments, and the dismiss callback is handed to both pages and run when this
 * dialog closes.
 */
package com.galnemex.hokm.card.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnemex.hokm.card.R;
import com.galnemex.hokm.card.util.FontCache;

public class TabbedScoresDialog extends DialogFragment {

    ViewPager viewPager;
    Button dismissButton;
    FragmentTabHost tabHost;
    int handNumber;
    int hokm;
    /**
     * Held only as a field and not in the arguments bundle, so a fragment rebuilt by the system
     * has null here and onDismiss skips the call.
     */
    Runnable dismissCallback;

    public static TabbedScoresDialog newInstance(int hokm, int handNum, Runnable callback) {
        TabbedScoresDialog frag = new TabbedScoresDialog();
        Bundle args = new Bundle();
        args.putInt("hokm", hokm);
        args.putInt("handNumber", handNum);
        frag.setArguments(args);
        frag.dismissCallback = callback;
        return frag;
    }

    @Override
    public void onResume() {
        // Get existing layout params for the window
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Fill the parent's width and wrap the content's height
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        // Call super after sizing
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tabbed_scores, container, false);
        // Read before the adapter is built below, because TabPagerAdapter's constructor passes
        // these fields to the trick page.
        handNumber = getArguments().getInt("handNumber");
        hokm = getArguments().getInt("hokm");

        dismissButton = (Button) view.findViewById(R.id.dismiss);
        tabHost = (FragmentTabHost) view.findViewById(R.id.tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);


        dismissButton.setTypeface(FontCache.getInstance(getContext()).getArial());

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });

        String[] titles = new String[]{"Total", "Last hand"};

        final TextView[] tabTitles = new TextView[2];

        tabHost.setup(getActivity(), getChildFragmentManager());

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(titles[0]), Fragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(titles[1]), Fragment.class, null);

        TextView tv;
        // Collects the title views of the two tabs so the listeners can recolour them; the loop
        // bound must match the number of addTab calls, because the listeners use 1 - position to
        // find the other tab.
        for (int i = 0; i < 2; i++) {
            View tab = tabHost.getTabWidget().getChildAt(i);
            tv = (TextView) tab.findViewById(android.R.id.title);
            tv.setTypeface(FontCache.getInstance(getContext()).getArial());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tabTitles[i] = tv;
        }

        // Captured before any title is highlighted, so it is the unselected colour that the
        // listeners restore.
        final int defaultColor = tabTitles[1].getCurrentTextColor();

        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Setting the tab fires onTabChanged, which sets the same page back; this does not
                // loop, because neither the tab host nor the pager fires again for an index that
                // is already current. 1 - position picks the other title, so page 0 resets index
                // 1.
                tabHost.setCurrentTab(position);
                tabTitles[position].setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                tabTitles[1 - position].setTextColor(defaultColor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int position = tabHost.getCurrentTab();
                viewPager.setCurrentItem(position);
                tabTitles[position].setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                tabTitles[1 - position].setTextColor(defaultColor);
            }
        });

        // Set View Pager height to 60% screen
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that it runs once the pager is attached and has layout params; the
                // cast requires the pager's parent to be a ConstraintLayout. On a screen 1920
                // pixels tall the pager gets 1152 pixels.
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
                layoutParams.height = (int) (screenHeight * 0.6f);
                viewPager.setLayoutParams(layoutParams);
            }
        });

        return view;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after the base class has handled the dismissal; it is null when no callback was
        // given or after recreation.
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    /**
     * Builds both pages up front in its constructor and returns those same instances from getItem,
     * which the fragment manager calls only for a page it does not already hold.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        String[] titles;

        // A fragment for each page
        Fragment pages[] = new Fragment[2];

        public Fragment getItem(int position) {
            return pages[position];
        }

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            pages[0] = TotalScoresDialog.newInstance(dismissCallback);
            pages[1] = TrickHistoryDialog.newInstance(TabbedScoresDialog.this.hokm, TabbedScoresDialog.this.handNumber, dismissCallback);
        }

        void setTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }

}
