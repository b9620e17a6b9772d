/*
 * Writes every byte of the given input stream into the file at path in 4 KB chunks, creating or
 * overwriting that file. The output file is closed even when a read or write fails, but the input
 * stream is left open for the caller to close.
 */
package zenvenex.songcutter.d;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies an asset stream to the file at the given path.
 */
public class AssetExtractor
{
    private InputStream inputStream;
    private String path;

    public AssetExtractor(InputStream inputStream, String path)
    {
        this.inputStream = inputStream;
        this.path = path;
    }

    public void extract() throws IOException
    {
        FileOutputStream outputStream = new FileOutputStream(path);
        try
        {
            byte buffer[] = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int count; (count = inputStream.read(buffer)) > 0; )
            {
                outputStream.write(buffer, 0, count);
            }
        }
        finally
        {
            outputStream.close();
        }
    }
}
