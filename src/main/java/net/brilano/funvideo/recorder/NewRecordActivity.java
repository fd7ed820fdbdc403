/*
 * Runs the recording screen, which holds one record fragment and, when needed, a music picker laid
 * over it in music_container. onCreate reads an optional Audio2 and tag list from the intent. It
 * always creates a record fragment through updateForAudio: free recording when there is no audio,
 * otherwise the OpenGL recorder on API 18+ or the normal recorder below that. With no audio it
 * also opens the picker. A picked track closes the picker and goes back through updateForAudio.
 * The recordActive flag, driven by the record fragment's callback, keeps the picker closed while a
 * take is running.
 */
package net.brilano.funvideo.recorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

import net.brilano.funvideo.BuildCompat;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.base.ActionBar;
import net.brilano.funvideo.base.FunActionBarActivity;
import net.brilano.funvideo.music.CategoryFragmentBase;
import net.brilano.funvideo.music.MusicEvent;
import net.brilano.funvideo.music.MusicFragment;
import net.brilano.funvideo.music.MusicFragmentBase;

public class NewRecordActivity extends FunActionBarActivity implements CategoryFragmentBase.CategorySelectionListener, MusicFragmentBase.OnAudioPickListener
{

	private BaseRecordFragment recordFragment;
	private MusicFragment musicFragment;
	private View musicContainer;
	/**
	 * Never null after onCreate, so each record fragment's newInstance always gets a list,
	 * possibly empty.
	 */
	private ArrayList<String> tags;

	// Need to know whether record is active to disable music button while
	// recording
	private boolean recordActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.new_record_activity);
		Audio2 audio = null;

		if (getIntent() != null)
		{
			// ":Audio" is the key written by startWithAudio.
			audio = (Audio2) getIntent().getSerializableExtra(":Audio");
			tags = (ArrayList<String>) getIntent().getSerializableExtra("tags");
		}

		if (tags == null)
		{
			tags = new ArrayList<String>();
		}

		// Runs before musicContainer is looked up, because updateForAudio only touches the action
		// bar and the record fragment.
		updateForAudio(audio);

		musicContainer = findViewById(R.id.music_container);

		if (audio == null)
		{
			showMusicFragment();
		}
		else
		{
			musicContainer.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onBackPressed()
	{
		// The picker gets first refusal on back. If it declines, an open picker is closed.
		// Otherwise the activity exits only when the record fragment reports a valid duration, so
		// back is ignored mid-take or when the take is too short.
		if (musicFragment == null || !musicFragment.handleBackPress())
		{
			if (musicFragment != null)
			{
				removeMusicFragment();
			}
			else if (recordFragment.isDurationValid())
			{
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void applyDefaultLayout()
	{
		getFunActionBar().setActionBarLayout(R.layout.action_bar_record);
		getFunActionBar().setLayoutStyle(ActionBar.LayoutStyle.COVER);
	}

	protected void exitActivity()
	{
		finish();
	}

	private void showFreeRecord()
	{
		// Skips the transaction when free recording is already shown, so picking "no audio" again
		// does not rebuild the fragment.
		if (!(recordFragment instanceof FreeRecordFragment))
		{
			recordFragment = FreeRecordFragment.newInstance(tags);
			addRecordFragment(recordFragment, "FreeRecord");
		}
	}

	private void showNormalRecord(Audio2 audio)
	{
		// Same recorder type: the existing fragment just receives the new audio instead of being
		// replaced.
		if (recordFragment instanceof NormalRecordFragment)
		{
			recordFragment.onAudioReady(audio);
		}
		else
		{
			recordFragment = NormalRecordFragment.newInstance(audio, tags);
			addRecordFragment(recordFragment, "NormalRecord");
		}
	}

	private void showOpenGlRecord(Audio2 audio)
	{
		if (recordFragment instanceof OpenGLRecordFragment)
		{
			recordFragment.onAudioReady(audio);
		}
		else
		{
			recordFragment = OpenGLRecordFragment.newInstance(audio, tags);
			addRecordFragment(recordFragment, "OpenGlRecord");
		}
	}

	private void addRecordFragment(BaseRecordFragment fragment, String tag)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.record_fragment_container, fragment, tag);
		// commitAllowingStateLoss lets the swap proceed even after the activity state has been
		// saved, for example when a pick arrives late.
		ft.commitAllowingStateLoss();

		// The callback keeps recordActive in step with the fragment so onOptionsItemSelected can
		// refuse to open the picker during a take.
		fragment.setRecordCallback(new BaseRecordFragment.RecordCallback()
		{

			@Override
			public void onRecordStart()
			{
				recordActive = true;
			}

			@Override
			public void onRecordStop()
			{
				recordActive = false;
			}
		});
	}

	private void showMusicFragment()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// A fresh picker instance each time; any earlier one left in the container is replaced.
		musicFragment = MusicFragment.newInstance();
		ft.replace(R.id.music_container, musicFragment);
		// Do not add to back stack. We will handle remove it manually!
		ft.commit();

		musicContainer.setVisibility(View.VISIBLE);
	}

	private void removeMusicFragment()
	{
		// Hides the picker instead of removing it: the fragment stays in the hidden container. The
		// null reference is what onBackPressed and onOptionsItemSelected check to know the picker
		// is closed.
		musicFragment = null;

		resetActionBar();

		musicContainer.setVisibility(View.GONE);

		ImageLoader.getInstance().clearMemoryCache();
		new MusicEvent().post();

	}

	private void resetActionBar()
	{
		getFunActionBar().popToRoot();
		getFunActionBar().setLayoutStyle(ActionBar.LayoutStyle.COVER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		// While the picker is open, every menu item, including home, is routed to it and its
		// result is returned.
		if (musicFragment != null)
		{
			handled = musicFragment.onOptionsItemSelected(item);
		}
		else
		{
			int id = item.getItemId();
			switch (id)
			{
			case android.R.id.home:
			{
				exitActivity();
				break;
			}
			case R.id.action_bar_right:
			{
				// The music button does nothing while recording.
				if (!recordActive)
				{
					showMusicFragment();
				}
				break;
			}
			default:
			{
				handled = super.onOptionsItemSelected(item);
				break;
			}
			}
		}

		return handled;
	}

	@Override
	public void onAudioPicked(Audio2 audio)
	{
		removeMusicFragment();
		updateForAudio(audio);
	}

	private void updateForAudio(Audio2 audio)
	{
		if (audio == null)
		{
			showFreeRecord();
			getFunActionBar().setRightIcon(R.drawable.music_record_selector);
			getFunActionBar().setTitle("");
		}
		else
		{
			getFunActionBar().setRightIcon(R.drawable.btn_music_record_select);

			getFunActionBar().setTitle(audio.getTitle());

			// API 18+ chooses the OpenGL recorder, older devices the NormalRecordFragment.
			if (BuildCompat.isAtLeastApi18())
			{
				showOpenGlRecord(audio);
			}
			else
			{
				showNormalRecord(audio);
			}
		}
	}

	@Override
	public void onCategorySelected(AudioCategory2 category, boolean realClick)
	{
		musicFragment.openCategory(category, realClick);
	}

	public static void start(Context context)
	{
		context.startActivity(new Intent(context, NewRecordActivity.class));

	}

	public static void startWithAudio(Context context, Audio2 audio)
	{
		Intent intent = new Intent(context, NewRecordActivity.class);
		intent.putExtra(":Audio", audio);
		context.startActivity(intent);
	}
}
