package be.solrirel.villobrussels;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.fragment.RecordListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    private static RecyclerView list(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void launchListsAllStationsByName() throws Exception {
        MainActivity activity = launch(MainActivity.class, new Intent().putExtra("EXTRA_TAB_INDEX", 1));
        final RecyclerView all = list(activity, RecordListFragment.class);
        waitFor(() -> all.getAdapter().getItemCount() > 0);
        assertEquals(40, all.getAdapter().getItemCount());
        List<String> names = rowTexts(all, R.id.name);
        List<String> sorted = new ArrayList<>(names);
        java.util.Collections.sort(sorted);
        assertTrue(names.size() >= 3);
        assertEquals(sorted, names);
    }
}
