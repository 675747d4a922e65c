/*
 * Keeps a stack of BaseStreamingFragments in one container by hiding and showing them, not through
 * the FragmentManager back stack. mFragmentList mirrors what was added, with the most recently
 * shown fragment last, and each fragment's title doubles as its tag and lookup key. Navigation
 * calls add, show, remove or clear fragments, one transaction per step, then update the list to
 * match; rootFragment marks the fragment showHome returns to. It also shows and tracks a single
 * loading dialog.
 */
package com.minelix.dms500phone;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseStreamingFragment;
import unnamed.LoadingDialogFragment;
import unnamed.NavigationController;

public abstract class ChFragmentManageActivity extends Activity implements
		NavigationController, LoadingDialogFragment.WaitDialogListener {

	public BaseStreamingFragment rootFragment = null;
	public LoadingDialogFragment waitDialog;
	public FragmentManager mFragmentManager;

	/**
	 * Order is navigation order: additions append and showFragment moves the shown fragment to the
	 * end, so after a removal the new last element is the one brought back.
	 */
	public List<BaseStreamingFragment> mFragmentList = new ArrayList<BaseStreamingFragment>();
	
	@Override
	public void refresh() {
		LogUtil.d("ChFgManageAct", "mFragmentList.size() = " + mFragmentList.size());
		// Needs at least two entries so one remains to show; with [A, B, C] it removes C and shows
		// B.
		if (mFragmentList.size() < 2) {
			return;
		}
		BaseStreamingFragment fgFrom = mFragmentList
				.get(mFragmentList.size() - 1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(fgFrom);
		ft.commitAllowingStateLoss();
		mFragmentList.remove(fgFrom);
		showFragment(mFragmentList.get(mFragmentList.size() - 1));
	}

	public boolean isFragmentAdded(String fragmentTag){
		return containsFragment(fragmentTag);
	}

	public void showFragment(BaseStreamingFragment frg) {
		LogUtil.d("ChFgManageAct", "before showFragment " + frg.getTitle());
		checkFragments();
		for (BaseStreamingFragment localFrg : mFragmentList) {
			// Every other fragment that is not hidden gets its own hide transaction.
			if (localFrg != frg) {
				if(!localFrg.isHidden()){
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.hide(localFrg);
					ft.commitAllowingStateLoss();
				}
			}
		}
		// Only a hidden target is shown and moved to the list end; an already visible target keeps
		// its place.
		if (frg.isHidden()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(frg);
			ft.commitAllowingStateLoss();
			mFragmentList.remove(frg);
			mFragmentList.add(frg);
		}
		LogUtil.d("ChFgManageAct", "after showFragment " + frg.getTitle());
		checkFragments();
	}

	@Override
	public void openItem(BaseStreamingFragment frg) {
		if(frg == null) return;
		LogUtil.d("ChFgManageAct", "before showNewFragment " + frg.getTitle());
		checkFragments();
		// Lookup is by title: if a fragment with that title exists, the stored instance is shown
		// and the passed one is dropped; otherwise the visible fragment is hidden and frg is added
		// with its title as tag.
		if(!containsFragment(frg.getTitle())){
				// show back stack
					FragmentTransaction ft2 = mFragmentManager.beginTransaction();
					BaseStreamingFragment fgFrom2 = getVisibleFragment();
					if(fgFrom2!= null){
						ft2.hide(fgFrom2);
					}
					ft2.add(R.id.fragment_container, frg, frg.getTitle());
					ft2.commitAllowingStateLoss();
					mFragmentList.add(frg);
		}else{
			showFragment(findFragmentByTag(frg.getTitle()));
		}
		LogUtil.d("ChFgManageAct", "after showNewFragment " + frg.getTitle());
		checkFragments();
	}

	@Override
	public void addItem(BaseStreamingFragment frg) {
		if(frg == null) return;
		LogUtil.d("ChFgManageAct", "before addNewFragment " + frg.getTitle());
		checkFragments();
			// add back stack
				FragmentTransaction ft2 = mFragmentManager.beginTransaction();
				BaseStreamingFragment fgFrom2 = getVisibleFragment();
				if(fgFrom2!= null){
					ft2.hide(fgFrom2);
				}
				ft2.add(R.id.fragment_container, frg, frg.getTitle());
				ft2.commitAllowingStateLoss();
				mFragmentList.add(frg);
		LogUtil.d("ChFgManageAct", "after addNewFragment " + frg.getTitle());
		checkFragments();
	}

	public void clearFragmentExcept(BaseStreamingFragment fragmentException) {
		if(fragmentException == null){
			LogUtil.d("ChFgManageAct", "after clearFragmentExcept null");
		}else{
			LogUtil.d("ChFgManageAct", "after clearFragmentExcept" + fragmentException.getTitle());
		}
		checkFragments();
		for (BaseStreamingFragment frg : mFragmentList) {
			if (frg != fragmentException) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.remove(frg);
				ft.commitAllowingStateLoss();
			}
		}
		
		// clear useless fragments
    	for(int i = 0; i < mFragmentList.size();) {
    		BaseStreamingFragment fragment = mFragmentList.get(i);
    		if(fragment != fragmentException) {
    			mFragmentList.remove(fragment);
    		}else{
    			i++;
    		}
    	}
    	
    	// Either way rootFragment ends equal to the kept fragment, so passing null also clears it.
    	if(rootFragment != fragmentException){
    		rootFragment = fragmentException;
    	}
		
		if (fragmentException != null && fragmentException.isHidden()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(fragmentException);
			ft.commitAllowingStateLoss();
		}
		LogUtil.d("ChFgManageAct", "after clearFragmentExcept");
		checkFragments();
	}

	public void replaceNewFragment(BaseStreamingFragment frg) {
		if(frg == null) return;
		// Clears every tracked fragment first, so frg becomes root and the only list entry.
		clearFragmentExcept(null);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, frg, frg.getTitle());
		ft.commitAllowingStateLoss();
		rootFragment = frg;
		mFragmentList.add(frg);
		LogUtil.d("ChFgManageAct", "replace mRootFragment = " + rootFragment.getTitle());
		LogUtil.d("ChFgManageAct", "after replaceNewFragment");
		checkFragments();
	}

	public void clearBackStackAll() {
		LogUtil.d("ChFgManageAct", "before clearBackStackAll");
		checkFragments();
		clearFragmentExcept(null);
		LogUtil.d("ChFgManageAct", "after clearBackStackAll");
		checkFragments();
	}

	@Override
	public void removeItem(BaseStreamingFragment temp) {
		if(temp == null) return;
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(temp);
		ft.commitAllowingStateLoss();
		mFragmentList.remove(temp);
		// After the removal the last remaining entry is shown; an empty list leaves nothing shown.
		if(mFragmentList.size() > 0){
			showFragment(mFragmentList.get(mFragmentList.size() - 1));
		}
	}

	public BaseStreamingFragment getVisibleFragment() {
		// Returns the first non-hidden fragment in list order, or null when all are hidden or the
		// list is empty.
		for (BaseStreamingFragment frg : mFragmentList) {
			if (!frg.isHidden()) {
				return frg;
			}
		}
		return null;
	}
	
	@Override
	public void showHome() {
		if(rootFragment == null)
			return;
		clearFragmentExcept(rootFragment);
	}

	@Override
	public void showLoading(String msg, int timeout) {
		LogUtil.d("ChFgManageAct", "showWaitWindow");
		// One dialog at a time: while one is tracked, further calls are ignored, message included;
		// hideWaitWindow or onWaitDestroyed clears the field so the next call creates a new one.
		if(waitDialog == null){
			waitDialog = new LoadingDialogFragment();
			waitDialog = waitDialog.configure(msg, timeout);
			if(waitDialog == null) return;
			if(getFragmentManager() == null)
				return;
			waitDialog.show(getFragmentManager(), "WaitDialog");
		}
	}
	
	@Override
	public void onWaitDestroyed() {
		LogUtil.e("wait destroy");
		waitDialog = null;
	}
	
	@Override
	public void hideWaitWindow() {
		LogUtil.d("ChFgManageAct", "hideWaitWindow");
		if(waitDialog != null){
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// openItem and addItem use this cached manager, so they need onCreate to have run.
		mFragmentManager = getFragmentManager();
	}

    public BaseStreamingFragment findFragmentByTag(String title) {
    	for(BaseStreamingFragment fragment : mFragmentList){
    		if(fragment.getTitle().equals(title)){
    			return fragment;
    		}
    	}
		return null;
	}

	public boolean containsFragment(String fragmentTag) {
    	for(BaseStreamingFragment fragment : mFragmentList){
    		if(fragment.getTitle().equals(fragmentTag)){
    			return true;
    		}
    	}
		return false;
	}

	public void checkFragments(){
	}
}
