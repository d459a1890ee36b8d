/*
 * Launches the app the way the home screen does and records what it shows. It looks up the
 * package's launcher activity, builds and sets it up with Robolectric, waits for the nearby list
 * to fill, and prints each row's name. It then draws the whole window into a bitmap and saves it
 * as a PNG. The context, list, waitFor and rowTexts helpers come from AppRun.
 */
package be.solrirel.villobrussels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import be.solrirel.villobrussels.fragment.NearbyFragment;

/**
 * The start command (see README): the app as Android launches it, on the stand-in service, with
 * the device at the Grand-Place. Writes a PNG of the screen and prints the nearby stations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // The launcher activity is looked up from the manifest rather than named in code. If no
        // activity matched, info would be null and the next line would throw.
        ResolveInfo info = context().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(context(), info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        final RecyclerView list = list((android.support.v4.app.FragmentActivity) activity, NearbyFragment.class);
        // The wait needs laid-out children as well as adapter items, because rowTexts reads the
        // bound row views. Without them it would print nothing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        for (String name : rowTexts(list, R.id.name)) {
            System.out.println("nearby: " + name);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The drawing happens only after the rows
        // exist, so the capture includes them.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The "screen" system property chooses the output file. Without it, the file goes to
        // target/screen.png, relative to the working directory.
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
