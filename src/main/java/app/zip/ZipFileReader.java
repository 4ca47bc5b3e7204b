package app.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * A simple reader for zip files. It reads the central directory of a zip
 * file, given the path of the zip on the file system.
 */
public class ZipFileReader
{
    /**
     * Keyed by entry name; if a name appears twice, the later central directory record replaces
     * the earlier one.
     */
    public HashMap<String, ZipEntry> entries = new HashMap<>();

    /**
     * Per-entry fields copied from the central directory record, plus the data offset taken from
     * the local header.
     */
    public static final class ZipEntry
    {
		 public long localHeaderOffset;

        /**
         * The offset into the file where the data is located, or -1 if the
         * local header could not be read.
         */
        public long dataOffset = -1;
        public  int compressionMethod;
        public  long modTime;
        public  long crc;
        public  long compressedSize;
        public  long size;

        public final String entryName;
        public final String zipPath;
        public final File file;

        public ZipEntry(String path, File file, String entryName)
        {
            this.entryName = entryName;
            this.zipPath = path;
            this.file = file;
        }
    }

    /**
     * Zip signatures as little-endian ints; the buffers below are read little-endian so they
     * compare directly.
     */
    private static final int ZIP_ENDSIG = 0x06054b50;
    private static final int ZIP_LOCSIG = 0x04034b50;

	/**
	 * Parses the central directory at once, so a malformed file fails at construction.
	 */
	public ZipFileReader(String zipFileName)
	throws IOException
	{
		new HashMap<>();
		ByteBuffer.allocate(4);
		loadEntries(zipFileName);
	}
	
    public void loadEntries(String fileName) throws IOException
    {
        File inFile = new File(fileName);
        int signature = 0;
        final RandomAccessFile raf;
        final long flen;
        final long directoryFp;
        // The end record is 22 fixed bytes plus a comment of up to 0xFFFF bytes, so it must start
        // within the last 65557 bytes. A 1000-byte file is read whole.
        int maxFileLen = 0xFFFF + 22/* END header size */;

        raf = new RandomAccessFile(inFile, "r");
        try
        {

        flen = raf.length();
        // Fewer than 22 bytes cannot hold an end record.
        if (flen < 22)
        {
            throw new IOException();
        }
        if (maxFileLen > flen)
        {
            maxFileLen = (int)flen;
        }

        /* Check to make sure that this is a valid zip archive. */
        raf.seek(0);
        int temp  = raf.readInt();
        // readInt is big-endian, so this byte swap gives the little-endian value. Bytes 50 4B 03
        // 04 read as 0x504B0304 and become 0x04034B50.
        signature = (temp << 24) | (temp >>> 24) | 
                    ((temp << 8) & 0x00FF0000) | ((temp >> 8) & 0x0000FF00);
        // A file that opens with the end record has no entries and is rejected; any other start
        // that is not a local header is rejected too.
        if (signature == ZIP_ENDSIG)
        {
            throw new IOException();
        }
        else if (signature != ZIP_LOCSIG)
        {
            throw new IOException();
        }

        ByteBuffer buffer = ByteBuffer.allocate(maxFileLen);
        byte[] data = buffer.array();
        raf.seek(flen - maxFileLen);
        raf.readFully(data);

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        /*
         * scan back, looking for the End Of Central Dir signature. We skip
         * over the fixed-size data at the end.
         */
        int scanOffset = data.length - 22;

        while (scanOffset >= 0)
        {
            // Checking one byte first avoids a 4-byte read at most offsets.
            if (data[scanOffset] == 0x50)
            {
                if (buffer.getInt(scanOffset) == ZIP_ENDSIG)
                {
                    break;
                }
            }
            --scanOffset;
        }

        /* Read the dir info. */
        final short numEntries;
        final long dirSize;
        numEntries = buffer.getShort(scanOffset + 8);
        // Sizes and offsets are unsigned 32-bit, so they are masked into a long.
        dirSize = buffer.getInt(scanOffset + 12) & 0xFFFFFFFFL;
        directoryFp = buffer.getInt(scanOffset + 16) & 0xFFFFFFFFL;

        // The central directory must lie wholly inside the file.
        if (directoryFp + dirSize > flen)
        {
            throw new IOException();
        }

        if (numEntries == 0)
        {
            throw new IOException();
        }
        final MappedByteBuffer dir = raf.getChannel().map( 
				FileChannel.MapMode.READ_ONLY, directoryFp, dirSize);
        dir.order(ByteOrder.LITTLE_ENDIAN);
        // Sized for the largest 16-bit name length, so it is reused for every entry.
        byte[] nameBytes = new byte[0xFFFF];
        int dp = 0;
        // 30 is the fixed size of a local file header.
        ByteBuffer RIB = ByteBuffer.allocate(30);
        RIB.order(ByteOrder.LITTLE_ENDIAN);
        // Build the list of entries.
        for (int i = 0; i < numEntries; ++i)
        {
            // Every central record must carry this signature, or the whole load fails.
            int sig = dir.getInt(dp);
            if (sig != 0x02014b50)
            {
                throw new IOException();
            }
            int nameLen = dir.getShort(dp + 28) & 0xFFFF;
            int extraLen = dir.getShort(dp + 30) & 0xFFFF;
            int commentLen = dir.getShort(dp + 32) & 0xFFFF;

            /* add the entry to the hash table */
            dir.position(dp + 46);
            dir.get(nameBytes, 0, nameLen);
            dir.position(0);
            // Decoded with the platform default charset.
            String zipEntryName = new String(nameBytes, 0, nameLen);

            ZipEntry entry = new ZipEntry(fileName, inFile, zipEntryName);
            entry.compressionMethod = dir.getShort(dp + 10) & 0xFFFF;
            entry.modTime = dir.getInt(dp + 12) & 0xFFFFFFFFL;
            // getLong reads 8 bytes, and little-endian order puts the field's 4 bytes in the low
            // half that the mask keeps.
            entry.crc = dir.getLong(dp + 16) & 0xFFFFFFFFL;
            entry.compressedSize = dir.getLong(dp + 20) & 0xFFFFFFFFL;
            entry.size = dir.getLong(dp + 24) & 0xFFFFFFFFL;
            entry.localHeaderOffset = dir.getInt(dp + 42) & 0xFFFFFFFFL;

            RIB.clear();
            long start = entry.localHeaderOffset;
            // read relevant portions from file; a bad local header is only reported
			try
			{
				raf.seek(start);
				raf.readFully(RIB.array());
	            int offset = RIB.getInt(0);
	            if (offset != ZIP_LOCSIG)
	            {
	                throw new IOException();
	            }
	            // The local extra length can differ from the central one, so the local header's
	            // values are used. Example: start 100, name 8, extra 4 gives 100+30+8+4 = 142.
	            int localExtraLen = RIB.getShort(28) & 0xFFFF;
	            entry.dataOffset = start + 30 + (RIB.getShort(26) & 0xFFFF)
	                    + localExtraLen;
			}
		    catch (FileNotFoundException e)
			{
	             //File not found
				e.printStackTrace();
			}
			catch (IOException e)
			{
				//IO procedure error
				e.printStackTrace();
			}
            // Stored even if the local header failed, in which case dataOffset stays -1.
            entries.put(zipEntryName, entry);

           // Skip the 46 fixed bytes plus the three variable-length fields to reach the next
           // record.
           dp += 46 + nameLen + extraLen + commentLen;
        }
        }
        finally
        {
            raf.close();
        }
    }
}
