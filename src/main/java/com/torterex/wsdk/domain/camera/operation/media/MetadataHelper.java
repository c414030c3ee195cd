/*
 * Checks a camera file's extension, then sends one HTTP request through the command sender and
 * turns the outcome into a CameraCommandResult. A disallowed extension or an IOException gives a
 * failed result carrying a message. Otherwise success follows the HTTP status code, and the body
 * produced by the response handler is returned. checkFileExtension and getFileExtension do the
 * case-insensitive extension match.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.text.TextUtils;

import com.torterex.common.GPHttpUtil;
import com.torterex.common.GPTextUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

class MetadataHelper
{
    private static final String TAG = "MetadataHelper";

    public <T> CameraCommandResult<T> execute(GpControlHttpCommandSender commandSender, String filePathOnCamera,
                                              String uriPath, String[] fileExtensions,
                                              IHttpResponseHandler<T> responseHandler)
    {
        if (!checkFileExtension(filePathOnCamera, fileExtensions))
        {
            // Rejected paths never reach the network; the message lists the allowed extensions.
            return new CameraCommandResult<>("Cannot process this file. Expected one of the following file extensions: " + Arrays.toString(fileExtensions));
        }

        HttpResponse<T> response;
        try
        {
            response = commandSender.send(uriPath, 5000, 5000, responseHandler);
        }
        catch (IOException e)
        {
            Log.e(TAG, "execute:error", e);
            return new CameraCommandResult<>(false, null, e.getMessage());
        }
        return new CameraCommandResult<>(GPHttpUtil.isSuccess(response.getResponseCode()), response.getBody());
    }

    /**
     * Both sides are lowercased with Locale.US, so "MP4" in the allowed list matches a path whose
     * extension part is "mp4". A path without an extension never matches, and an empty allowed
     * list returns false.
     */
    boolean checkFileExtension(String filePathOnCamera, String... fileExtensions)
    {
        String fileExtension = getFileExtension(filePathOnCamera);
        if (fileExtension == null)
        {
            return false;
        }

        for (String extension : fileExtensions)
        {
            if (TextUtils.equals(fileExtension, extension.toLowerCase(Locale.US)))
            {
                return true;
            }
        }
        return false;
    }

    private String getFileExtension(String filePathOnCamera)
    {
        // Fewer than two parts means no extension was found, which is signalled by null.
        final String[] pathParts = GPTextUtil.splitFilePathExtension(filePathOnCamera);
        if(pathParts.length < 2)
        {
            return null;
        }

        String fileExtension = pathParts[pathParts.length - 1];
        fileExtension = fileExtension.toLowerCase(Locale.US);
        return fileExtension;
    }
}
