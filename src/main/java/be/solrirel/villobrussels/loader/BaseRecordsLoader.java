/*
 * Shared base for the record loaders. It builds the API client, starts auto-refresh at one minute,
 * runs the subclass's fetchData on the background thread, and keeps the last error passed to
 * setError. The ErrorDisplay getters fall back to generic strings and a null icon when no error
 * has been set.
 */
package be.solrirel.villobrussels.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.filter.StatusMessage;
import be.solrirel.villobrussels.library.api.RecordsApi;
import be.solrirel.villobrussels.library.util.ApiFactory;

public abstract class BaseRecordsLoader<T> extends AutoRefreshLoader<T> implements ErrorDisplay {

    /**
     * Created once per loader and used by subclasses inside fetchData.
     */
    final RecordsApi repository;
    /**
     * Holds the latest error. This class only replaces it and never clears it.
     */
    private StatusMessage errorInfo;

    BaseRecordsLoader(Context context) {
        super(context, DateUtils.MINUTE_IN_MILLIS);
        repository = ApiFactory.createApi(context);
    }

    protected abstract T fetchData();

    @Override
    public Drawable getErrorIcon() {
        return errorInfo == null ? null : errorInfo.getIcon();
    }

    @Override
    public String getErrorMessage() {
        return errorInfo == null ? getContext().getString(R.string.error_generic) : errorInfo.getMessage();
    }

    @Override
    public String getAnalyticsErrorMessage() {
        return errorInfo == null ? getContext().getString(R.string.analytics_error_generic) : errorInfo.getAnalyticsLabel();
    }

    void setError(String error) {
        errorInfo = new StatusMessage(getContext(), error);
    }

    @Override
    public void deliverResult(T result) {
        // The parent is reached only when isStarted() is true. Otherwise the result is neither cached nor
        // released.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public T loadInBackground() {
        // Runs on the loader's background thread, so fetchData may block on network calls.
        return fetchData();
    }
}
