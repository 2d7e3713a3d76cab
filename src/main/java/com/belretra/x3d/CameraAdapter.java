/*
 * Empty bodies for both CameraListener callbacks, so a subclass overrides only what it needs.
 */
package com.belretra.x3d;

import esign.CameraController;
import esign.CameraEvent;

/**
 * A CameraListener that does nothing.
 */
public class CameraAdapter implements CameraListener {

    @Override
    public void setCamera(CameraController camera) {
    }

    @Override
    public void cameraPlaced(CameraEvent event) {
    }
}
