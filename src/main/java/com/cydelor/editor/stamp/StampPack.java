/*
 * A stamp pack whose directory holds config.json with a name and a list of sub-stamp directories,
 * each turned into a StampItem under the pack path. The config is parsed lazily, under the
 * instance lock, the first time the name or items are requested. It is parsed again on any later
 * request while the item list is still empty. The thumbnail comes from the inherited loader, with
 * a direct file-system read as fallback.
 */
package com.cydelor.editor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melnetor.util.DebugUtil;
import com.melnetor.util.IOUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampPack extends DefaultStamp {

    protected ArrayList<StampItem> items = null;
    private String name = null;
    private List<String> entryNames = new ArrayList<String>();

    public StampPack(Context context, String path) {
        super(context, path);
    }

    protected synchronized void ensureLoaded() {
        // An empty list counts as not loaded, so a pack whose config failed to parse or listed
        // nothing is re-read on each call.
        if (this.items == null || this.items.size() <= 0) {
            DebugUtil.startTrace("loadConfig");
            String source = readTextFile("config.json");
            // Created before parsing, so an error part-way leaves the items read so far, or an
            // empty list if none were read.
            this.items = new ArrayList<StampItem>();
            try {
                JSONObject json = new JSONObject(source);
                this.name = readName(json.getString("name"));
                JSONArray list = json.getJSONArray("list");
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    String subStampName = list.getString(i);
                    // Each list entry names a sub-directory; for example, entry a under stamps/2
                    // becomes stamps/2/a.
                    StampItem stamp = new StampItem(this.context, this.path + "/" + subStampName);
                    this.items.add(stamp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugUtil.stopTrace("loadConfig");
        }
    }

    private String readName(String name) {
        return name;
    }

    public String getName() {
        ensureLoaded();
        return this.name;
    }

    public ArrayList<StampItem> getItems() {
        ensureLoaded();
        return this.items;
    }

    @Override
    public Bitmap getThumbnail() {
        Bitmap bitmap = null;
        try {
            bitmap = super.getThumbnail();
        } catch (Exception exc) {
        }
        // Runs when the inherited loader returns null or throws; this fallback reads thumb.png
        // from the file system only, with the same density scaling.
        if (bitmap == null)
            bitmap = loadThumbnailFromFile();
        return bitmap;
    }

    private Bitmap loadThumbnailFromFile() {
        FileInputStream in = null;
        Bitmap bitmap = null;
        String path = this.path;
        path += "/thumb.png";
        try {
            in = new FileInputStream(path);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = this.context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
        } finally {
            IOUtil.closeQuietly(in);
        }
        return bitmap;
    }

    // Absolute paths are read from the file system, anything else from the assets.
    private String readTextFile(String fileName) {
        String text = null;
        String path = this.path;
        path += "/" + fileName;
        FileInputStream fis = null;
        InputStream in = null;
        InputStreamReader streamReader = null;
        try {
            if (path.startsWith("/"))
                try {
                    fis = new FileInputStream(path);
                    in = fis;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            if (in == null) {
                try {
                    fis = null;
                    in = this.context.getAssets().open(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // If neither source opened, in is null and constructing the reader throws; the catch
            // then turns this into a null result.
            streamReader = new InputStreamReader(in);
            StringBuilder content = new StringBuilder();
            char[] buff = new char[512];
            int len = 0;
            do {
                len = streamReader.read(buff);
            } while (len > 0 && content.append(buff, 0, len) != null);
            text = content.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(streamReader);
            IOUtil.closeQuietly(in);
        }
        return text;
    }

}
