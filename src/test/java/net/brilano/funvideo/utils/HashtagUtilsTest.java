/*
 * Checks that hashtags are parsed into inclusive character ranges, and that titles are turned into
 * hashtag words and joined tag strings.
 */
package net.brilano.funvideo.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HashtagUtilsTest {

    private static String ranges(String title) {
        StringBuilder sb = new StringBuilder();
        for (HashtagUtils.TagRange r : HashtagUtils.parseHashtags(title)) {
            // Ranges are inclusive, hence end + 1; in "#ab, #c!" the tags span 0 to 2 and 5 to 6.
            sb.append(title, r.start, r.end + 1).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void tagsInTitles() {
        assertEquals("#cats #fun", ranges("My cat again #cats #fun"));
        assertEquals("#ab #c", ranges("#ab, #c!"));
        // a lone '#' and a '#' at the end give nothing; a second '#' restarts the tag
        assertEquals("#b", ranges("# x #a#b #"));
    }

    @Test
    public void titlesToHashtags() {
        assertEquals("HappyBirthday", HashtagUtils.toHashtag(" Happy  birthday (remix)"));
        // Hyphens are dropped without capitalizing what follows, so "rock-n-roll 3d " gives
        // "Rocknroll3d", and the leading digit leaves "3d" as it is.
        assertEquals("Rocknroll3d", HashtagUtils.toHashtag("rock-n-roll 3d "));
        assertEquals("", HashtagUtils.toHashtag(null));
        // With true each tag gets a trailing space; with false the tags are only separated.
        assertEquals("#a #b ", HashtagUtils.joinHashtags(Arrays.asList("a", "b"), true));
        assertEquals("#a", HashtagUtils.joinHashtags(Arrays.asList("a"), false));
    }
}
