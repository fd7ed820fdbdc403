package net.brilano.funvideo.music;

import net.brilano.funvideo.api.beans.v2.AudioCategory2;

/**
 * The audio of one iTunes category, paged from the category's own uri as any category.
 */
public class ITunesCategoryAudioLoader extends CategoryAudioLoader {

    public ITunesCategoryAudioLoader(AudioCategory2 category) {
        super(category);
    }
}
