package com.alrovik.partner1.network;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import java.io.File;
import java.util.HashMap;

public class ApiUtils {

    
    /**
     * Builds the request without sending it; the caller executes it.
     */
    public static ANRequest addOrEditProduct(Object body, File menu_image) {

        // body must be a HashMap or the cast throws ClassCastException. Entry types are not
        // checked.
        HashMap<String, String> bodyMap = (HashMap<String, String>) body;

        // Without an image the details go as JSON; with one they go as a multipart upload.
        if(menu_image == null){
            return AndroidNetworking.post(ApiEndPoints.products)
                    .addApplicationJsonBody(bodyMap)
                    .build();
        }else{
            // The image goes in the "menu_image" part, and body entries become multipart fields.
            return AndroidNetworking.upload(ApiEndPoints.products)
                    .addMultipartFile("menu_image", menu_image)
                    .addMultipartParameter(bodyMap)
                    .build();
        }

    }

}
