package com.lorvivel.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.lorvivel.standalonesdk.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Font resource manager used to hold font files as {@link Typeface}s in memory.
 */
public class FontManager {

    /** Singleton instance */
    public static FontManager instance;

    /**
     * Keyed by raw resource id. Each entry's typeface stays null until FontLoadTask fills it.
     */
    public HashMap<Integer, FontEntry> fonts = new HashMap<>();

    public FontManager(Context context) {
        // The context given on first construction is kept by every entry and used for file
        // copying.
        fonts.put(R.raw.lorvivel_sdk_aileron_light, new FontEntry(context, "lorvivel_sdk_aileron_light.otf", null));
        fonts.put(R.raw.lorvivel_sdk_aileron_thin, new FontEntry(context, "lorvivel_sdk_aileron_thin.otf", null));
        fonts.put(R.raw.lorvivel_sdk_roboto_light, new FontEntry(context, "lorvivel_sdk_roboto_light.ttf", null));
        fonts.put(R.raw.lorvivel_sdk_roboto_medium, new FontEntry(context, "lorvivel_sdk_roboto_medium.ttf", null));
        fonts.put(R.raw.lorvivel_sdk_roboto_regular, new FontEntry(context, "lorvivel_sdk_roboto_regular.ttf", null));

        // Load the fonts from disk in the background
        new FontLoadTask().execute();
    }

    /** Gets the instance of this class. */
    public static FontManager getInstance(Context context) {
        // Later calls ignore their context and return the first instance.
        if (instance == null) {
            instance = new FontManager(context);
        }
        return instance;
    }

    /**
     * Gets the regular Roboto {@link Typeface} from cache.
     * @return The cached Typeface instance.
     */
    public Typeface getRegularTypeface() {
        // Returns null until the background load finishes, or for good if the font file could not
        // be loaded.
        FontEntry fontEntry = fonts.get(R.raw.lorvivel_sdk_roboto_regular);
        return fontEntry.typeface;
    }

    /**
     * Returns the font file in the app's files directory, copying it from a raw resource if missing.
     * @param context A context (preferably an application context).
     * @return The copied file, or null upon failure
     */
    public final File getFontFile(Context context, String fileName, int fontResId) {
        // An existing file is reused without checking its contents. The raw resource is copied
        // only when the file is absent.
        String fontFilePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File fontFile = new File(fontFilePath);

        if (fontFile.exists()) {
            return fontFile;
        }

        // Returns null if the copy fails, so the caller leaves that typeface null.
        boolean success = DataCollectionUtils.copyRawResourceToFile(context, fontFile, fontResId);
        if (success) {
            return fontFile;
        }
        return null;
    }

    public class FontEntry {
        public Context context;
        public String fileName;
        public Typeface typeface;

        public FontEntry(Context context, String fileName, Typeface typeface) {
            this.context = context;
            this.fileName = fileName;
            this.typeface = typeface;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof FontEntry)) {
                return false;
            }
            FontEntry otherEntry = (FontEntry) other;
            return fonts.equals(otherEntry.fileName);
        }
    }

    public class FontLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            // Names the worker thread after the task.
            Thread.currentThread().setName(FontLoadTask.class.getSimpleName());

            // Load the font files and create typefaces
            for (Map.Entry<Integer, FontEntry> entry : fonts.entrySet()) {
                // Read font file
                int resourceId = entry.getKey();
                FontEntry fontEntry = entry.getValue();
                File fontFile = getFontFile(fontEntry.context, fontEntry.fileName, resourceId);

                if (fontFile != null) {
                    // Font file created successfully
                    try {
                        // A file that cannot be parsed is logged and skipped, and its typeface
                        // stays null.
                        Typeface typeface = Typeface.createFromFile(fontFile);
                        fontEntry.typeface = typeface;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }
}
