package org.elvoza.android.glitchit.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileIO {

    //Constants
    private static final String FILE_FOLDER_NAME = "Camera";

    //////////////////////////////////////////////////////////////////
    /** Create a timestamped file for saving an image in the DCIM\Camera folder.
     * @param in_appContext The application context.
     * @return The file that can be created, or null if the folder could not be created.
     */
    public static File GetOutputMediaFile(Context in_appContext){

        // Uses the shared DCIM/Camera folder, so saved images sit with other camera shots.
        File mediaStorageDir = GetGlitchItCameraDir();

        //Check if the folder has been created.
        if(!mediaStorageDir.exists()){
            // mkdir creates only the last level, so this returns null if DCIM itself is missing.
            if(!mediaStorageDir.mkdir()){
                return null;
            }
        }

        // One-second resolution: two saves within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }

    //////////////////////////////////////////////////////////////////
    /** Get the DCIM\Camera folder.
     * @return The folder that was/can be created.
     */
    public static File GetGlitchItCameraDir(){
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), FILE_FOLDER_NAME);
    }

}
