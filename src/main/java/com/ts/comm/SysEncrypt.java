/*
 * Turns strings into digests, reversible encodings and DES ciphertext. md5 and sha1 hash the bytes
 * chosen by digestBytes and render them as hex. encrypt and desEncrypt form a Base64 pair over
 * ISO-8859-1 bytes, with '=' swapped for '@'. c6EnCode scrambles characters with ex and bitMove
 * and prints each one as four hex digits. The keyed encrypt/decrypt pair runs DES plus Base64, and
 * checked failures are rethrown as TsException.
 */
package com.ts.comm;

import com.ts.exception.TsException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.util.Base64;

public class SysEncrypt {
    
    private static final String CHARSET_NAME = "ISO-8859-1";  //加密字符集
	/**
	 * MD5加密
	 */
	public static String md5(String str) throws TsException {
        // Null hashes as the empty string here. sha1 has no such guard, so a null there ends in a
        // TsException.
        str = (str==null ? "" : str);
        String md5Str = "";
		try {
			byte[] by = digestBytes(str);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md5Str = SysString.byte2hex(md.digest(by));
		} catch (Exception e) {
			throw new TsException(e);
		}
		
        return md5Str;
    }

    public static String sha1(String str) throws TsException {
        String shaStr = "";
		try {
			byte[] by = digestBytes(str);
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			shaStr = SysString.byte2hex(md.digest(by));
		} catch (Exception e) {
			throw new TsException(e);
		}
        return shaStr;
    }

    /**摘要用的字节：加密字符集能表示的文字照旧，其余（如中文）用UTF-8，免得都变成'?'
     */
    private static byte[] digestBytes(String str) {
        Charset charset = Charset.forName(CHARSET_NAME);
        // One charset is used for the whole string. "abc" gives Latin-1 bytes, while "é中" falls
        // back to UTF-8, so é then takes two bytes.
        return str.getBytes(charset.newEncoder().canEncode(str) ? charset : StandardCharsets.UTF_8);
    }
    
    /**加密一：Base64
     * 
     * @param str
     * @return
     * @throws TsException
     */
    public static String encrypt(String str) throws TsException {
        if (SysString.isEmpty(str)) return "";
        String sRet="";
        try {
        	// Characters outside ISO-8859-1 are encoded as '?', so only Latin-1 text comes back
        	// unchanged from desEncrypt. The MIME encoder breaks lines every 76 characters, and
        	// the lines below undo that.
        	sRet = Base64.getMimeEncoder().encodeToString(str.getBytes(CHARSET_NAME));
        	sRet= sRet.replace("=", "@");					//等号替换为@
        	sRet= sRet.replace("\r\n", "");					//回车换行去掉
        } catch (UnsupportedEncodingException e) {
            throw new TsException(e);
        }

        return sRet;  
    }

    /**解密一：Base64
     * 
     * @param sValue
     * @return
     */
    public static String desEncrypt(String sValue) {
    	String sRet = "";
    	if(!SysString.isEmpty(sValue)){
	    	try {
				sValue = sValue.replace("@", "=");			//@替换为等号
				// The MIME decoder skips characters outside the Base64 alphabet, so line breaks
				// are tolerated. Malformed input yields an empty result instead of an exception.
				byte[] by = Base64.getMimeDecoder().decode(sValue);
				sRet = new String(by,CHARSET_NAME) ;
			} catch (IOException | IllegalArgumentException e) {
				sRet = "";
			}
    	}
        return sRet;
    }

    
    /**
     * 加密二：C6加密算法
     * 
     * @param str
     * @return String (返回UNICODE码)
     */
    public static String c6EnCode(String str){
    	StringBuffer sRet =new StringBuffer(); 
    	String s="";
    	int tmpCount=2;
    	int iLen=0;
		if(!SysString.isEmpty(str)){
			iLen=str.length();
	    	// Padding with char 0 gives an even length so the three passes below can pair
	    	// positions. "abc" becomes four characters and sixteen hex digits.
	    	if(iLen%tmpCount!=0) {
	    		str=str+String.valueOf((char)0);
	    		iLen++;
	    	}
	
	    	char[] ca=str.toCharArray();
	   	 	// The first pass pairs each position in the first half with the same position in the
	   	 	// second half. The next pass pairs it with its mirror from the end, and the last pairs
	   	 	// neighbours 0-1, 2-3 and so on.
	   	 	for(int i=0;i<iLen/tmpCount;i++){
	   	 		ex(ca,i,(iLen/tmpCount)+i);
	   	 	}
	   	 	for(int i=0;i<iLen/tmpCount;i++){
	   	 		ex(ca,i,iLen-i-1);
	   	 	}
	   	 	for(int i=0;i<iLen/tmpCount;i++){
	   	 		ex(ca,i*tmpCount,(i*tmpCount)+1);
	   	 	}
	    	
	    	for(int i=0;i<ca.length;i++){
	    		// Each character is zero-padded to four hex digits, so every character takes
	    		// exactly four output digits.
	    		s=Integer.toHexString(ca[i]);
	    		if (s.length()<4){
	    			sRet.append(SysString.repeatStr(4-s.length(), "0")+s);
	    		}else{
	    			sRet.append(s);
	    		}
	    	}
		}
    	return sRet.toString().toUpperCase();
    }
    
