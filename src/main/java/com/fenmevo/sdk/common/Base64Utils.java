/*
 * Converts between text, raw bytes and Base64 through android.util.Base64, turning text into bytes
 * as UTF-8 or GBK depending on the method. The decode methods take a Base64 string and return
 * bytes or text. The encode methods take bytes or text and return Base64 on one line. Every method
 * catches any exception thrown inside its try block and returns null instead, so callers must
 * treat null as failure.
 */
package com.fenmevo.sdk.common;

import android.util.Base64;

public class Base64Utils {


    public static byte[] getFromBASE64Byte(String base64)
    {
        byte []decoded =null;
        if(base64 == null) {
            return null;
        }
        try
        {
             // Invalid Base64 makes the decoder throw IllegalArgumentException, which the catch
             // turns into null. The string's own bytes are enough as input because Base64
             // characters are ASCII.
             decoded = Base64.decode(base64.getBytes(), Base64.DEFAULT);

            return decoded;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte [] getFromBASE64Byte1(String base64)
    {
        byte []decoded =null;
        if(base64 == null) {
            return null;
        }
        try
        {
            decoded = Base64.decode(base64.getBytes(), Base64.NO_WRAP);

            return decoded;
        }
        catch (Exception e)
        {
            return null;
        }
    }


    public static String getFromBASE64StringEncode(byte [] bytes)
    {

        byte []encoded =null;


        if(bytes.length < 0) {
            return null;
        }
        try
        {
            // NO_WRAP keeps the output on a single line with no trailing newline, and an empty
            // array gives an empty string.
            encoded = Base64.encode(bytes, Base64.NO_WRAP);

            String result = new String(encoded);


            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }


    public static String getFromBASE64StringUtf(String base64)
    {
        byte []decoded =null;
        if(base64 == null) {
            return null;
        }
        try
        {
            decoded = Base64.decode(base64.getBytes(), Base64.NO_WRAP);

            // The decoded bytes are read as UTF-8, so Base64 made from GBK text comes back garbled
            // here; the gbk variant below handles that case.
            String result = new String(decoded,"UTF-8");


            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }


    public static byte[] getFromBASE64ByteEncodeByte(String text)
    {
        byte []encoded =null;
        if(text == null) {
            return null;
        }
        try
        {
            // Example: "hi" becomes the UTF-8 bytes 0x68 0x69, which encode to the four ASCII
            // bytes of "aGk=".
            encoded = Base64.encode(text.getBytes("UTF-8"), Base64.NO_WRAP);

            return encoded;
        }
        catch (Exception e)
        {
            return null;
        }
    }


    public static String getFromBASE64EncodeStr(String text)
    {
        byte []encoded =null;
        if(text == null) {
            return null;
        }
        try
        {
            encoded = Base64.encode(text.getBytes("UTF-8"), Base64.NO_WRAP);
            String result = new String(encoded);
            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getFromBASE64gbkString(String base64)
    {
        byte []decoded =null;
        if(base64 == null) {
            return null;
        }
        try
        {
            decoded = Base64.decode(base64.getBytes(),  Base64.DEFAULT);

            // Pairs with getFromBASE64ByteGBKEncode: only Base64 made from GBK bytes turns back
            // into the original text here.
            String result = new String(decoded,"gbk");


            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Encodes the GBK bytes of the text on one line; null on null input.
     */
    public static String getFromBASE64ByteGBKEncode(String text)
    {
        if(text == null) {
            return null;
        }
        try
        {
            return new String(Base64.encode(text.getBytes("gbk"), Base64.NO_WRAP));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
