/*
 * Publishes a fixed ordered id array; callers index into it by position.
 */
package net.brilano.funvideo.recorder;

public class RecorderIcons {

    // drawable resource ids
    public static int[] iconIds = {
        2130837751,
        2130837750,
        2130837748,
        2130837746,
        2130837747,
        2130837749,
        2130837752,
        2130837755,
        2130837757,
        2130837756,
        2130837753,
    };
}
