/*
 * Holds the absolute path of one listed media file as a plain public field.
 */
package zenvenex.songcutter.c;

public class MediaItem
{
    public String path;

    public MediaItem()
    {
        //Default Constructor
    }
}
