package android.support.v4.app;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

/**
 * Stand-in for the support library's FragmentTabHost: a platform TabHost whose tabs switch with
 * an empty content view each; the pager beside it shows the pages.
 */
public class FragmentTabHost extends TabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager) {
        setup();
    }

    /**
     * Ignores fragmentClass and args, unlike the library's FragmentTabHost, which creates that
     * fragment for the tab.
     */
    public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(getContext());
            }
        });
        addTab(tabSpec);
    }
}
