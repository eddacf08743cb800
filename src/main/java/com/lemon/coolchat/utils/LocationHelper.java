/*
 * Resolves the device position to a postal Address through the platform LocationManager and
 * Geocoder and reports it to one static LocationCallback. startLocation stores the context,
 * callback, manager and chosen provider in static fields that findAddress, the listener and
 * stopLocation read, so it must be called before them. It first tries the provider's last known
 * location. When there is none, it reports failure at once and registers locationListener, which
 * resolves the first non-null update, reports it and unregisters itself through stopLocation. A
 * later startLocation replaces the callback that any pending listener will use.
 */
package com.lemon.coolchat.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * android定位帮助类
 */
public class LocationHelper {
    private static LocationManager locationManager;
    /**
     * Kept across calls: assigned only when GPS or network is found and never cleared.
     */
    private static String provider;
    private static Context context;

    /**
     * One static callback serves all callers; the listener reads it whenever an update arrives.
     */
    public static LocationCallback callback;

    public interface LocationCallback {
        void onAddressResolved(Address address);

        void onLocationFailed();
    }

    /**
     * Returns the first geocoded address, or null when location is null, no Geocoder backend is
     * present, the lookup throws, or it finds nothing; it uses the context saved by startLocation.
     */
    private static Address findAddress(Location location) {
        List<Address> addList = null;

        try {
            if (location != null) {
                Log.e("经纬度", location.getLatitude() + "||" + location.getLongitude());
                String coordinates = location.getLatitude() + "||" + location.getLongitude();
                if (Geocoder.isPresent()) {
                    Geocoder gc = new Geocoder(context, Locale.getDefault());
                    // Requests at most one result, since only the first is used.
                    addList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } else {
                    String unavailable = "Geocoder 不可用" + coordinates;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }

        //不为空,显示地理位置经纬度
        if (addList != null && addList.size() > 0) {
            // 只显示一个地址
            return addList.get(0);
        }
        return null;
    }

    public static void startLocation(Context context, LocationCallback listener) {
        callback = listener;
        LocationHelper.context = context;
        // 获取位置管理服务
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 查找到服务信息
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
            Log.e("AndroidLocation", "is GPS");
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
            Log.e("AndroidLocation", "is network");
        }
        // Reached when neither GPS nor network was found in this or any earlier call.
        if (provider == null) {
            callback.onLocationFailed();
            return;
        }
        // 获取Location
        // 判断是否有权限
        if (ContextCompat.checkSelfPermission(LocationHelper.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(LocationHelper.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 无权限
            Log.e("AndroidLocation", "没有权限");
            // Both fine and coarse permission are denied: the method returns without calling the
            // callback, so the caller gets neither result.
            return;
        }

        // The cached fix from the chosen provider; it is null when that provider has none.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            Address address = findAddress(location);
            // A null address, e.g. when the lookup throws, is reported as a failure.
            if (address != null) {
                callback.onAddressResolved(address);
            } else {
                callback.onLocationFailed();
            }
        } else {
            // 监视地理位置变化
            Log.e("AndroidLocation", "没有需要加监听等待获取");
            // Failure is reported before listening starts, so a caller may still get
            // onAddressResolved later, after onLocationFailed.
            callback.onLocationFailed();
            // Asks for updates at most every 3000 ms or every 1 m of movement; without an explicit
            // Looper this overload uses the calling thread's Looper, so the thread must have one.
            locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
        }
    }

    /**
     * Requires an earlier startLocation, because locationManager stays null until then.
     */
    public static void stopLocation() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        Log.e("AndroidLocation", "onActivityStoped");
    }

    // 创建位置监听器
    private static LocationListener locationListener = new LocationListener() {

        // 位置发生改变时调用
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                String string = "纬度为：" + location.getLatitude() + ",经度为：" + location.getLongitude();
                Log.e("AndroidLocation", "string" + string);
                Address address = findAddress(location);
                // A null address is reported as a failure, as on the last-known path.
                if (address != null) {
                    callback.onAddressResolved(address);
                } else {
                    callback.onLocationFailed();
                }
                // Unregisters after the first non-null fix, so each registration yields one
                // report.
                stopLocation();
            } else {
                // A null update is only logged, and the listener stays registered.
                Log.e("AndroidLocation", "位置为空");
            }
        }

        // provider失效时调用
        @Override
        public void onProviderDisabled(String provider) {
            Log.e("AndroidLocation", provider);

        }

        // provider启用时调用
        @Override
        public void onProviderEnabled(String provider) {
            Log.e("AndroidLocation", provider);

        }

        // 状态改变时调用
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("AndroidLocation", provider);

        }
    };
}
