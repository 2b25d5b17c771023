/*
 * Stand-in for the proprietary Vocalizer SDK (com.ixnotec.android.vocalizer), which can't be had:
 * only the members the app calls, doing the same job in a simple way of its own.
 */
package com.ixnotec.android.vocalizer;

import android.content.res.AssetFileDescriptor;

/**
 * Where the engine gets its voices from: the voice headers, and each voice's data file by name.
 */
public interface VocalizerExternalDataProvider
{
    /** All voice headers, concatenated. */
    String getHeaders();

    /** The data file a header names, or null when it is missing. */
    AssetFileDescriptor openDataFile(String name);
}
