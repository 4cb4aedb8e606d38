/*
 * Robolectric test of PermissionUtils on a plain FragmentActivity. When every permission is
 * already granted, onGrant runs at once and nothing is requested. When one permission is refused,
 * only that one is requested, and the user's answer is reported through onDenied or onGrant. Each
 * callback records its name in calls, which starts empty and is cleared before each later start,
 * so each check sees only its own calls.
 */
package com.selnolin.zhonghang.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.selnolin.zhonghang.utils.permission.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * Names of the callbacks in the order they ran.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void grantsAtOnceOrAsksOnlyForMissingAndReportsTheAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        List<String> permissions = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // all granted already: onGrant at once, nothing is asked
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(activity, permissions);
        assertEquals(Arrays.asList("grant"), calls);
        // No permission request was made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // one missing: only it is asked for; the user refuses
        app.denyPermissions(Manifest.permission.CAMERA);
        calls.clear();
        start(activity, permissions);
        // Nothing is reported while the request waits for an answer.
        assertEquals(0, calls.size());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The answer is delivered by calling onRequestPermissionsResult with the request's own
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied"), calls);

        // asked again; this time the user allows. An Activity takes one request at a time until the
        // system's answer arrives, which calling onRequestPermissionsResult directly doesn't signal,
        // so this prompt is made from a fresh activity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        calls.clear();
        start(activity, permissions);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granted on this second request, onGrant runs once and nothing else is recorded.
        assertEquals(Arrays.asList("grant"), calls);
    }

    private void start(FragmentActivity activity, List<String> permissions) {
        // A new PermissionUtils is made for each start, with a callback that only records which
        // method ran.
        PermissionUtils utils = new PermissionUtils(activity);
        utils.setCallBack(new PermissionUtils.CallBack() {
            @Override
            public void onGrant() {
                calls.add("grant");
            }

            @Override
            public void onDenied() {
                calls.add("denied");
            }
        });
        utils.startPermission(permissions);
    }
}
