package com.telvatia.doudian.act.ext;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * 逗分来源 (datatype "score_in"): the same page as ExtScoreOutFragment, refreshed through its own
 * static extInHandler, so ExtAct's 2424 for the first tab reaches this fragment.
 */
public class ExtScoreInFragment extends ExtScoreOutFragment {

	/**
	 * Assigned in onAttach after the parent class has built this fragment's handler.
	 */
	public static Handler extInHandler;

	public ExtScoreInFragment()
	{
	}

	public ExtScoreInFragment(Context context, String act, String type)
	{
		super(context, act, type);
	}

	@Override
	public void onAttach(Activity activity)
	{
		// super.onAttach makes this fragment's 2424 handler under extOutHandler; it becomes
		// extInHandler and extOutHandler goes back to the 逗分消费 fragment's.
		Handler outHandler = extOutHandler;
		super.onAttach(activity);
		extInHandler = extOutHandler;
		extOutHandler = outHandler;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops every queued message and callback, so no pending refresh runs after the view is
		// gone.
		extInHandler.removeCallbacksAndMessages(null);
	}
}
