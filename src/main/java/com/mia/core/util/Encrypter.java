/*
 * Declares encrypt and decrypt over whole byte arrays for subclasses to supply, plus readContent,
 * which drains a stream into one array.
 */
package com.mia.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public abstract class Encrypter {

    /**
     * Reads all data from InputStream
     * 
     * @param input
     * @return
     * @throws IOException
     */
    public static byte[] readContent(InputStream input) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(50000);
        byte[] rawData = new byte[10000];
        int noOfBytesRead = -1;
        // Copies chunks of up to 10000 bytes until read reports no bytes; the stream is not closed
        // here.
        while ((noOfBytesRead = input.read(rawData)) > 0)
            outputStream.write(rawData, 0, noOfBytesRead);
        return outputStream.toByteArray();
    }

    public abstract byte[] decrypt(byte[] raw) throws GeneralSecurityException;

    public abstract byte[] encrypt(byte[] raw) throws GeneralSecurityException;
}
