/*
 * Points camera metering at detected faces. On each detection callback, if the camera supports
 * metering areas and at least one face is present, it builds one area per face up to the camera's
 * limit and applies them. With no faces the previous metering is left in place, and runtime errors
 * are only logged.
 */
package net.brilano.funvideo.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FaceMeteringListener implements Camera.FaceDetectionListener{

        private boolean meteringApplied = false;
        private Context context;
        private Handler handler;

        public FaceMeteringListener(Context context,Handler h){
            this.context = context;
            handler = h;
        }

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getMaxNumMeteringAreas() >0){
                    if (meteringApplied) {
                        params.getMeteringAreas().clear();
                    }
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();

                    if (faces.length>0){
                        // Example: three faces with a limit of one meters only the first face.
                        for (int i = 0; i < Math.min(faces.length, params.getMaxNumMeteringAreas()); i++) {
                            // 1000 is the highest weight Camera.Area accepts.
                            meteringAreas.add(new Camera.Area(faces[i].rect,1000));
                        }
                        params.setMeteringAreas(meteringAreas);

                        meteringApplied = true;

                        camera.setParameters(params);
                    }
                }

            } catch (RuntimeException e) {
                Log.e("ZenFaceDetecte", "RuntimeException, " + e.getMessage());
            }
        }
    }
