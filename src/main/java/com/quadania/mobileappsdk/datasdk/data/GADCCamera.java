/*
 * Reports 1 or 0 flags for having any camera, a front camera, a back camera and a flash.
 * checkCameraFacing scans camera indices in order and stops at the first match, answering false
 * when none matches or when reading any camera's info throws first.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集camera 信息，并返回数据
 *
 */

public class GADCCamera extends GADCIData{

    public GADCCamera(Context context){
        super(context);
    }

    @Override
    public GADCHashMap build(){
        dataMap.clear();

        // Counts all cameras, regardless of which way they face.
        dataMap.put("has_camera",Camera.getNumberOfCameras() > 0 ? 1 : 0);
        dataMap.put("has_pre_camera",checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)?1:0);
        dataMap.put("has_back_camera",checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)?1:0);

        PackageManager packageManager = context.getPackageManager();
        // Flash comes from the system feature list, not from per-camera info.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            dataMap.put("has_flash", 1);
        }else{
            dataMap.put("has_flash", 0);
        }
        return dataMap;
    }

    /**
     * 是否存在对应的camera facing，true表示存在
     *
     * @param cameraFacing 传入Camera.CameraInfo.CAMERA_FACING_BACK 或Camera.CameraInfo.CAMERA_FACING_FRONT
     */

    private static boolean checkCameraFacing(int cameraFacing) {
        // Below GINGERBREAD the per-camera info is not read and the answer is false.
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        int cameraCount = 0;
        // One CameraInfo is reused and overwritten for each index.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            try{
                Camera.getCameraInfo(camIdx, cameraInfo);
            }catch (Throwable t){
                // A failure on any index ends the scan with false, even if a later camera would
                // match.
                return false;
            }
            if (cameraFacing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
