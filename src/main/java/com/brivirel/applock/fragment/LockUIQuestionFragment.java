/*
 * Hosts a pager of setup pages that cannot be swiped, where the continue button is the only way
 * forward. Each click runs the current page's check; on success it moves to the next page, or
 * after the last page posts ServiceStoppedEvent through InstanceHolder. When a PIN is already
 * stored, the pager opens on the second page.
 */
package com.brivirel.applock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.applock.R;
import com.brivirel.applock.adapter.LockPagerAdapter;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.ServiceStoppedEvent;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.view.NoSwipeViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class LockUIQuestionFragment extends Fragment
{
	@Bind ( R.id.viewpager )
	NoSwipeViewPager mViewPager;

	@Bind ( R.id.indicator )
	CirclePageIndicator mCirclePageIndicator;

	private LockPagerAdapter pagerAdapter;
	/**
	 * Page count is cached once from the adapter and used to detect the last page.
	 */
	private int pageCount;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		LayoutInflater contextInflater = inflater.cloneInContext( new ContextThemeWrapper( getActivity(), R.style.Theme_AppLock_Dark ) );
		View rootView = contextInflater.inflate( R.layout.fragment_lock_uiquestion, container, false );
		ButterKnife.bind( this, rootView );

		pagerAdapter = new LockPagerAdapter( getChildFragmentManager() );
		pageCount = pagerAdapter.getCount();
		mViewPager.setAdapter( pagerAdapter );
		// With paging turned off, a page can only be left through onContinueClick, so its check
		// cannot be skipped.
		mViewPager.setPagingEnabled( false );
		mCirclePageIndicator.setViewPager( mViewPager );

		// skip the PIN page when a PIN is already stored
		if( PinManager.getInstance().getPinStorage().hasPasscode() )
		{
			mViewPager.setCurrentItem( 1 );
		}

		return rootView;
	}

	@OnClick ( R.id.btn_continue )
	public void onContinueClick()
	{
		int position = mViewPager.getCurrentItem();
		// The page's check both validates its input and, when it passes, applies its effects, such
		// as saving a PIN.
		if( pagerAdapter.getFragmentAt( position ).check() )
		{
			// With 2 pages, a pass on position 1 gives 2 >= 2 and posts the event; a pass on
			// position 0 scrolls to page 1 with animation.
			if( ( position + 1 ) >= pageCount )
			{
				InstanceHolder.getInstance().post( new ServiceStoppedEvent() );
			}
			else
			{
				mViewPager.setCurrentItem( position + 1, true );
			}
		}
	}
}
