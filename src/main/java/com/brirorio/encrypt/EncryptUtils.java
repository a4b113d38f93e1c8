/*
 * Encrypts and decrypts byte arrays by handing them to native functions in a JNI library that is
 * loaded when the class is first initialized. The String-key overloads turn the key into its MD5
 * text through Util.getMd5 and use that text's ASCII bytes as the real key. Both sides must
 * therefore use the same overload style for their keys to match. The byte-key overloads pass each
 * array with its length to the native Encrypt or Decrypt and return whatever array comes back.
 */
package com.brirorio.encrypt;

import java.io.UnsupportedEncodingException;

import brirorio.helpermax.util.tools.Util;

public class EncryptUtils {
    //解密和加密类加载
    static {
        // Runs once, at class initialization. If the library cannot be found, the class fails to
        // initialize and every later call into it throws.
        System.loadLibrary("jni");
    }
    /**
     * @param key 加密秘钥
     * @param data 需要加密的原始数据
     * @return 加密以后的数据
     * @throws UnsupportedEncodingException
     */
    public static byte[] encrypt(String key,byte[] data) throws UnsupportedEncodingException {
       // decrypt(String, byte[]) derives its key the same way, so data encrypted here can only be
       // decrypted by passing the same key string there.
       return  encrypt(Util.getMd5(key).getBytes("ASCII") , data);
    }
    /**
     * @param key 加密秘钥
     * @param data 需要加密的原始数据
     * @return 加密以后的数据
     */
    public static byte[] encrypt(byte[] key,byte[] data)  {

        //进行jni加密
        byte[] encryptData = Encrypt(key, key.length,   data, data.length);

        return encryptData;
    }

    /**
     * @param key 解密秘钥
     * @param data 需要解密的原始数据
     * @return 解密以后的数据
     * @throws UnsupportedEncodingException
     */
    public static  byte[] decrypt(String key,byte[] data)throws UnsupportedEncodingException{
        return decrypt( Util.getMd5(key).getBytes("ASCII"),data);
    }
    /**
     * @param key 解密秘钥
     * @param data 需要解密的原始数据
     * @return 解密以后的数据
     */
    public static  byte[] decrypt(byte[] key,byte[] data){

        // key.length and data.length are read before native code is reached, so a null key or null
        // data throws NullPointerException here.
        return Decrypt(key, key.length,    data, data.length);
    }
    /**
     * @param key 加密秘钥
     * @param data 需要加密的原始数据
     * @return 秘钥与数据拼接以后的数据
     */
    private static byte[] customEncrypt(byte[] key,byte[] data){
        byte[] result = new byte[data.length+key.length];
        System.arraycopy(key, 0, result, 0, key.length);
        System.arraycopy(data,0,result,key.length,data.length);
        return result ;
    }
    /**
     * @param key 解密秘钥
     * @param data 需要解密的原始数据
     * @return 去掉秘钥以后的数据
     */
    private static byte[] customDecrypt(byte[] key,byte[] data){
        byte[] result = new byte[data.length-key.length];
        for (int i = 0;i < key.length;i++){
            if( key[i] != data[i]){
                throw new RuntimeException("秘钥不相等");
            }
        }
        System.arraycopy(data,key.length,result,0,result.length);
        return result ;
    }

    /**
     * jni加密
     * @param data 加密秘钥
     * @param size 秘钥长度
     * @param data1 需要加密的原始数据
     * @param size1 原始数据长度
     * @return 加密以后的数据
     */
    public static native byte[]  Encrypt(byte[] data, int size, byte[] data1, int size1);


    /**
     * jni解密
     * @param data 解密秘钥
     * @param size 秘钥长度
     * @param data1 需要解密的数据
     * @param size1 需要解密的数据长度
     * @return 解密以后的数据
     */
    public static native byte[]  Decrypt(byte[] data, int size, byte[] data1, int size1);



    /**
     * 获取设备IMEI
     * @return 设备IMEI
     */
    public static native String getDeviceIMEI();

}
