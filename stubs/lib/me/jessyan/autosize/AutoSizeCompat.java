// Stand-in for AndroidAutoSize's AutoSizeCompat (not served by Maven Central): scales the given Resources' DisplayMetrics so the design size spans the screen, only for the units switched on in AutoSizeConfig (the app turns dp and sp off and mm on, so dp/sp layouts are left as they are; only mm units follow xdpi).
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    /**
     * @param sizeInDp       design width (or height) in dp/mm
     * @param isBaseOnWidth  true to fit the design to the screen width, false to the height
     */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (resources == null || sizeInDp <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenPx = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        if (screenPx <= 0) {
            return;
        }
        UnitsManager units = AutoSizeConfig.getInstance().getUnitsManager();
        float density = screenPx / sizeInDp;
        if (units.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (units.isSupportSP()) {
            metrics.scaledDensity = density * resources.getConfiguration().fontScale;
        }
        if (units.getSupportSubunits() == Subunits.MM) {
            // 1 mm = xdpi / 25.4 px
            metrics.xdpi = screenPx * 25.4f / sizeInDp;
        }
    }
}
