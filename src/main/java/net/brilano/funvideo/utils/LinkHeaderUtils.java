package net.brilano.funvideo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHeaderUtils {

    private static final Pattern LINK = Pattern.compile("<([^>]*)>\\s*;\\s*rel\\s*=\\s*\"?([^\";,]+)\"?");

    /**
     * Maps each rel of a Link header to its URL: {@code <u1>; rel="next", <u2>; rel="prev"} gives
     * next=u1 and prev=u2. An empty header gives an empty map.
     */
    public static Map<String, String> parse(String header) {
        Map<String, String> links = new HashMap<>();
        if (header != null) {
            Matcher matcher = LINK.matcher(header);
            while (matcher.find()) {
                links.put(matcher.group(2).trim(), matcher.group(1).trim());
            }
        }
        return links;
    }
}
