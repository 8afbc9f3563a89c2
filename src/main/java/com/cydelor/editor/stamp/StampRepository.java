package com.cydelor.editor.stamp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampRepository {

    /**
     * Built once and shared. Later calls return the same list whatever context is passed.
     */
    private static List<StampPack> packs = null;

    /**
     * Built-in asset packs come first in fixed order. Downloaded "stamp_" folders from app storage
     * follow, in listFiles order.
     */
    public static List<StampPack> getStampPacks(Context context) {
        String assetDir = "stamps/";
        String rootDir = context.getFilesDir().getAbsolutePath()
                + "/.CandySelfie/";

        if (packs != null)
            return packs;
        packs = new ArrayList<StampPack>();
        StampPack stampPack1 = new StampPack(context, assetDir + "1emoji");
        packs.add(stampPack1);
        StampPack stampPack2 = new StampPack(context, assetDir + "2");
        packs.add(stampPack2);
        StampPack stampPack3 = new StampPack(context, assetDir + "3");
        packs.add(stampPack3);
        StampPack stampPack4 = new StampPack(context, assetDir + "4");
        packs.add(stampPack4);

        StampPack stampPack5 = new StampPack(context, assetDir + "5");
        packs.add(stampPack5);
        StampPack stampPack6 = new StampPack(context, assetDir + "6");
        packs.add(stampPack6);
        StampPack stampPack7 = new StampPack(context, assetDir + "7");
        packs.add(stampPack7);

        File rootFile = new File(rootDir);
        if (!rootFile.exists())
            return packs;
        File[] files = rootFile.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.startsWith("stamp_"))
                continue;

            try {
                StampPack stampPack = new StampPack(context,
                        file.getAbsolutePath());
                // Calling getItems here parses each downloaded pack's config. Packs with five or
                // fewer items are skipped, as are packs that throw.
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
