/*
 * Reads the Link header of valid responses into the response's link map. For 200 responses whose
 * body is a page object, it also copies the "prev" and "next" targets onto that page.
 */
package net.brilano.funvideo.analytics;

import java.util.Map;

import net.brilano.funvideo.api.response.PageResponse;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.utils.LinkHeaderUtils;

public class PaginationLinkFilter implements Callback {

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        if (response.isValid()) {

            String linkHeader = response.getHeaderOrDefault("Link", "");
            Map<String, String> links = LinkHeaderUtils.parse(linkHeader);
            // All parsed relations are merged in, overwriting entries of the same name already in
            // the map.
            response.getLinks().putAll(links);

            if (response.getStatusCode() == 200) {
                Object body = response.getBody();
                // The body must already be deserialized for this check to find a PageResponse, so
                // this filter has to follow JSON parsing.
                if (body instanceof PageResponse) {

                    ((PageResponse) body).setPrevPage(links.get("prev"));
                    ((PageResponse) body).setNextPage(links.get("next"));
                }
            }
        }
    }
}
