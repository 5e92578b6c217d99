/*
 * Reads text pages and images from packed resource files under /dat. Index files (.ind) map each
 * entry to a numbered data file and a byte offset, and name files (.inm) list names in index
 * order, so a name's position gives its id. Images are stored as a palette plus run-length pixels
 * and are decoded into RGB images with alpha. Pictures are built by drawing several decoded images
 * onto a filled background. preloadImages copies every image's bytes into memory, after which
 * decodeImage reads from those bytes and the file index is dropped; the shared static index arrays
 * are otherwise loaded on first use.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DataLoader
{
    /**
     * Per image: data file number, byte offset in imgs_<n>.dat, and byte length. preloadImages
     * sets it to null once the bytes are in memory.
     */
    private static int[][] img_date_adr = null;
    /**
     * Per picture: data file number and byte offset in pics_<n>.dat.
     */
    private static int[][] img_adr = null;
    /**
     * True only after preloadImages has run; it makes decodeImage decode from img_memory instead
     * of the data files.
     */
    private static boolean imgs_mem = false;
    /**
     * Raw encoded bytes of each image, indexed by image id.
     */
    private static byte[][] img_memory = null;
    /**
     * Image names cached on the first getImage call; a name's array position is its image id.
     */
    private static String[] img_name = null;
    /**
     * Class whose getResourceAsStream opens every resource; it is resolved through loadClass on
     * first use and then reused.
     */
    private static Class resourceClass;

    /**
     * Scans page.ind for the name, then reads the text from the matching page file. Each index
     * record is 1 byte of file number, 2 bytes of big-endian offset, 1 byte of name length, then
     * the name chars. If no name matches, num and adr keep the values from the last record read,
     * so that record's page is returned.
     */
    public static String getPageText(String page_name)
    {
        int num = 0;
        int adr = 0;
        StringBuffer buffer = new StringBuffer();

        DataInputStream dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/page.ind"));
        try
        {
            // Record count as two big-endian bytes, for example 0x01 0x2C gives 300.
            int count = (dat.read() << 8) + dat.read();
            for (int k = 0; k < count; k++)
            {
                num = dat.read();
                adr = (dat.read() << 8) + dat.read();
                int lengthPage = dat.read();
                buffer.setLength(0);
                for (int length = 0; length < lengthPage; length++)
                {
                    buffer.append((char) dat.read());
                }
                // Interned strings are compared by reference, which here matches comparing their
                // contents.
                if (page_name.intern() == buffer.toString().intern()) break;
            }
            dat.close();
        }
        catch (Exception ex)
        {
            System.err.println("Error load (DAT.getSrcPage) ind");
        }

        // The same buffer is cleared and reused to collect the page text.
        buffer.setLength(0);

        // The page file holds a 2-byte length at the offset, then that many one-byte chars. Each
        // byte becomes one char directly, so only single-byte character codes come out unchanged.
        dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/page_" + Integer.toString(num) + ".dat"));
        try
        {
            dat.skipBytes(adr);
            int lengthPage = (dat.read() << 8) + dat.read();
            for (int length = 0; length < lengthPage; length++)
            {
                buffer.append((char) dat.read());
            }
            dat.close();
        }
        catch (Exception ex)
        {
            System.err.println("Error load (DAT.getSrcPage) dat");
        }
        // On a read error this returns whatever text was read before the failure, possibly empty.
        return buffer.toString();
    }

    //load image index
    private static void loadImageIndex()
    {
        DataInputStream dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/imgs.ind"));
        try
        {
            // Each record is 5 bytes: file number, 2-byte offset, and 2-byte length.
            int count = (dat.read() << 8) + dat.read();
            img_date_adr = new int[count][3];
            for (int i = 0; i < count; i++)
            {
                img_date_adr[i][0] = dat.read();
                img_date_adr[i][1] = (dat.read() << 8) + dat.read();
                img_date_adr[i][2] = (dat.read() << 8) + dat.read();
            }
            dat.close();
        }
        catch (Exception er)
        {
            System.err.println("Error load (imgs.ind)");
        }
        // Loading the index switches back to file decoding and discards any preloaded bytes.
        imgs_mem = false;
        img_memory = null;
    }

    /**
     * Looks an image up by name and decodes it. The name list is read once. It is sized by the
     * index count, or by img_memory after preloading, because preloadImages sets img_date_adr to
     * null. An unknown name gives img_name.length as the id.
     */
    public static Image getImage(String img_name_param)
    {
        int idImage = 0;
        StringBuffer buffer = new StringBuffer();

        if (img_name == null) {
            if (!imgs_mem) {
                loadImageIndex();
                img_name = new String[img_date_adr.length];
            } else
                img_name = new String[img_memory.length];
            //select name image;
            DataInputStream dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/imgs.inm"));
            try {
                int lengthName;
                // Names are length-prefixed: one length byte, then that many one-byte chars.
                for (int i = 0; i < img_name.length; i++) {
                    lengthName = dat.read();
                    buffer.setLength(0);
                    for (int j = 0; j < lengthName; j++)
                        buffer.append((char) dat.read());

                    img_name[i] = buffer.toString();
                }
                dat.close();
            }
            catch (Exception ex)
            {
                System.err.println("Error load (DAT.getImgName)");
            }
        }

        // Linear search; the first matching name wins.
        while (idImage < img_name.length)
        {
            if (img_name[idImage].intern() == img_name_param.intern()) break;
            idImage++;
        }
        return decodeImage(idImage);
    }

    /**
     * In memory mode the bytes use the same layout as the data files, which decodeDatImage reads.
     */
    private static Image decodeImage(int id)
    {
        //decode from memory to image
        if (imgs_mem)
        {
            int ch, idInMasCh, length, posData, width, height, posColor;
            StringBuffer chars = new StringBuffer();

            for (idInMasCh = 0; idInMasCh < img_memory[id].length; idInMasCh++)
            {
                ch = img_memory[id][idInMasCh];
                // Java bytes are signed, so adding 256 maps them to 0..255 before they are used as
                // sizes, color parts and palette indexes.
                if (ch < 0) ch += 256;
                chars.append((char) ch);
            }
            char[] buffer = chars.toString().toCharArray();
            chars.setLength(0);

            idInMasCh = 0;
            // Width and height are each two big-endian bytes.
            width  = buffer[idInMasCh++]<<8 |   buffer[idInMasCh++];
            height = buffer[idInMasCh++]<<8 |   buffer[idInMasCh++];
            int img_rgb[] = new int[width*height];
            // One byte of palette size, then three bytes (R, G, B) per color.
            int countColor= buffer[idInMasCh++];
            int img_colors[] = new int[countColor];

            // palette entry 0 is transparent, the others are opaque
            img_colors[0] = (buffer[idInMasCh++] << 16) +
                (buffer[idInMasCh++] << 8) + buffer[idInMasCh++];

            for (posColor = 1; posColor < img_colors.length; posColor++)
            {
                img_colors[posColor] = 0xff000000 + (buffer[idInMasCh++] << 16) +
                    (buffer[idInMasCh++] << 8) + buffer[idInMasCh++];
            }
            // Pixel data starts after 4 size bytes, 1 count byte and 3 bytes per color. For
            // example, a 4-color palette puts it at 5 + 12 = 17.
            posData = 0;idInMasCh = 5 + (img_colors.length * 3);
            // The rest is pairs of run length and palette index; each pair writes length pixels of
            // that color.
            while (idInMasCh < buffer.length)
            {
                length = buffer[idInMasCh++];
                for (int ik = 0; ik < length; ik++)
                {
                    img_rgb[posData++] = img_colors[buffer[idInMasCh]];
                }
                idInMasCh++;
            }
            // The dimensions are read again from the first four bytes, giving the same width and
            // height as above. With alpha processing on, palette entry 0 becomes transparent.
            return Image.createRGBImage(img_rgb, buffer[0]<<8 | buffer[1],
                buffer[2]<<8 | buffer[3], true);
        }
        return decodeDatImage(id);
    }

    /**
     * Seeks to the image's offset in imgs_<n>.dat and decodes the same layout as the in-memory
     * path.
     */
    private static Image decodeDatImage(int id)
    {
        //decode image
        int posData, length, posColor;
        int img_rgb[] = null;
        DataInputStream dat = null;
        int width = 0;
        int height = 0;

        dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/imgs_" + Integer.toString(img_date_adr[id][0]) + ".dat"));

        try
        {
            dat.skipBytes(img_date_adr[id][1]);
            // 256 * high + low is the same big-endian value as a shift.
            width  = 256 * dat.read() + dat.read();
            height = 256 * dat.read() + dat.read();
            int countColor = dat.read();
            int img_colors[] = new int[countColor];

            // palette entry 0 is transparent, the others are opaque
            img_colors[0] = 65536 * dat.read() +
                256 * dat.read() + dat.read();

            for (posColor = 1; posColor < img_colors.length; posColor++)
            {
                img_colors[posColor] = 0xff000000 + 65536 * dat.read() +
                    256 * dat.read() + dat.read();
            }
            img_rgb = new int[width * height];
            posData = 0;

            // Reads run/color pairs until width * height pixels are filled. readUnsignedByte
            // throws at end of stream, and that lands in the catch below.
            do
            {
                length = dat.readUnsignedByte();
                int color = dat.readUnsignedByte();

                for (int ik = 0; ik < length; ik++)
                {
                    img_rgb[posData++] = img_colors[color];
                }
            }
            while (posData < width * height);
            dat.close();
        }
        catch (Exception ex)
        {
            System.err.println("Error load (DAT.getImgIdFile)" +
                Integer.toString(id));
        }
        // The image is built from whatever pixels were decoded before any failure.
        return Image.createRGBImage(img_rgb, width, height, true);
    }

    /**
     * Loads every image's bytes into memory. Entries sharing a file number must be consecutive in
     * the index and stored back to back in that file. Only the first offset is skipped to; the
     * rest are read in sequence. After a failed read the file is opened again at the next entry,
     * and the failed entry stays incomplete.
     */
    public static void preloadImages()
    {
        // The index is needed for each entry's file number, offset and length.
        if (img_date_adr == null) loadImageIndex();
        img_memory = new byte[img_date_adr.length][];

        DataInputStream dat = null;

        int idpos = 0;

        while (idpos < img_date_adr.length)
        {
            // Each outer pass opens the data file for a run of consecutive entries that share a
            // file number.
            int idImgFile = img_date_adr[idpos][0];
            dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/imgs_" + Integer.toString(idImgFile) + ".dat"));
            try
            {
                dat.skipBytes(img_date_adr[idpos][1]);
                // The break at the end of the index keeps the loop condition from reading past the
                // last entry.
                while (idImgFile == img_date_adr[idpos][0])
                {
                    img_memory[idpos] = new byte[img_date_adr[idpos][2]];
                    dat.readFully(img_memory[idpos], 0, img_date_adr[idpos][2]);
                    idpos++;
                    if (idpos >= img_date_adr.length) break;
                }
                dat.close();
            }
            catch (Exception ex)
            {
                System.err.println("Error load (DAT.loadImgMem)");
                // Skips the entry that failed, so the next pass reopens the file at the following
                // entry.
                idpos++;
            }
        }
        // From here decodeImage uses img_memory, and getImage sizes its name list from img_memory.
        imgs_mem = true;
        img_date_adr = null;
    }

    //load pics index
    private static void loadPicIndex()
    {
        DataInputStream dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/pics.ind"));
        try
        {
            // Each record is 3 bytes: file number, then a 2-byte offset.
            int count = (dat.read() << 8) + dat.read();
            img_adr = new int[count][2];
            for (int i = 0; i < count; i++)
            {
                img_adr[i][0] = dat.read();
                img_adr[i][1] = (dat.read() << 8) + dat.read();
            }
            dat.close();
        }
        catch (Exception er)
        {
            System.err.println("Error load (pics.ind)");
        }
    }

    /**
     * pics.inm is scanned anew on every call, and an unknown name yields an id one past the last
     * entry.
     */
    public static Image getPic(String pic_name)
    {
        int idPic = 0;
        StringBuffer buffer = new StringBuffer();
        if (img_adr == null) loadPicIndex();

        DataInputStream dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/pics.inm"));
        try
        {
            // Names are read in index order until one matches. idPic ends as the matching
            // position, or as img_adr.length when none matches.
            for (idPic = 0; idPic < img_adr.length; idPic++)
            {
                int lengthName = dat.read();
                buffer.setLength(0);
                for (int j = 0; j < lengthName; j++)
                    buffer.append((char) dat.read());

                if (pic_name.intern() == buffer.toString().intern()) break;
            }
            dat.close();
        }
        catch (Exception ex)
        {
            System.err.println("Error load (DAT.getPicName)");
        }
        buffer.setLength(0);
        return getPicById(idPic);
    }

    /**
     * A picture is width and height, a background RGB fill, then a count (1 byte) of placed
     * images. Each placement has a 2-byte image id, an x and a y position, and a transform byte.
     * The image index is loaded first because pictures are assembled from images.
     */
    public static Image getPicById(int id)
    {
        int width = 0;
        int height = 0;
        int posColor, length;
        int posData;
        Image img = null;
        DataInputStream dat;
        int temp1, temp2;
        int[] color = new int[3];

        // The image index is loaded only when images are not in memory, because loadImageIndex
        // would clear imgs_mem and img_memory.
        if (img_date_adr == null) {
            if (!imgs_mem) loadImageIndex();
        }

        if (img_adr == null)
        {
            loadPicIndex();
        }

        dat = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("DataLoader")) : resourceClass).getResourceAsStream("/dat/pics_" + Integer.toString(img_adr[id][0]) + ".dat"));
        try
        {
            dat.skipBytes(img_adr[id][1]);
            width  = 256 * dat.read() + dat.read();
            height = 256 * dat.read() + dat.read();

            // A mutable image is created so the background and placed images can be drawn onto it.
            img = Image.createImage(width,height);
            //create new image
            Graphics ig = img.getGraphics();

            // Background fill color as three bytes: R, G, B.
            color[0] = dat.read();
            color[1] = dat.read();
            color[2] = dat.read();
            ig.setColor(color[0],color[1],color[2]);
            ig.fillRect(0,0,width,height);

            posColor = dat.read();
            for (posData = 0; posData < posColor; posData++)
            {
                // Image id to place, as two big-endian bytes.
                int img_ind = (dat.read() << 8) + dat.read();
                // The x byte packs decimal digits. Hundreds is the anchor, tens chooses the sign
                // (0 means negative), and units are the high bits of an offset whose low 8 bits
                // come from the next byte. For example, 110 followed by 30 gives width/2 + 30, and
                // 200 followed by 16 gives width - 16.
                int xy = dat.read();
                color[0] = xy / 100;
                color[1] = (xy - (color[0] * 100))/10;
                color[2] = xy - ((color[0] * 100) + (color[1] * 10));
                color[2] = (color[2] << 8) + dat.read();
                if (color[1]==0) color[2] = -1 * color[2];
                switch (color[0])
                {
                    case 0://from left edge
                        temp1 = color[2];
                        break;
                    case 1://from center
                        temp1 = width/2 + color[2];
                        break;
                    case 2://from right edge
                        temp1 = width + color[2];
                        break;
                    default:
                        // Any other anchor digit uses the raw byte as the coordinate.
                        temp1 = xy;
                }

                // The y position uses the same encoding, anchored to the top, center or bottom.
                xy = dat.read();
                color[0] = xy / 100;
                color[1] = (xy - (color[0] * 100))/10;
                color[2] = xy - ((color[0] * 100) + (color[1] * 10));
                color[2] = (color[2] << 8) + dat.read();
                if (color[1]==0) color[2] = -1 * color[2];
                switch(color[0])
                {
                    case 0://from top edge
                        temp2 = color[2];
                        break;
                    case 1://from center
                        temp2 = height/2 + color[2];
                        break;
                    case 2://from bottom edge
                        temp2 = height + color[2];
                        break;
                    default:
                        temp2 = xy;
                }

                // Only the units digit of the transform byte is passed to drawRegion as the
                // transform.
                length = dat.read();
                color[0] = length / 100;
                color[1] = (length - (color[0] * 100))/10;
                length = length - ((color[0] * 100) + (color[1] * 10));

                // Each decodeImage call decodes the image again from its source, so this placement
                // decodes the same id three times.
                ig.drawRegion(decodeImage(img_ind),
                    0,0,
                    decodeImage(img_ind).getWidth(),
                    decodeImage(img_ind).getHeight(),
                    length,
                    temp1,
                    temp2,
                    Graphics.TOP | Graphics.LEFT);
            }
            dat.close();
        }
        catch (Exception ex)
        {
            System.err.println("Error load (DAT.getPicId)" + Integer.toString(id));
        }
        // Opaque white pixels (-1, which is 0xFFFFFFFF) become 0x00FFFFFF, which has zero alpha.
        // Once the RGB image is created with alpha, white areas of the picture are see-through.
        int[] img_rgb = new int[width * height];
        img.getRGB(img_rgb, 0, width, 0,0, width, height);
        for (int i=0; i<width*height; i++)
            if (img_rgb[i]==-1) img_rgb[i]=0xffffff;
        img = Image.createRGBImage(img_rgb,width,height,true);
        return img;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the inline resource
     * lookups need no extra handling.
     */
    private static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
