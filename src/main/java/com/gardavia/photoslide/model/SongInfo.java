/*
 * Plain holder with public fields for a song's id, title, path, duration and display name.
 */
package com.gardavia.photoslide.model;

/** A song: a device song from the media store, a bundled track or a trimmed clip. */
public class SongInfo {
    public long id;
    public String title;
    public String path;
    public long duration;
    public String displayName;
}
