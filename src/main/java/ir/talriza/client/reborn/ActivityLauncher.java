/*
 * Opens an app's deep link, or failing that a store page, or finally a fallback URL, in that order
 * of preference. Before each launch it asks the package manager whether the URL resolves inside
 * the target package. The app's own package is tried first. Then the markets are tried in list
 * order, and only the first one that resolves is launched. When neither opens, the fallback URL is
 * launched with no package restriction, so any handler may take it.
 */
package ir.talriza.client.reborn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class ActivityLauncher {

    /**
     * Reports only whether the system found an activity; a null context or intent throws
     * NullPointerException through Preconditions instead of returning false.
     */
    public static boolean startIntent(Context context, Intent intent) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {}
        return false;
    }

    public static boolean openDeepLink(Context context, AppInstallInfo appInstallInfo) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(appInstallInfo);
        // The result reflects only the app or market launch, so this returns false even when the
        // fallback URL was opened successfully.
        return openWithFallback(context, appInstallInfo);
    }

    private static boolean canOpenUrlInPackage(Context context, String url, String packageName) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        return canResolve(context, intent);
    }

    // True only when exactly one activity can handle the intent
    private static boolean canResolve(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A package that exposes two matching activities is treated as unable to open the URL.
        return list.size() == 1;
    }

    private static boolean openWithFallback(Context context, AppInstallInfo appInstallInfo) {
        boolean opened = false;
        if (canOpenUrlInPackage(context, appInstallInfo.getApp().getUrl(), appInstallInfo.getApp().getPackageName())) {
            opened = openUrlInPackage(context, appInstallInfo.getApp().getUrl(), appInstallInfo.getApp().getPackageName());
        } else {
            // The first resolvable market is launched, and its result is kept.
            for (AppLink appLink : appInstallInfo.getMarkets()) {
                if (canOpenUrlInPackage(context, appLink.getUrl(), appLink.getPackageName())) {
                    opened = openUrlInPackage(context, appLink.getUrl(), appLink.getPackageName());
                    break;
                }
            }
        }
        // The fallback launch result is discarded, and a null fallback URL makes Uri.parse fail
        // here.
        if (!opened) {
            openUrlInPackage(context, appInstallInfo.getFallbackUrl(), null);
        }

        return opened;
    }

    private static boolean openUrlInPackage(Context context, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // A null or empty package leaves the intent implicit, letting the system choose any
        // viewer.
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context, such as an application context; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startIntent(context, intent);
    }

}
