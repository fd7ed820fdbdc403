/*
 * Base fragment for a pull-to-refresh list of audio categories fed by an AudioCategoryLoader.
 * Subclasses supply the loader and the adapter, and the view fields must be assigned before
 * initViews runs. The fragment listens to the loader and switches between the spinner, the list
 * and the error view as loads start, finish or fail. Tapping a row passes the chosen category to
 * the host activity if it implements CategorySelectionListener.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.utils.ThreadHelper;

public abstract class CategoryFragmentBase extends Fragment implements BaseListController.ListListener, FragmentVisibilityListener
{
	/**
	 * Created lazily by getDataSource; releaseDataSource destroys it and sets it back to null.
	 */
	private AudioCategoryLoader dataSource;
	protected ProgressWheel progressWheel;
	protected PullToRefreshAdapterViewBase pullToRefreshView;
	protected View reloadButton;
	protected View errorView;
	private BaseAdapter adapter;

	public interface CategorySelectionListener
	{
		public void onCategorySelected(AudioCategory2 category, boolean autoPlay);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * The fragment registers itself as the loader's listener here, so the load callbacks below
	 * start once the view exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		getDataSource().addListener(this);
	}

	/**
	 * Entry point to call after the view fields are assigned; setupListView dereferences all of
	 * them.
	 */
	protected void initViews()
	{
		setupListView();
	}

	/**
	 * Creates the loader on first use. After a release, the next call builds a new one through
	 * createDataSource.
	 */
	protected AudioCategoryLoader getDataSource()
	{
		if (dataSource == null)
		{
			dataSource = createDataSource();
		}
		return dataSource;
	}

	@Override
	public void onDestroy()
	{
		releaseDataSource();
		super.onDestroy();
	}

	/**
	 * Destroys the loader and clears the field, so calling it a second time does nothing.
	 */
	protected void releaseDataSource()
	{
		if (dataSource != null)
		{
			dataSource.destroy();
			dataSource = null;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		releaseDataSource();
		releaseDataSource();
	}

	protected abstract AudioCategoryLoader createDataSource();

	protected abstract BaseAdapter createAdapter();

	/**
	 * Hook that runs before the adapter is attached; subclasses add list header views here.
	 */
	protected void setupHeader()
	{
	}

	/**
	 * Requires progressWheel, pullToRefreshView, reloadButton and errorView to be non-null.
	 */
	protected void setupListView()
	{
		setupHeader();
		progressWheel.setVisibility(View.INVISIBLE);
		// Only a pull at the end of the list is enabled, which is used to load more rows rather
		// than to refresh from the top.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		((AbsListView) pullToRefreshView.getRefreshableView()).setSelector(android.R.color.transparent);
		adapter = createAdapter();
		pullToRefreshView.setAdapter(adapter);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				dataSource.forceRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				// When no load is running, the pull indicator is finished right away. The call is
				// posted to the main thread instead of made directly inside this callback.
				if (!dataSource.isLoading())
				{
					ThreadHelper.postToMain(new Runnable()
					{
						@Override
						public void run()
						{
							pullToRefreshView.onRefreshComplete();
						}
					});
				}
			}
		});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				view.setSelected(true);
				// ListView positions count header rows. With one header, a tap at position 3
				// becomes data index 2.
				int offset = 0;
				if (pullToRefreshView.getRefreshableView() instanceof ListView)
				{
					offset = ((ListView) pullToRefreshView.getRefreshableView()).getHeaderViewsCount();
				}
				int dataPosition = position - offset;
				// Taps on headers (negative index) or beyond the loaded items are ignored.
				if (dataPosition > -1 && dataPosition < dataSource.getItemCount())
				{
					AudioCategory2 category = (AudioCategory2) dataSource.getItem(dataPosition);

					FragmentActivity activity = getActivity();
					if (activity instanceof CategorySelectionListener)
					{
						((CategorySelectionListener) activity).onCategorySelected(category, shouldAutoPlay());
					}
				}
			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the error panel before reloading; onLoadError shows it again if the list
				// is still empty.
				errorView.setVisibility(View.GONE);
				dataSource.forceRefresh();
			}
		});
	}

	/**
	 * The spinner replaces the list only on an empty list, so rows already loaded stay visible
	 * while more pages load.
	 */
	@Override
	public void onLoadStarted(BaseListController controller)
	{
		// show loading view if list is empty
		if (controller.getItemCount() == 0)
		{
			progressWheel.setVisibility(View.VISIBLE);
			adapter.notifyDataSetInvalidated();
			pullToRefreshView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onLoadFinished(BaseListController controller)
	{
		progressWheel.setVisibility(View.INVISIBLE);
		// The list stays hidden when a load finishes with no items.
		if (controller.getItemCount() != 0)
		{
			pullToRefreshView.setVisibility(View.VISIBLE);
		}

		if (pullToRefreshView.isRefreshing())
		{
			pullToRefreshView.onRefreshComplete();
		}
		// Once the loader reports no more pages, pulling is switched off. Nothing in this class
		// turns it back on.
		if(!controller.isHasMore()) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void onLoadError(BaseListController controller, ApiError errorBody)
	{
		progressWheel.setVisibility(View.INVISIBLE);
		// The error panel is shown only when there is nothing else to display; with items already
		// loaded, a failed page just ends the pull.
		if (controller.getItemCount() == 0)
		{
			errorView.setVisibility(View.VISIBLE);
		}
		if (pullToRefreshView.isRefreshing())
		{
			pullToRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onHide()
	{ //Nothing To Do
	}

	/**
	 * Loads only when nothing is loaded yet, so switching back to a filled tab does not refetch.
	 */
	@Override
	public void onShow()
	{
		if (getDataSource().getItemCount() == 0)
		{
			dataSource.forceRefresh();
		}
	}


	/**
	 * Passed to CategorySelectionListener with each selection; subclasses override it to request
	 * autoplay.
	 */
	protected boolean shouldAutoPlay()
	{
		return false;
	}

}
