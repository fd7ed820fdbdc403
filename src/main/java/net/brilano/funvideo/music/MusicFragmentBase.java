/*
 * Base for fragments that list audio items with playback. The subclass first binds its view
 * fields, and onViewCreated here runs before that binding. It obtains the data source through
 * getDataSource, creates the playback controller, subscribes to favorite-audio updates and listens
 * to the source. initList then builds the adapter and wires refresh, item click and reload. Load
 * callbacks from the source switch between loading, empty, error and list states. A chosen item
 * resets playback and goes to the activity when the activity implements OnAudioPickListener. The
 * data source is destroyed in both onDestroyView and onDestroy and is recreated lazily.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.session.event.StatusEvent;
import net.brilano.funvideo.events.subscribers.Subscriber;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.views.AutoRefreshListView;
import net.brilano.funvideo.views.RefreshView;

public abstract class MusicFragmentBase extends Fragment
		implements BaseListController.ListListener, MusicPlayerController.PlaybackListener,
		MusicAdapter.OnItemClickListener, FragmentVisibilityListener {
	protected ProgressWheel loadingView;
	protected View errorLayout;
	protected View emptyLayout;
	protected View reloadButton;
	protected AutoRefreshListView listView;
	/**
	 * Created lazily by getDataSource and set to null when released, so it stays null after
	 * onDestroyView until it is requested again.
	 */
	private BaseListController<Audio2> dataSource;
	private MusicAdapter adapter;
	private MusicPlayerController playbackController;
	private Subscriber<StatusEvent> dataSubscriber;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must come before addListener below, which dereferences dataSource.
		getDataSource();
		playbackController = new MusicPlayerController(this);
		dataSource.addListener(this);

		dataSubscriber = new Subscriber<StatusEvent>() {
			@Override
			public void deliver(Object sender, StatusEvent arg2) {
				// Redraws the rows so that favorite changes made elsewhere show up; the sender and
				// event are ignored.
				adapter.notifyDataSetChanged();
			}
		};

		AppEventBus.getListCache().favoriteAudioUpdateEvent.subscribe(dataSubscriber);
	}

	protected void initList() {
		setupListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		releaseDataSource();
		super.onDestroy();
	}

	protected void releaseDataSource() {
		if (dataSource != null) {
			dataSource.destroy();
			dataSource = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unsubscribes the same subscriber instance that onViewCreated registered.
		AppEventBus.getListCache().favoriteAudioUpdateEvent.unsubscribe(dataSubscriber);
		releaseDataSource();
		adapter.setClickListener((MusicAdapter.OnItemClickListener) null);

		playbackController.stop();
	}

	protected BaseListController<Audio2> getDataSource() {
		if (dataSource == null) {
			dataSource = createDataSource();
		}
		return dataSource;
	}

	protected abstract BaseListController createDataSource();

	protected void setupListView() {
		// The spinner reflects a load that may have started before the list was built.
		if (getDataSource().isLoading()) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}

		adapter = createListAdapter();
		adapter.setClickListener(this);
		adapter.setDataSource(dataSource);
		listView.setAdapter(adapter);

		setupRefreshView();
		listView.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(AutoRefreshListView list) {
				// refresh returning false means no refresh started, so the pull indicator is
				// dismissed at once; with no data source it stays shown.
				if ((dataSource != null) && !dataSource.refresh()) {
					list.hideLoading();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Positions include the list's header views
				position -= listView.getHeaderViewsCount();
				// For example, with one header and 5 items, raw position 3 maps to item 2. Raw
				// position 0 (the header) becomes -1 and is ignored, as is any position past the
				// last item.
				if ((position >= 0) && (position <= dataSource.getItemCount() - 1)) {
					Audio2 audio = dataSource.getItem(position);
					// Playback is reset and the rows redrawn before the activity is told about the
					// pick.
					refreshList();
					notifyAudioSelected(audio);
				}
			}
		});

		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the error panel before reloading so that the loading state from
				// onLoadStarted can show.
				errorLayout.setVisibility(View.GONE);
				dataSource.forceRefresh();
			}
		});
	}

	protected void setupRefreshView() {
		RefreshView refreshView = RefreshView.createView(getActivity(), listView);
		listView.setRefreshView(refreshView);
	}

	protected MusicAdapter createListAdapter() {
		return new MusicAdapter(getActivity().getApplicationContext(),
				R.drawable.cover_default, R.drawable.music_play_stop, R.drawable.icon_play, true, false, false);
	}

	private void notifyAudioSelected(Audio2 audio) {
		FragmentActivity activity = getActivity();
		if (activity instanceof OnAudioPickListener) {
			((OnAudioPickListener)activity).onAudioPicked(audio);
		}
	}

	public interface OnAudioPickListener {
		public void onAudioPicked(Audio2 audio);
	}

	@Override
	public void onLoadStarted(BaseListController list) {
		// Only an empty list gets the full-screen spinner; when items are already shown, they stay
		// visible during the load.
		if (list.getItemCount() == 0) {
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onLoadFinished(BaseListController list) {
		loadingView.setVisibility(View.GONE);
		// With 0 items, the empty panel shows the empty_favorite text whichever subclass is
		// displayed.
		if (list.getItemCount() == 0) {
			TextView emptyText = (TextView) emptyLayout.findViewById(R.id.empty_tip);
			emptyText.setText(R.string.empty_favorite);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		if (listView.isLoading()) {
			listView.hideLoading();
		}
	}

	@Override
	public void onLoadError(BaseListController list, ApiError error) {
		loadingView.setVisibility(View.GONE);
		// An error replaces the list only when there is nothing to show; existing items stay.
		if (list.getItemCount() == 0) {
			errorLayout.setVisibility(View.VISIBLE);
		}
		if (listView.isLoading()) {
			listView.hideLoading();
		}
	}

	public void refreshList() {
		// Both null checks let this run before the views exist, for example from
		// setUserVisibleHint.
		if (playbackController != null) {
			playbackController.reset();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			refreshList();
		}
	}

	@Override
	public void onShow() {
		// The first display of an empty source triggers a forced load.
		if (getDataSource().getItemCount() == 0) {
			dataSource.forceRefresh();
		}
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onPlaybackEnded() {
		// Playback may end after the fragment has left its activity or while the activity is
		// finishing; the adapter is left untouched then.
		if ((getActivity() != null) && (!getActivity().isFinishing())) {
			adapter.notifyDataSetChanged();
		}
	}
}
