/*
 * Returns a new RefreshJob for any tag, since the tags in use are station record ids rather than
 * job kinds.
 */
package be.solrirel.villobrussels.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class WatchingJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return new RefreshJob();
    }
}
