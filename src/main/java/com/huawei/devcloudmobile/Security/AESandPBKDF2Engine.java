/*
 * Encrypts and decrypts strings with AES in CBC mode under a key derived by PBKDF2-HMAC-SHA1 (5000
 * iterations, 256 bits). The password is either the caller's key or one fetched from native code
 * through AP2EngineUtil, and the salt also comes from native code. Encryption makes a random IV
 * and saves the base64 ciphertext and IV as a CipherInfo record named by params "localkey", then
 * reads the record back to confirm it. Decryption loads the record by that same name to get the IV
 * and, if needed, the ciphertext. Each checked crypto failure and each validation failure is
 * rethrown as CipherException.
 */
package com.huawei.devcloudmobile.Security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.devcloudmobile.Security.base.ICryptologyEngine;
import com.huawei.devcloudmobile.Security.dao.CipherInfo;
import com.huawei.devcloudmobile.Security.exception.CipherException;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESandPBKDF2Engine implements ICryptologyEngine {
    /**
     * PBKDF2 output length in bits; 256 bits gives a 32-byte key, so the cipher runs as AES-256.
     */
    int keySize = 256;
    /**
     * The same key length expressed in bytes: 256 / 8 = 32.
     */
    int keyByteLength = 256 / 8;

    private String tag = AESandPBKDF2Engine.class.getName();

    /**
     * Source of the secret key and salt, and store for the CipherInfo records.
     */
    private final AP2EngineUtil engineUtil = new AP2EngineUtil();

    @Override
    public String encrypt(Context context, String privateKey,
                          String plaintext, Map<String, String> params) throws CipherException {
        String cipherText = null;
        try {
            if (TextUtils.isEmpty(plaintext)) {
                throw new IllegalArgumentException(
                        "plaintext is empty,it will not be entrypted and saved.");
            }

            // An explicit key wins; a null or empty key falls back to the native secret key.
            String secretKey = resolveKey(privateKey, context, params);
            if (TextUtils.isEmpty(secretKey)) {
                throw new IllegalArgumentException(
                        "key is empty,please check the correctness of the key");
            }

            byte[] salt = engineUtil.loadSalt().getBytes("UTF-8");
            if (salt == null || salt.length == 0) {
                throw new IllegalArgumentException(
                        "salt is empty,please check the correctness of the salt");
            }
            // Same password, salt, 5 * 1000 = 5000 iterations and 256-bit length must be used in
            // decrypt, or a different key is derived.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(secretKey.toCharArray(),
                    salt, 5 * 1000, keySize);

            SecretKeyFactory factory = SecretKeyFactory.
                    getInstance("PBKDF2WithHmacSHA1");

            // Derivation is deterministic, so decrypt rebuilds this exact key from the same inputs
            // without the key ever being stored.
            Key tempKey = factory.generateSecret(pbeKeySpec);
            SecretKeySpec keySpec =
                    new SecretKeySpec(tempKey.getEncoded(), "AES");

            //初始化加密，生成随机iv向量，之后与密文一起存入数据库
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // No IV is passed, so the provider chooses a random one; it must be read back below
            // and stored, or the text cannot be decrypted.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            //生成每次与key加密的iv向量，16byte
            byte[] iv = cipher.getParameters()
                    .getParameterSpec(IvParameterSpec.class).getIV();
            // Plaintext bytes use the default charset, matching the decoding in decrypt.
            byte[] bytes = cipher.doFinal(plaintext.
                    getBytes(Charset.defaultCharset()));


            //使用base64编码密文得到字符串密文
            cipherText = Base64.encodeToString(bytes, Base64.DEFAULT);

            CipherInfo cipherInfo = new CipherInfo();
            cipherInfo.setCipherText(cipherText);
            // The record's salt field holds the base64 IV, not the PBKDF2 salt.
            cipherInfo.setSalt(Base64.encodeToString(iv, Base64.DEFAULT));
            // Without a "localkey" entry the record has no name and cannot be saved, so no
            // ciphertext is returned.
            String name = params.get("localkey");
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException(
                        "localkey is empty,the iv cannot be saved");
            }
            cipherInfo.setName(name);

            // The saved record is read back so that a failed save is not returned as success.
            engineUtil.saveCipherInfo(cipherInfo);
            // The boolean from saveCipherInfo is not used; comparing IV and ciphertext of the
            // re-read record also catches a stale row kept from an earlier encryption under the
            // same name.
            CipherInfo saved = engineUtil.loadCipherInfo(name);
            if (saved == null || !TextUtils.equals(saved.getSalt(), cipherInfo.getSalt())
                    || !TextUtils.equals(saved.getCipherText(), cipherText)) {
                throw new IllegalArgumentException(
                        "Key:" + name + ",CipherInfo was not saved!");
            }

        } catch (NoSuchAlgorithmException e) {
            // Each checked crypto exception is logged as an error and wrapped, so callers only
            // handle CipherException.
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (InvalidKeyException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (NoSuchPaddingException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (BadPaddingException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (InvalidParameterSpecException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (InvalidKeySpecException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (IllegalBlockSizeException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (UnsupportedEncodingException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (IllegalArgumentException e) {
            // Validation failures are logged at debug level with their message, then wrapped like
            // the crypto errors.
            DevCloudLog.debug(e.getMessage());
            throw new CipherException(e);
        }
        // Returned only after the record was saved and verified; every failure throws instead of
        // returning null.
        return cipherText;
    }

    @Override
    public String decrypt(Context context, String privateKey,
                          String ciphertext, Map<String, String> params) throws CipherException {
        String plaintext = null;
        try {
            // The record is required even when ciphertext is passed in, because the IV exists only
            // there.
            CipherInfo cipherInfo = engineUtil.loadCipherInfo(params.get("localkey"));
            if (cipherInfo == null) {
                throw new IllegalArgumentException(
                        "Key:" + params.get("localkey") + ",Not found CipherInfo!");
            }
            if (TextUtils.isEmpty(ciphertext)) {
                // An empty argument means decrypt the ciphertext stored in the record.
                ciphertext = cipherInfo.getCipherText();
            }
            if (TextUtils.isEmpty(ciphertext)) {
                throw new IllegalArgumentException("ciphertext is null");
            }

            if (TextUtils.isEmpty(privateKey)) {
                // Same fallback as resolveKey: an empty key is replaced by the native secret key.
                privateKey = engineUtil.fetchSecretKey(context, params);
            }
            if (TextUtils.isEmpty(privateKey)) {
                throw new IllegalArgumentException(
                        "key is empty,please check the correctness of the key");
            }

            // These salt bytes must equal the ones used at encryption for the derived key to
            // match.
            byte[] salt = engineUtil.loadSalt().getBytes(Charset.defaultCharset());
            if (salt == null || salt.length == 0) {
                throw new IllegalArgumentException(
                        "salt is empty,please check the correctness of the salt");
            }

            DevCloudLog.debug(tag, "[decrypt] ciphertext: " + ciphertext + "\n");

            PBEKeySpec pbeKeySpec = new PBEKeySpec(privateKey.toCharArray(), salt,
                    5 * 1000, keySize);

            SecretKeyFactory factory = SecretKeyFactory.
                    getInstance("PBKDF2WithHmacSHA1");
            //构建密钥
            Key tempKey = factory.generateSecret(pbeKeySpec);
            SecretKeySpec keySpec =
                    new SecretKeySpec(tempKey.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            //取出加密时保存的iv向量
            String iv = cipherInfo.getSalt();
            if (TextUtils.isEmpty(iv)) {
                throw new IllegalArgumentException(
                        "iv is empty,please check the correctness of the iv");
            }
            DevCloudLog.debug(tag, "[decrypt] iv: " + iv + "\n");
            // Restores the 16-byte IV saved by encrypt from its base64 form.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT));

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // A wrong key or altered ciphertext normally fails the padding check here and surfaces
            // as BadPaddingException, wrapped below.
            byte[] bytes = cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
            plaintext = new String(bytes, Charset.defaultCharset());

            DevCloudLog.debug(tag, "[decrypt] done\n");

        } catch (NoSuchAlgorithmException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (InvalidKeyException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (InvalidAlgorithmParameterException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (NoSuchPaddingException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (BadPaddingException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (InvalidKeySpecException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (IllegalBlockSizeException e) {
            DevCloudLog.error(e);
            throw new CipherException(e);
        } catch (IllegalArgumentException e) {
            DevCloudLog.debug(e.getMessage());
            throw new CipherException(e);
        }
        return plaintext;
    }

    /**
     * Returns the given key unless it is null or empty, in which case the native secret key is
     * fetched.
     */
    private String resolveKey(String key, Context context, Map<String, String> params) {
        if (TextUtils.isEmpty(key)) {
            return engineUtil.fetchSecretKey(context, params);
        } else {
            return key;
        }
    }
}
