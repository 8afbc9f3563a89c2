/*
 * Builds the list of stamp packs once per process: seven bundled asset packs followed by
 * downloaded packs from the app's files directory.
 */
package com.cydelor.editor.stamp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampRepository {

    /**
     * Static cache; after the first call, every context gets the same list.
     */
    private static List<StampPack> packs = null;

    public static List<StampPack> getStampPacks(Context context) {
        String assetDir = "stamps/";
        String rootDir = context.getFilesDir().getAbsolutePath()
                + "/.CandySelfie/";

        if (packs != null)
            return packs;
        packs = new ArrayList<StampPack>();
        packs.add(new StampPack(context, assetDir + "1emoji"));
        packs.add(new StampPack(context, assetDir + "2"));
        packs.add(new StampPack(context, assetDir + "3"));
        packs.add(new StampPack(context, assetDir + "4"));

        packs.add(new StampPack(context, assetDir + "5"));
        packs.add(new StampPack(context, assetDir + "6"));
        packs.add(new StampPack(context, assetDir + "7"));

        File rootFile = new File(rootDir);
        if (!rootFile.exists())
            return packs;
        File[] files = rootFile.listFiles();
        // Only entries whose names start with stamp_ are considered, in the order listFiles
        // returns them.
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.startsWith("stamp_"))
                continue;

            try {
                StampPack stampPack = new StampPack(context,
                        file.getAbsolutePath());
                // A pack needs more than five items: one with five is skipped and one with six is
                // kept; a pack that throws while loading is skipped too.
                if (stampPack.getItems().size() <= 5)
                    continue;
                packs.add(stampPack);
            } catch (Exception e) {
                continue;
            }

        }
        return packs;
    }
}
