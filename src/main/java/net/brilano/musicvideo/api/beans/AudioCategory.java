package net.brilano.musicvideo.api.beans;

import net.brilano.funvideo.api.beans.v2.AudioCategory2;

/**
 * The video maker's name for AudioCategory2.
 */
public class AudioCategory extends AudioCategory2 {
}
