/*
 * Computes the MD5 of a file and returns it as 32 lowercase hex digits, or null when the path is
 * null.
 */
package com.garnevo.marveltsumtsum;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * ファイルのMD5ダイジェストを算出するユーティリティ。<br />
 * <br />
 */
public class MD5Util {

    /**
     * 指定したファイルのMD5ダイジェストを16進文字列で返します。<br />
     * ファイルパスが null の場合は null を返します。<br />
     * ファイルが存在しない場合は例外をスローします。<br />
     * 
     * @param filePath
     *            ファイルパス
     * @return 指定したファイルのMD5ダイジェスト(16進文字列)<br />
     * @exception Exception
     *                ファイルが存在しない場合または、その他の例外発生。<br />
     */
    public static String digest(String filePath) throws Exception {
    	if(filePath == null)
    		return null;
    	
        // The stream is opened before the try block, and the finally block closes it whether
        // reading succeeds or throws.
        InputStream is = new FileInputStream(filePath);
        MessageDigest md = MessageDigest.getInstance("MD5");
        try {
            byte[] buff = new byte[4096];
            for (;;) {
                // read returns -1 at end of file; otherwise only the len bytes actually read are
                // fed to the digest.
                int len = is.read(buff, 0, buff.length);
                if (len < 0)
                    break;
                md.update(buff, 0, len);
            }
        } finally {
            is.close();
        }
        byte[] d = md.digest();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < d.length; i++) {
            // Each byte gives its high nibble then its low nibble, and the mask removes sign
            // extension: 0xAB (-85) gives 10 and 11, which is "ab", and 0x05 gives "05", keeping
            // the leading zero.
            s.append(Character.forDigit((d[i] >> 4) & 15, 16));
            s.append(Character.forDigit((d[i] >> 0) & 15, 16));
        }
        return s.toString();
    }
}
