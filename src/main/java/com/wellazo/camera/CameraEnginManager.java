/*
 * Holds one global camera engine and its settings, chosen either by CameraType or passed in
 * directly. takePicture does nothing until init has stored an engine.
 */
package com.wellazo.camera;

import android.content.Context;

import com.wellazo.camera.common.CameraEnginCustom;
import com.wellazo.camera.common.CameraEnginSystem;
import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.common.CameraSetting;
import com.wellazo.camera.common.CameraType;
import com.wellazo.camera.global.CameraGlobalParams;

public enum CameraEnginManager {
    INSTANCE;

    /**
     * A CameraType with no case here leaves the engine null, so later takePicture calls do
     * nothing; a null cameraType throws when switched on.
     */
    public void init(CameraType cameraType, CameraSetting cameraSetting) {
        CameraEngine cameraEngine = null;
        switch (cameraType) {
            case SYSTEM:
                cameraEngine = new CameraEnginSystem();
                break;
            case CUSTOM:
                cameraEngine = new CameraEnginCustom();
                break;
        }
        init(cameraEngine, cameraSetting);
    }

    /**
     * Each call overwrites both global fields.
     */
    public void init(CameraEngine cameraEngine, CameraSetting cameraSetting) {
        CameraGlobalParams.gCameraEngine = cameraEngine;
        CameraGlobalParams.gCameraSetting = cameraSetting;
    }

    public void takePicture(Context context) {
        if (CameraGlobalParams.gCameraEngine != null) {
            CameraGlobalParams.gCameraEngine.takePicture(context);
        }
    }
}
