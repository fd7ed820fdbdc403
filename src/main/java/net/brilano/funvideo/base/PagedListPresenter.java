/*
 * A list controller that loads pages from the API. startLoading creates a request for the initial
 * URL or for the stored next-page URL and executes it. onComplete stores the response's next-page
 * URL, marks the end of the list when that URL is empty and hands the items to onPageLoaded.
 * Resetting clears the next-page URL, and cancelling also cancels the running request.
 */
package net.brilano.funvideo.base;

import android.text.TextUtils;

import java.util.List;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.response.PageListResponseBase2;

public abstract class PagedListPresenter<T> extends BaseListController<T> implements ApiRequest.CompletionListener {
    protected String nextPage;
    protected DelayedRequest loader;

    @Override
    protected void onReset() {
        nextPage = null;
        super.onReset();
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        // A null or empty nextPage falls back to getInitialUrl, so the first load and any load
        // after a reset start from the first page.
        loader = createLoader(TextUtils.isEmpty(nextPage) ? getInitialUrl() : nextPage, this);
        loader.execute();
    }

    @Override
    public void resetPaging() {
        super.resetPaging();
        nextPage = null;
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        if (response.isValid()) {
            List items = null;
            // The body must be a PageListResponseBase2; a null body is treated as a final page
            // with no items.
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            if (page != null) {
                nextPage = page.getNextPage();
                items = page.getItems();
            } else {
                nextPage = null;
            }
            if (TextUtils.isEmpty(nextPage)) {
                markNoMore();
            }

            onPageLoaded(items);
        } else {
            // The error carries the response status; nextPage is left unchanged, so the next load
            // asks for the same page again.
            onLoadError(response.getStatus());
        }
    }

    protected abstract String getInitialUrl();
    protected abstract DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener);
}
