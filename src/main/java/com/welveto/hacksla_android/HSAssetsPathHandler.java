package com.welveto.hacksla_android;

import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves /htmlSource/ from the copy of the page that HSAssetsManager stores.
 */
public class HSAssetsPathHandler implements WebViewAssetLoader.PathHandler {

    @Override
    public WebResourceResponse handle(String path) {
        // The path is relative to /htmlSource/, e.g. "js/game.js" reads
        // files/htmlSource/js/game.js.
        File file = new File(HSAssetsManager.getHtmlSourcePath(), path);
        try {
            // The MIME type is guessed from the name, e.g. "index.html" gives text/html.
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null,
                    new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // Returning null lets the loader answer that the file is missing.
            return null;
        }
    }
}
