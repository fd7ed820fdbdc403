/*
 * Finishes the activity when audio is picked, returning RESULT_OK with the audio, which may be
 * null, under the "audio" extra.
 */
package net.brilano.funvideo.music;

import android.content.Intent;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.FunActionBarActivity;

public class MusicRecordActivityBase extends FunActionBarActivity implements MusicFragmentBase.OnAudioPickListener {
	@Override
	public void onAudioPicked(Audio2 audio) {
		Intent data = new Intent();
		data.putExtra("audio", audio);
		setResult(RESULT_OK, data);
		finish();
	}
}