    /**C6内部两字符位移交换
     * 
     * @param ca
     * @param iBeg
     * @param iEnd
     */
    private static void ex(char[] ca,int iBeg,int iEnd){
    	// Each char is split into a high and a low byte, and each byte is rotated left within 8
    	// bits by a fixed step. The eight nibbles of the two results are then redistributed
    	// between r1 and r2, with each nibble used exactly once.
    	char b = ca[iBeg];
    	char e = ca[iEnd];
    	
    	int bh =b>>>8;
    	int bl = 0x00FF&b;
    	int eh = e>>>8;
    	int el = 0x00FF&e;

    	b=(char)(bitMove(bh,1)<<8|bitMove(bl,4));
    	e=(char)(bitMove(eh,3)<<8|bitMove(el,2));
	
    	char r1=(char)(((e&0x00F0)<<8)|(b&0x000F)<<8|(b&0xF000)>>>8|(e&0x0F00)>>>8);
    	char r2=(char)(((b&0x0F00)<<4)|(e&0x000F)<<8|(e&0xf000)>>>8|(b&0x00F0)>>>4);
    	ca[iBeg]=r1;
    	ca[iEnd]=r2;
    	return ;
    }
    
    /**位移
     * 
     * @param iBit
     * @param iStep
     * @return
     */
    private static int bitMove(int iBit,int iStep){
	    // A positive step rotates an 8-bit value left: bitMove(0x81, 1) = 0x02 | 0x01 = 0x03.
	    int iRet=0;
	    if(iStep==0){
	    	iRet=iBit;
	    }else if(iStep>0){
	    	iRet=((iBit<<iStep)&0x000000FF)|(iBit>>>(8-iStep));
	    }else if(iStep<0){
	    	iRet=(iBit>>>iStep)|((iBit<<(8-iStep))&0x000000FF);
	    }
	    return iRet;
    } 
    
    public static String encrypt(String data,String key) throws TsException{  
    	byte[] bt=null;
    	try {
			// Data is read as UTF-8 but the key as ISO-8859-1. DESKeySpec uses the key's first 8
			// bytes and rejects shorter keys. The MIME output keeps its line breaks, which decrypt
			// accepts.
			bt = encrypt(data.getBytes(StandardCharsets.UTF_8),key.getBytes(CHARSET_NAME));
			return Base64.getMimeEncoder().encodeToString(bt);
		} catch (Exception e) {
			 throw new TsException(e);
		}
    }
    
    
    public static String decrypt(String data,String key) throws TsException{  
    	// Empty input returns "" without checking the key. Any decoding or cipher failure is
    	// wrapped in TsException.
    	if(SysString.isEmpty(data)) return ""; 
    	try {
    		byte[] buf=Base64.getMimeDecoder().decode(data);  
			byte[] bt = decrypt(buf, key.getBytes(CHARSET_NAME));
			return new String(bt, StandardCharsets.UTF_8);
		} catch (Exception e) {
			 throw new TsException(e);
		}
    }

    
    private static byte[] encrypt(byte[] data,byte[] key) throws TsException{  

        try {
    		SecureRandom sr = new SecureRandom();  
    		DESKeySpec dks = new DESKeySpec(key);  
    		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
    		SecretKey securekey = keyFactory.generateSecret(dks);  
    		// The bare "DES" name leaves mode and padding to the provider default, so decrypt must
    		// request the same name to match.
    		Cipher cipher = Cipher.getInstance("DES");  
    		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);  
    		return cipher.doFinal(data); 
		} catch (InvalidKeyException e) {
			 throw new TsException(e);
		} catch (NoSuchAlgorithmException e) {
			 throw new TsException(e);
		} catch (InvalidKeySpecException e) {
			 throw new TsException(e);
		} catch (NoSuchPaddingException e) {
			 throw new TsException(e);
		} catch (IllegalBlockSizeException e) {
			 throw new TsException(e);
		} catch (BadPaddingException e) {
			 throw new TsException(e);
		}
    }
    
    
    private static byte[] decrypt(byte[] data,byte[] key) throws TsException{  
    	SecureRandom sr = new SecureRandom(); 
		try {
			DESKeySpec dks = new DESKeySpec(key);
	    	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	    	SecretKey securekey = keyFactory.generateSecret(dks);  
	    	Cipher cipher = Cipher.getInstance("DES");  
	    	cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
	    	return cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			 throw new TsException(e);
		} catch (NoSuchAlgorithmException e) {
			 throw new TsException(e);
		} catch (InvalidKeySpecException e) {
			 throw new TsException(e);
		} catch (NoSuchPaddingException e) {
			 throw new TsException(e);
		} catch (IllegalBlockSizeException e) {
			 throw new TsException(e);
		} catch (BadPaddingException e) {
			 throw new TsException(e);
		}
    }
}
