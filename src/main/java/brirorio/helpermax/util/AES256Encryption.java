/*
 * Builds two AES ciphers, one to encrypt and one to decrypt, from the same key, using ECB mode
 * with PKCS7 padding from the provider registered as "BC". A string key is first passed through
 * Util.getMd5, and the ASCII bytes of the result become the raw key. Both constructors go through
 * resetKey, and encrypt and decrypt each run one whole message through doFinal.
 */
package brirorio.helpermax.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import brirorio.helpermax.util.tools.Util;

public class AES256Encryption {

    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
    private static final String KEY_ALGORITHM = "AES";

    Cipher m_EncryptCipher = null;
    Cipher m_DecryptCipher = null;

    /**
     * If key setup fails, the exception is only printed and both cipher fields stay null.
     */
    public AES256Encryption(String keyStr)
    {
        try
        {
            resetKey(keyStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public AES256Encryption(byte[] buf)
    {
        try
        {
            resetKey(buf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void resetKey(String keyStr) throws Exception
    {
        resetKey(convertToAesKeyBuffer(keyStr));
    }

    /**
     * The key length comes straight from buf, so buf must be a size AES accepts; both ciphers are
     * rebuilt from the same key object.
     */
    public void resetKey(byte[] buf) throws Exception
    {
        Key key = new SecretKeySpec(buf, KEY_ALGORITHM);//恢复秘钥
        // getInstance throws if no provider named "BC" is registered at this point.
        m_EncryptCipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
        m_EncryptCipher.init(Cipher.ENCRYPT_MODE, key);
        m_DecryptCipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
        m_DecryptCipher.init(Cipher.DECRYPT_MODE, key);

    }

    /**
     * doFinal returns the cipher to its initialized state, so the one instance serves every call.
     */
    public byte[] encrypt(byte[] byteData) throws Exception {
        byte[] bys = m_EncryptCipher.doFinal(byteData);
        return bys;
	}

    public byte[] decrypt(byte[] byteData) throws Exception {
        byte[] bys = m_DecryptCipher.doFinal(byteData);
        return bys;
	}

    public static byte[] convertToAesKeyBuffer(String keyStr) throws Exception
    {
        byte[] keyByte = Util.getMd5(keyStr).getBytes("ASCII");
        return keyByte;
    }

}
