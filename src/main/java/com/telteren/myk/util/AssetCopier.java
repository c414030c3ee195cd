/*
 * Copies a bundled asset to a real file at localPath the first time and returns that File; if the
 * file already exists, it is returned untouched with no check that its content matches the asset.
 */
package com.telteren.myk.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public final class AssetCopier {
    public static File copyAssetToFile(Context context, String localPath, String assetPath) throws IOException {
        File file = new File(localPath);
        if (!file.exists()) {
            InputStream is = context.getAssets().open(assetPath);
            FileUtils.copyInputStreamToFile(is, file);
        }
        return file;
    }
}
