package net.brilano.musicvideo.api.beans;

import net.brilano.funvideo.api.beans.v2.TypedData2;

/**
 * The video maker's name for TypedData2.
 */
public class TypedData extends TypedData2 {
}
