/*
 * Decides once, when the class is first loaded, whether Build.MODEL is one of four listed HTC One
 * models, and exposes the negated result. Class loading dereferences MyApplication.instance, so
 * that must already be set.
 */
package app.permission.dialog;

import android.content.pm.PackageManager;
import android.os.Build;

import com.pelnotra.player.mp3player.white.MyApplication;

import java.util.HashSet;

public class DeviceQuirks {
    public static final boolean notHtcDevice;

    static {
        HashSet<String> htcModelNames = new HashSet<>();
        htcModelNames.add("HTC One V");
        htcModelNames.add("HTC One S");
        htcModelNames.add("HTC One X");
        htcModelNames.add("HTC One XL");
        notHtcDevice = !htcModelNames.contains(Build.MODEL);

        PackageManager pm = MyApplication.instance.getPackageManager();
        pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }


}
