/*
 * Turns free text into a camel-case hashtag body, joins bodies into a '#'-prefixed string, and
 * finds '#' tags in text as index ranges. toHashtag calls WordScanner repeatedly, each call
 * starting one past where the previous one stopped, until the scanner reports the end, then
 * camel-cases each word. Only ASCII letters and digits count as word characters.
 */
package net.brilano.funvideo.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.api.beans.v2.Audio2;

public class HashtagUtils {

    public static String audioToHashtag(Audio2 audio) {
        return audio == null ? "" : toHashtag(audio.getTitle());
    }

    /**
     * Example: "Hello World (Remix)" yields "Hello" (stop at 5), then "World" (stop at 11), then
     * meets '(' and ends, giving "HelloWorld". Null or empty input gives "".
     */
    public static String toHashtag(String value) {
        if (!TextUtils.isEmpty(value)) {
            WordScanner wordScanner = new WordScanner();
            ArrayList<String> tags = new ArrayList<>();
            int currentPos = 0;
            do {
                String nextTag = wordScanner.nextWord(value, currentPos);
                if (!TextUtils.isEmpty(nextTag)) {
                    tags.add(nextTag);
                }
                if (!wordScanner.isAtEnd()) {
                    // One past the stop skips the space that ended the word; a stop at the last
                    // index always sets the end flag, so the loop cannot restart beyond the
                    // string.
                    currentPos = wordScanner.getPosition() + 1;
                } else {
                    break;
                }
            } while (true);
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = tags.size(); i < size; i++) {
                String tag = tags.get(i);
                sb.append(toCamelCase(tag));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * ["a", "b"] gives "#a #b", or "#a #b " when endSeparator is true; null or empty lists give
     * "".
     */
    public static String joinHashtags(List<String> hashtags, boolean endSeparator) {
        String value = "";
        if (hashtags == null || hashtags.size() == 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        final int size = hashtags.size();
        for (int i = 0; i < size; i++) {
            sb.append("#");
            sb.append(hashtags.get(i));
            if (i != size - 1 || endSeparator) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Start is the index of '#' and end the inclusive index of the tag's last character: "hi #fun
     * day" yields 3..6. A '#' followed directly by a separator, or standing last, yields nothing,
     * and a second '#' before a separator restarts the tag at its own index.
     */
    public static List<TagRange> parseHashtags(String value) {
        List<TagRange> tags = new ArrayList<>();
        if (value != null) {
            final int length = value.length();
            TagRange tag = null;
            for (int i = 0; i < length; i++) {
                char ch = value.charAt(i);
                if (ch == '#') {
                    tag = new TagRange();
                    tag.start = i;
                } else if (tag != null) {
                    if (isSeparator(ch)) {
                        tag.end = i - 1;
                    } else if (i == length - 1) {
                        tag.end = i;
                    }
                    if (tag.end != -1) {
                        if (tag.end != tag.start) {
                            tags.add(tag);
                        }
                        tag = null;
                    }
                }
            }
        }
        return tags;
    }

    private static boolean isSeparator(char key) {
        return !(isLetter(key) || isDigit(key));
    }

    /**
     * Drops all but ASCII letters and digits and upper-cases only a letter that is the first kept
     * character, so "it's" becomes "Its" while "2pac" stays "2pac"; later letters keep their case.
     */
    private static String toCamelCase(String value) {
        StringBuilder sb = new StringBuilder();
        final int length = value.length();
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            if (isLetter(ch)) {
                if (sb.length() == 0) {
                    sb.append(Character.toUpperCase(ch));
                } else {
                    sb.append(ch);
                }
            } else if (isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static boolean isLetter(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    public static class WordScanner {
        private int position;
        private boolean reachedEnd;

        public WordScanner() {
        }

        /**
         * Returns the text from the first letter or digit at or after startPos up to just before
         * the next space, '(' or string end; other characters inside that stretch, such as a tab
         * or apostrophe, stay in. Leaves position at the last index examined; meeting '(' also
         * sets the end flag, so all text after it is ignored.
         */
        public String nextWord(String value, int startPos) {
            int i = startPos;
            final int length = value.length();
            position = -1;
            reachedEnd = false;
            int lastScannedPos = -1;
            int startWordPos = -1;
            while (true) {
                if (i >= length) {
                    i = lastScannedPos;
                    break;
                }
                position = i;
                if (i == length - 1) {
                    reachedEnd = true;
                }
                char ch = value.charAt(i);
                if (isLetter(ch) || isDigit(ch)) {
                    if (startWordPos == -1) {
                        startWordPos = i;
                    }
                } else if (ch == '(' || ch == ' ') {
                    // Step back so the stop character is left out of the substring.
                    --i;
                    if (ch == '(') {
                        reachedEnd = true;
                    }
                    break;
                }
                // other characters are skipped but stay inside the word range
                lastScannedPos = i;
                ++i;
            }

            String result = "";
            if (startWordPos != -1) {
                result = value.substring(startWordPos, i + 1);
            }
            return result;
        }

        public int getPosition() {
            return position;
        }

        public boolean isAtEnd() {
            return reachedEnd;
        }
    }


    public static class TagRange {
        public int start;
        public int end = -1;
    }
}
