/*
 * App-level base fragment that turns both hide/show changes and pause/resume into one pair of
 * pause() and resume() hooks for subclasses, and supplies no-op back-handling hooks for them to
 * override. Its resume() also shows the host ViewStateActivity's back button with the text "返回".
 */
package com.dalsara.box.h3box.fragment;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.h3box.activity.ViewStateActivity;

public class BaseFragment extends com.dalsara.box.core.base.BaseFragment {

	protected BaseFragment fragment = this;

	/**
	 * 是否可返回
	 */
	public int canBack() {
		return 0;
	}

	/**
	 * 是否提示返回
	 *
	 * @return true 提示，false 不提示
	 */
	public boolean tipBack(Callback callback) {
		return false;
	}

	/**
	 * 是否提示返回
	 *
	 * @return true 提示，false 不提示
	 */
	public boolean tipBack(int canBack, Callback callback) {
		return false;
	}

	public void goBack() {
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			pause();
		} else {
			resume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment resumes when it is shown again, through onHiddenChanged.
		if (!isHidden()) {
			resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every onPause, even for a fragment that is already hidden, so a hidden fragment
		// can receive pause twice in a row.
		pause();
	}

	protected void pause() {
	}

	public void reload() {
	}

	protected void resume() {
		// Any other host activity gets no back-button change.
		if (getActivity() instanceof ViewStateActivity) {
			((ViewStateActivity) getActivity()).setBackVisibility(true);
			((ViewStateActivity) getActivity()).setBackText("返回");
		}
	}

}
