package com.belretra.x3d;

import esign.CameraController;
import esign.CameraEvent;

/**
 * Listens to the camera of the 3D view.
 */
public interface CameraListener {

    void setCamera(CameraController camera);

    void cameraPlaced(CameraEvent event);
}
