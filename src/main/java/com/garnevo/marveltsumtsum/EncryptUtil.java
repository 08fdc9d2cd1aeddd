/*
 * Offers two separate schemes. encrypt and decrypt derive an 8-byte key and IV from an int seed
 * through KeyVO, hand the text to the DES class and carry the ciphertext as lowercase hex, two
 * characters per byte. encryptByAESAndHash puts a salted SHA-1 digest in front of the payload
 * before AES encryption, and decryptByAESAndHash strips and recomputes that digest. A round trip
 * needs the same seed, or the same key string and salt, on both sides.
 */
package com.garnevo.marveltsumtsum;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	
	public static class KeyVO {
		private byte[]	key;
		private byte[]	iv;
		
		/**
		 * The IV is seeded from the key's last byte, sign-extended to int, so the same seed always
		 * yields the same key and IV pair.
		 */
		KeyVO(int seedKey) {
			key = to8len(seedKey);
			iv = to8len(key[key.length - 1]);
		}
		
		// Derives 8 bytes from the seed with a linear congruential generator
		private byte[] to8len(int seedKey) {
			byte[] r = new byte[8];
	
			int ir = seedKey;
			for (int i = 0; i < r.length; i++) {
				ir = ir * 1103515245 + 12345;
				// The int is narrowed to its signed low byte before the % 64, so each value lies
				// in -63..63. Example: seed 0 gives ir = 12345 = 0x3039, whose low byte 0x39 is
				// 57, so r[0] = 57.
				r[i] = (byte) ((byte) ir % 64);
			}
			return r;
		}
		
		public byte[] getIv() {
			return iv;
		}
		public byte[] getKey() {
			return key;
		}
		
	}
	
	public static KeyVO createKeyVO(int key) {
		return new KeyVO(key);
	}
	
	public static String encrypt(String string, int key) throws Exception {
		if (string == null) {
			return null;
		}
		DES des = new DES();
		KeyVO vo = createKeyVO(key);
		byte[] e = des.encrypt(string, vo.getKey(), vo.getIv());
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < e.length; i++) {
			// Casting a negative byte to char sign-extends it, but the masks keep only the low
			// eight bits. Example: byte 0x9c (-100) becomes char 0xff9c, giving nibbles 9 and 12
			// and the text "9c".
			char byte2char = (char) e[i];
			byte value1 = (byte) ((byte2char & 0xf0) >> 4);
			byte value2 = (byte) (byte2char & 0xf);

			builder.append((char) (value1 < 10 ? value1 + '0' : value1 + 'a' - 10));
			builder.append((char) (value2 < 10 ? value2 + '0' : value2 + 'a' - 10));
		}
		return builder.toString();
	}
	
	public static String decrypt(String string, int key) throws Exception {
		if (string == null) {
			return null;
		}
		// Expects the lowercase hex that encrypt writes: characters from 'a' up count as 10..15
		// and all others as digits. A string of odd length makes charAt(i+1) throw on the last
		// pair.
		byte[] encrypted = new byte[string.length()/2];
		for (int i = 0; i < string.length(); i+=2) {
			char c1 = string.charAt(i);
			char c2 = string.charAt(i+1);
			int _c1 = (c1 >= 'a'? c1 -('a'-10): c1 -'0');
			int _c2 = (c2 >= 'a'? c2 -('a'-10): c2 -'0');
			
			encrypted[i/2] = (byte) ((_c1 << 4) + _c2);
		}
		
		DES des = new DES();
		KeyVO vo = createKeyVO(key);
		return des.decrypt(encrypted, vo.getKey(), vo.getIv());
	}
	
	final private static String LOG_TAG_PROVISIONAL = "EncryptUtil.java.Log";
	
	/**
	 * Logs at warning level as two-digit hex, 16 values per line separated by spaces; for example,
	 * 20 bytes print as one line of 16 and a line of 4. A null buffer logs nothing, and any
	 * exception thrown while logging is dropped.
	 */
	private static void debugPrintBytes(byte[] value, String message)
	{
		try
		{
			int i;
			int length;
			if(value == null){return;}
			
			if(message!=null)
			{
				Log.w(LOG_TAG_PROVISIONAL, message);
			}
			
			length = value.length;
			Log.w(LOG_TAG_PROVISIONAL, "length:"+length);
			Log.w(LOG_TAG_PROVISIONAL, "values:");
			
			int printCount = 0;
			StringBuffer printWork = new StringBuffer();
			for(i=0;i<length;i++)
			{
				printWork.append(String.format("%02x", value[i]));
				
				printCount++;
				if(printCount < 16)
				{
					printWork.append(" ");
				}
				else
				{
					printCount = 0;
					printWork.append("\r\n");
				}
			}
			
			Log.w(LOG_TAG_PROVISIONAL, printWork.toString());
		}
		catch(Exception e)
		{
		}
	}
	
		
		/**
		 * The key is the UTF-8 bytes of master_key, so its size follows that byte length, which
		 * AES accepts only at 16, 24 or 32 bytes. Plain "AES" leaves the mode and padding to the
		 * provider's defaults.
		 */
		private static byte[] AES256EncryptWithKey(String master_key, byte[] bytesToEncrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
		{
				SecretKeySpec secretKeySpec = new SecretKeySpec(master_key.getBytes("UTF-8"), "AES");
				Cipher aesCipher = Cipher.getInstance("AES");
			
				aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
				return aesCipher.doFinal(bytesToEncrypt);
		}
		
		
			private static byte[] AES256DecryptWithKey(String master_key, byte[] bytesToDecrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
			{
					SecretKeySpec secretKeySpec = new SecretKeySpec(master_key.getBytes("UTF-8"), "AES");
					Cipher aesCipher = Cipher.getInstance("AES");
				
					aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
					return aesCipher.doFinal(bytesToDecrypt);
			}	
	
	public static byte[] encryptByAESAndHash(String key, String hashCode, byte[] bytesSrc) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeyException {
		byte[] resultByte = null;
	
		try
		{
			// The buffer that gets encrypted is the 20-byte digest followed by bytesSrc; for
			// example, 30 payload bytes give 50 bytes.
			byte[] hashByte = getHash(bytesSrc, hashCode);
				
			byte[] dstByte = new byte[hashByte.length + bytesSrc.length];
			System.arraycopy(hashByte, 0, dstByte, 0, hashByte.length);
			System.arraycopy(bytesSrc, 0, dstByte, hashByte.length, bytesSrc.length);
			
			resultByte = AES256EncryptWithKey(key, dstByte);
		}
		catch(Exception e)	
		{
			Log.e(LOG_TAG_PROVISIONAL,e.toString());
			throw e;
		}
		
		return resultByte;
	}

	public static byte[] decryptByAESAndHash(String key, String hashCode, byte[] bytesSrc) throws Exception {
		byte[] resultByte = null;

		try
		{
			byte[] decryptByte = AES256DecryptWithKey(key, bytesSrc);
			
			// The first getHashLength() bytes (20 for SHA-1) are the stored digest and the rest is
			// the payload. Decrypted data shorter than 20 bytes gives a negative array size, and
			// that exception is logged and rethrown.
			int hashLength = getHashLength();
			int srcLength = decryptByte.length - hashLength;
			
			byte[] hashByte = new byte[hashLength];
			resultByte = new byte[srcLength];
			
			System.arraycopy(decryptByte, 0, hashByte, 0, hashLength);
			System.arraycopy(decryptByte, hashLength, resultByte, 0, srcLength);
			
			byte[] compareByte = getHash(resultByte, hashCode);
			// hashCode must match the salt used when encrypting; otherwise the first byte that
			// differs throws "hash check error".
			for(int i = 0; i < compareByte.length; i++)
			{
				if(compareByte[i] != hashByte[i])
				{
					throw(new Exception("hash check error"));
				}
			}
		}catch(javax.crypto.BadPaddingException e)
		{
			// A padding failure, such as one from a wrong key, dumps the encrypted input before
			// rethrowing; other failures only log their message.
			debugPrintBytes(bytesSrc, "decrypt error dump");
			throw e;
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG_PROVISIONAL,e.toString());
			throw e;
		}
	
		
		return resultByte;
	}

   private static int getHashLength() throws NoSuchAlgorithmException
    {
         MessageDigest md = MessageDigest.getInstance("SHA-1");
         return md.getDigestLength();
    }
   
   // SHA-1 over (salt + " " + data), then SHA-1 over (salt + first digest)
   private static byte[] getHash(byte[] data, String id) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		
		// Example sizes: salt "ab" and 5 data bytes give an 8-byte first buffer (2+1+5) and a
		// 22-byte second buffer (2+20). The result is always 20 bytes, matching getHashLength.
		final byte[] saltValue = id.getBytes("UTF8");
		final int saltCount = saltValue.length;
		
		final byte[] spaceKey = new String(" ").getBytes("UTF8");
		final int spaceCount = spaceKey.length;

        byte[] maxBuff = new byte[saltCount+spaceCount+data.length];

        System.arraycopy(saltValue, 0, maxBuff, 0, saltCount);

        System.arraycopy(spaceKey, 0, maxBuff, saltCount, spaceCount);
        
        System.arraycopy(data, 0, maxBuff, saltCount+spaceCount, data.length);

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(maxBuff);
		byte[] tmpHash = md.digest();

		maxBuff = new byte[saltCount + md.getDigestLength()];
		System.arraycopy(saltValue, 0, maxBuff, 0, saltCount);
		System.arraycopy(tmpHash, 0, maxBuff, saltCount, md.getDigestLength());

		// Reusing md is valid because digest() reset it after the first pass.
		md.update(maxBuff);
		return md.digest();
	}
}
