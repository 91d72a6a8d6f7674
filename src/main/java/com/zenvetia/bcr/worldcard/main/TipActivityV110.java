/*
 * Shows a sequence of tip images, one ViewPager page per drawable resource ID passed in the
 * launching intent, with a row of indicator dots and an OK button. onCreate reads the ID list and
 * finishes at once if it is missing or empty. Otherwise it builds one dot per image in
 * mTipViewList, then attaches GuidePageAdapter and GuidePageChangeListener to the pager. The
 * listener shares mTipViewList and mButton with onCreate. On each page selection it moves the
 * focused dot, and it shows the button only on the last page; clicking the button closes the
 * activity.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.util.ArrayList;

/**
 * As first use this app, show this class for some tip.
 * 
 * 
 */
public class TipActivityV110 extends Activity
{

    /** Button in Tip activity. */
    private Button mButton = null;
    /** Tip image list. */
    private ArrayList<Integer> mTipImageList = null;
    /** Tip view list. */
    private ArrayList<View> mTipViewList = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tip_main);

        // Each entry must be a drawable resource ID, since instantiateItem passes it straight to
        // setBackgroundResource.
        mTipImageList = getIntent().getIntegerArrayListExtra("TIP_IMAGE_LIST");
        // Returning here skips all view setup, so mButton and mTipViewList stay null and no page
        // listener is ever attached.
        if (mTipImageList == null || mTipImageList.size() == 0)
        {
            TipActivityV110.this.finish();
            return;
        }

        mButton = (Button) findViewById(R.id.tip_main_button);
        mButton.setText(getResources().getString(R.string.common_ok_label));
        // Hidden at start; only onPageSelected makes it visible again.
        mButton.setVisibility(View.GONE);
        mButton.setOnClickListener(new Button.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Closes the activity without setting a result.
                TipActivityV110.this.finish();
            }
        });

        mTipViewList = new ArrayList<View>();

        ViewGroup ptrIndicator = (ViewGroup) findViewById(R.id.tip_main_indicator);

        // Builds one dot per image so that dot index equals page position; for example, three
        // images give dots 0, 1 and 2, and onPageSelected relies on this match.
        for (int index = 0; index < mTipImageList.size(); index++)
        {
            ImageView ptrImageView = new ImageView(this);
            // ViewGroup.LayoutParams sizes are raw pixels, so each dot is 20 by 20 pixels whatever
            // the screen density.
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(20, 20);
            ptrImageView.setLayoutParams(mParams);
            ptrImageView.setPadding(0, 0, 0, 0);

            // Page 0 is focused up front because the pager opens on its first page.
            if (index == 0)
            {
                ptrImageView
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else
            {
                ptrImageView.setBackgroundResource(R.drawable.page_indicator);
            }

            mTipViewList.add(ptrImageView);

            ptrIndicator.addView(ptrImageView);
        }

        ViewPager ptrViewPager = (ViewPager) this
                .findViewById(R.id.tip_main_frame);
        // The adapter receives the same list object that instantiateItem reads through the outer
        // field, so mImageList and mTipImageList always agree.
        ptrViewPager.setAdapter(new GuidePageAdapter(mTipImageList));
        ptrViewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Auto index view pager for each tip image.
     * 
     * 
     */
    class GuidePageAdapter extends PagerAdapter
    {

        /** Image List. */
        private ArrayList<Integer> mImageList = null;
        /** View list. */
        private ArrayList<View> mViewList = null;

        /**
         * Constructor for GuidePageAdapter class.
         * 
         * @param aImageList
         *        An image integer list.
         */
        public GuidePageAdapter(final ArrayList<Integer> aImageList)
        {
            super();

            mImageList = aImageList;
            mViewList = new ArrayList<View>();
        }

        @Override
        public int getCount()
        {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(final View aView, final Object aObject)
        {
            // The key returned by instantiateItem is the page's root view itself, so an identity
            // check is enough.
            return (aView == aObject);
        }

        @Override
        public int getItemPosition(final Object aObject)
        {
            // The inherited default reports every page as unchanged, so existing pages are not
            // rebuilt when the adapter is notified of a change.
            return super.getItemPosition(aObject);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            // The key object is the page's root view, as returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            LayoutInflater mInflater = getLayoutInflater();
            // Because it is inflated with no parent, the root's layout attributes are dropped and
            // addView applies default layout params.
            View mView = mInflater.inflate(R.layout.tip_page, null);

            ImageView ptrImageView = (ImageView) mView
                    .findViewById(R.id.tip_page_image);
            ptrImageView.setBackgroundResource(mTipImageList.get(position));

            mViewList.add(mView);

            // The view just inflated is used directly, since mViewList is in build order, not
            // page order.
            container.addView(mView);

            return mView;
        }

        @Override
        public void restoreState(final Parcelable aParcelable, final ClassLoader aClassLoader)
        {
            return;
        }

        @Override
        public Parcelable saveState()
        {
            // Returning null keeps no adapter state, and restoreState ignores what it is given, so
            // pages are simply rebuilt from the image list.
            return null;
        }

        @Override
        public void startUpdate(final ViewGroup container)
        {
            return;
        }

        @Override
        public void finishUpdate(final ViewGroup container)
        {
            return;
        }
    }

    /**
     * When swapped the tip image, change and redraw the index icon.
     * 
     * 
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(final int aPosition, final float aPositionOffset, final int aPositionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(final int aIndexArg)
        {
            // The last index is taken from the dot count, which equals the image count; with four
            // images, selecting page 3 shows the button and any other page hides it.
            if (aIndexArg == mTipViewList.size() - 1)
            {
                mButton.setVisibility(View.VISIBLE);
            } else
            {
                mButton.setVisibility(View.GONE);
            }

            // Resets every dot on each selection, so only the selected page's dot stays focused.
            for (int index = 0; index < mTipViewList.size(); index++)
            {
                if (aIndexArg == index)
                {
                    mTipViewList.get(index).setBackgroundResource(
                            R.drawable.page_indicator_focused);
                } else
                {
                    mTipViewList.get(index).setBackgroundResource(
                            R.drawable.page_indicator);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(final int aState)
        {
        }
    }
}
