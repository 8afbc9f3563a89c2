/*
 * Keeps a linear undo history of bitmaps with an index to the current state, all guarded by the
 * instance lock. setBitmap drops any redo tail and appends a private copy. undo and redo move the
 * index and return a mutable copy of the new current state, and clear recycles every state.
 * Bitmaps are copied on the way in and on the way out, so callers never hold a bitmap that the
 * history holds.
 */
package com.thundersoft.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The image history that the editor and its tools share, one per process. Each state is a bitmap
 * that only the engine holds; getBitmap, undo and redo hand out copies, which their callers may
 * recycle.
 */
public class EditorEngine {
    private static EditorEngine instance = null;

    private final List<Bitmap> history = new ArrayList<>();
    /**
     * -1 when the history is empty; otherwise from 0 to history.size() - 1, with the states after
     * it reachable by redo.
     */
    private int currentIndex = -1;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized EditorEngine getInstance(Context context) {
        if (instance == null) {
            instance = new EditorEngine();
        }
        return instance;
    }

    /**
     * Adds a state after the current one; the states that redo would have reached are dropped.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        // For example, with states A B C and the index on A after two undos, B and C are recycled
        // and removed, and the new state becomes index 1.
        while (history.size() > currentIndex + 1) {
            history.remove(history.size() - 1).recycle();
        }
        // Stored as an immutable copy, so the caller may change or recycle its own bitmap
        // afterwards.
        history.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        currentIndex = history.size() - 1;
    }

    /**
     * original true gives the first state, false the current one; null while there is none.
     */
    public synchronized Bitmap getBitmap(boolean original) {
        return currentIndex < 0 ? null : copyOf(original ? 0 : currentIndex);
    }

    public synchronized void clear() {
        for (Bitmap bitmap : history) {
            bitmap.recycle();
        }
        history.clear();
        currentIndex = -1;
    }

    public synchronized boolean canUndo() {
        return currentIndex > 0;
    }

    /**
     * At the first state, the index stays put and the same state is returned again as a fresh
     * copy. With an empty history, this returns null.
     */
    public synchronized Bitmap undo() {
        if (canUndo()) {
            currentIndex--;
        }
        return getBitmap(false);
    }

    public synchronized boolean canRedo() {
        return currentIndex < history.size() - 1;
    }

    public synchronized Bitmap redo() {
        if (canRedo()) {
            currentIndex++;
        }
        return getBitmap(false);
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    private Bitmap copyOf(int index) {
        // A mutable copy, so tools can draw on it without touching the stored state.
        return history.get(index).copy(Bitmap.Config.ARGB_8888, true);
    }
}
