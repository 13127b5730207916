/*
 * Stand-in for MRGS's AdMan part (the MRGS SDK, not available here), handing on to the bundled ad
 * library: updates the adapter for the settings' slot and tells the delegate whether a showcase
 * banner is new; shows the first showcase section in a dialog titled with the name.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.my.android.adman.Adman;
import com.my.android.adman.AdmanAdapter;
import com.my.android.adman.AdmanParams;
import com.my.android.adman.models.banners.Banner;
import com.my.android.adman.models.sections.ShowcaseSection;
import com.my.evolution.R;

import java.util.ArrayList;

public class MRGSAdman implements AdmanAdapter.UpdateListener
{
	public interface Delegate
	{
		void onLoadComplete(boolean notification);
		void onViewComplete();
	}

	private final AdmanAdapter mAdapter = AdmanAdapter.getInstance();
	private final Delegate mDelegate;
	private final String mName;
	private final AdmanParams mParams;

	MRGSAdman(Context context, Delegate delegate, String name)
	{
		mDelegate = delegate;
		mName = name;
		mParams = new AdmanParams(context.getString(R.string.adman_slot_id));
		mAdapter.init(context, mParams);
		mAdapter.setUpdateListener(this);
		mAdapter.update();
	}

	@Override
	public void onUpdate()
	{
		boolean isNew = false;
		for (ShowcaseSection section : mAdapter.getShowcaseSections())
		{
			for (Banner banner : section.getBanners())
			{
				isNew |= banner.isNew();
			}
		}
		mDelegate.onLoadComplete(isNew);
	}

	@Override
	public void onError(String message)
	{
		MRGSLog.vp("adman update failed: " + message);
	}

	void reload()
	{
		mAdapter.update(true);
	}

	void show(Activity activity)
	{
		ArrayList<ShowcaseSection> sections = mAdapter.getShowcaseSections();
		if (sections == null || sections.isEmpty())
		{
			MRGSLog.vp("adman: no showcase to show");
			return;
		}
		final Adman view = new Adman(activity);
		view.init(mParams);
		view.load(mAdapter.getDB());
		view.start(sections.get(0).getId());
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(mName);
		dialog.setContentView(view);
		dialog.setOnDismissListener(d ->
		{
			view.destroy();
			mDelegate.onViewComplete();
		});
		dialog.show();
	}
}
