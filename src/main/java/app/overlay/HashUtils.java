/*
 * Computes a CRC32 checksum of a string and returns it as a decimal string, or an empty string if
 * hashing fails.
 */
package app.overlay;

import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public abstract class HashUtils {

    public static String crc32(String value){

        String result = "";
        try{
            // Uses the platform default charset, so non-ASCII text can hash differently where that
            // charset differs.
            byte bytes[] = value.getBytes(Charset.defaultCharset());
            Checksum checksum = new CRC32();
            checksum.update(bytes, 0, bytes.length);
            long checksumValue = checksum.getValue();

            result = ((Long)checksumValue).toString();

        } catch (Exception ex){
            Logger.i("Failed to Encrypt CRC32" + ex.getLocalizedMessage());
        }

        return result;
    }
}
