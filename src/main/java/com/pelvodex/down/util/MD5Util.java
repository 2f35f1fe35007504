/*
 * Computes MD5 digests of files and renders them as upper-case hex. Both GetFileMD5 methods read
 * in 1024-byte chunks, feed each chunk to a MessageDigest and pass the 16-byte digest to
 * ByteToHex, giving 32 characters. Any exception is printed and null is returned, so callers must
 * handle null.
 */
package com.pelvodex.down.util;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Util {
    public static final char[] HEXDIGITS ={'0', '1', '2', '3', '4', '5', '6', '7', 
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    
    /**
     * Each byte becomes two characters, high nibble first; for example byte -1 (0xFF) gives "FF".
     */
    public static String ByteToHex(byte[] b){
           StringBuilder sb=new StringBuilder(b.length*2);
           for(int i=0;i<b.length;i++){
                  // Masking with 0xf0 before the shift keeps a negative byte's sign bits out, so
                  // the index stays within 0 to 15.
                  sb.append(HEXDIGITS[(b[i]&0xf0)>>>4]);   //取字节中高 4 位的数字转换
                  sb.append(HEXDIGITS[b[i] & 0x0f]);        //取字节中低 4 位的数字转换
           }
           return sb.toString();
    }

	/**
	 * 取文件MD5值
	 * 
	 * @return
	 */
	public static String GetFileMD5(FileInputStream fis) {
		byte[] buffer= new byte[1024]; 
		int temp = 0;
		try {
			MessageDigest md=MessageDigest.getInstance("MD5");
			
			// read returns -1 at end of file, which ends the loop; only the bytes actually read
			// are hashed.
			while ((temp = fis.read(buffer)) > 0) {      //每次读取1024字节，判断什么时候读完了文件内容 
	             md.update(buffer,0,temp);                 //直接对字节数组进行的md.update  
	        } 
			fis.close();
			
			return ByteToHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 取文件MD5值
	 * 
	 * @return
	 */
	public static String GetFileMD5(String fileName){
		byte[] buffer= new byte[1024]; 
		int temp = 0;
		try {
			FileInputStream fis = new FileInputStream(fileName);
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			while ((temp = fis.read(buffer)) > 0) {      //每次读取1024字节，判断什么时候读完了文件内容 
	             md.update(buffer,0,temp);                 //直接对字节数组进行的md.update  
	        } 
			fis.close();
			return ByteToHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
}
