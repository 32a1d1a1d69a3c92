package com.elsarix.extension.camera.utils;

/**
 * Reads the orientation tag from the EXIF block of JPEG bytes.
 */
public class Exif
{

    /**
     * The orientation in degrees (0, 90, 180 or 270); 0 when the bytes are empty or carry no
     * orientation tag.
     */
    public static int getOrientation( byte[] jpeg )
    {
        // Anything not starting with the JPEG start marker FF D8 counts as unturned.
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8)
        {
            return 0;
        }
        // Walk the JPEG segments (marker, 2-byte big-endian length) up to the APP1 "Exif" block.
        int offset = 2;
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xff) == 0xff)
        {
            int marker = jpeg[offset + 1] & 0xff;
            // The length counts its own two bytes but not the marker, hence the step of 2 + length
            // to the next segment.
            int length = read( jpeg, offset + 2, 2, false );
            // An APP1 segment whose payload begins with "Exif" and two zero bytes; the TIFF header
            // follows at offset + 10.
            if (marker == 0xe1 && length >= 8 && offset + 2 + length <= jpeg.length
                    && read( jpeg, offset + 4, 4, false ) == 0x45786966 && read( jpeg, offset + 8, 2, false ) == 0)
            {
                return getOrientation( jpeg, offset + 10, offset + 2 + length );
            }
            // Start of scan: image data follows, with no more segments to read.
            if (marker == 0xda) break;
            offset += 2 + length;
        }
        return 0;
    }


    // The TIFF block: byte order, the offset of IFD0, then its 12-byte entries.
    private static int getOrientation( byte[] jpeg, int tiff, int end )
    {
        if (tiff + 8 > end) return 0;
        // "II" marks little-endian TIFF; anything else is read as big-endian.
        boolean littleEndian = read( jpeg, tiff, 2, false ) == 0x4949;
        int ifd = tiff + read( jpeg, tiff + 4, 4, littleEndian );
        if (ifd + 2 > end) return 0;
        int count = read( jpeg, ifd, 2, littleEndian );
        // Stops after count entries or at the segment's end, whichever comes first.
        for (int entry = ifd + 2; count-- > 0 && entry + 12 <= end; entry += 12)
        {
            if (read( jpeg, entry, 2, littleEndian ) == 0x0112)
            {
                // The orientation tag's value sits at +8 in its entry; 3, 6 and 8 are the turned
                // cases, every other value gives 0.
                switch (read( jpeg, entry + 8, 2, littleEndian ))
                {
                    case 3: return 180;
                    case 6: return 90;
                    case 8: return 270;
                }
                return 0;
            }
        }
        return 0;
    }


    private static int read( byte[] bytes, int offset, int length, boolean littleEndian )
    {
        int value = 0;
        for (int i = 0; i < length; i++)
        {
            // Little-endian takes the bytes from the last one back, so both orders build the value
            // most significant first: 2A 00 read little-endian gives 0x002A.
            int b = bytes[littleEndian ? offset + length - 1 - i : offset + i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

}
