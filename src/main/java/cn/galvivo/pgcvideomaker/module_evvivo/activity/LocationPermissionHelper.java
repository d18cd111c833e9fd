/*
 * Starts a location permission request for whichever host it was built with, an
 * EvvivoCommonActivity or an EvvivoCommonFragment. Before the persisted permission_tip flag is
 * set, the first request shows an explanation. Builds whose channel matches get an in-app dialog,
 * and all others get PermissionTipsActivity. Once the flag is set, requests go straight to the
 * host's permission check. When the dialog is dismissed, its listener sets permission_tip and
 * retryAfterDenied, so the next matched-channel request calls the host with false.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import app.dialog.CommonDialog;
import evvivo.EvvivoStrings;
import app.util.AppInfo;
import app.util.KeyValueStore;
import app.util.Logger;

import cn.galvivo.utilcode.util.ActivityTracker;

import style.Style;

public class LocationPermissionHelper {
    /**
     * Cleared before a tip is shown, so repeated requests on this helper show no second tip while
     * permission_tip is still unset. It is set back to true when the dialog cannot be shown.
     */
    public boolean shouldShowTip = true;

    /**
     * Set when the dialog is dismissed. The next matched-channel request consumes it and calls the
     * host with false instead of true.
     */
    public boolean retryAfterDenied = false;

    public EvvivoCommonActivity activity;

    public EvvivoCommonFragment fragment;

    public EvvivoCommonActivity getActivity() {
        return activity;
    }

    public EvvivoCommonFragment getFragment() {
        return fragment;
    }

    public LocationPermissionHelper(EvvivoCommonActivity activity) {
        this.activity = activity;
    }

    public LocationPermissionHelper(EvvivoCommonFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each constructor sets only one host, so every branch below checks activity first and
     * otherwise uses fragment.
     */
    public void requestLocation() {
        if (this.activity == null && fragment == null) {
            throw new RuntimeException("");
        }
        {
            String channel = AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL");
            Logger.logWithTag("getLocation", "channel: " + channel);
            // This is the same channel substring test that EvvivoCommonFragment applies to its
            // denial handling.
            if (channel.contains("vivo")) {
                if (!KeyValueStore.INSTANCE.getBool("permission_tip")) {
                    if (shouldShowTip) {
                        shouldShowTip = false;
                        if (this.activity != null) {
                            showPermissionDialog(activity, true);
                        } else {
                            showPermissionDialog(fragment.getActivity(), true);
                        }
                    }
                } else {
                    if (retryAfterDenied) {
                        retryAfterDenied = false;
                        if (this.activity != null) {
                            activity.requestLocationPermission(false);
                        } else {
                            fragment.checkLocationPermission(false);
                        }

                    } else {
                        if (this.activity != null) {
                            activity.requestLocationPermission(true);
                        } else {
                            fragment.checkLocationPermission(true);
                        }

                    }
                }
            } else {
                if (!KeyValueStore.INSTANCE.getBool("permission_tip")) {
                    if (shouldShowTip) {
                        shouldShowTip = false;
                        if (this.activity != null) {
                            PermissionTipsActivity.Companion.prepareForActivity(activity);
                            // Request code 100 is the value that
                            // EvvivoCommonFragment.onActivityResult matches. In the fragment case
                            // the tips screen is started from the hosting activity.
                            activity.startActivityForResult(new Intent(activity, PermissionTipsActivity.class), 100);
                        } else {
                            PermissionTipsActivity.Companion.prepareForFragment(fragment);
                            fragment.getActivity().startActivityForResult(new Intent(fragment.getActivity(), PermissionTipsActivity.class), 100);
                        }

                    }
                } else {
                    if (this.activity != null) {
                        activity.requestLocationPermission(true);
                    } else {
                        fragment.checkLocationPermission(true);
                    }
                }
            }

        }
    }


    /**
     * Confirm forwards the success flag to the host's permission check, and cancel does nothing
     * itself. The dismiss listener persists permission_tip, so later requests skip the tip, and it
     * also calls the host with false.
     */
    public void showPermissionDialog(Context context, final boolean success) {

        // There is no live context to show the dialog in, so shouldShowTip is re-armed and a later
        // request can show the tip.
        if (!ActivityTracker.isActivityAlive(context)) {
            shouldShowTip = true;
            return;
        }

        CommonDialog.showFromInfo(context, new Style.Builder()
                        .setLabel(context.getString(EvvivoStrings.locationTipTitle))
                        .setHint(context.getString(EvvivoStrings.locationTipMessage))
                        .setGravity(Gravity.NO_GRAVITY)
                        .setSubtitle("确定")
                        .setTip("取消")
                        .build(),
                new CommonDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        if (activityOf(LocationPermissionHelper.this) != null) {
                            activityOf(LocationPermissionHelper.this).requestLocationPermission(success);
                        } else {
                            fragmentOf(LocationPermissionHelper.this).checkLocationPermission(success);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setRetryAfterDenied(LocationPermissionHelper.this, true);
                        KeyValueStore.INSTANCE.put("permission_tip", Boolean.TRUE);
                        if (activityOf(LocationPermissionHelper.this) != null) {
                            activityOf(LocationPermissionHelper.this).requestLocationPermission(false);
                        } else {
                            fragmentOf(LocationPermissionHelper.this).checkLocationPermission(false);
                        }
                    }
                });
    }

    /**
     * Static accessors and setter that the anonymous dialog listeners use to reach this helper's
     * fields.
     */
    public static EvvivoCommonActivity activityOf(final LocationPermissionHelper input) {
        return input.activity;
    }

    public static EvvivoCommonFragment fragmentOf(final LocationPermissionHelper input) {
        return input.fragment;
    }

    public static boolean setRetryAfterDenied(final LocationPermissionHelper input,
                                              final boolean param) {
        return input.retryAfterDenied = param;
    }

}
