/*
 * Encrypts and decrypts a whole stream with a password. Each run derives a fresh key from the
 * password and a random salt, and encrypts with a random IV. encrypt writes the salt, then the IV,
 * then the ciphertext. decrypt reads that same layout back. Errors from the padding or block size,
 * and from the IV, are reported as InvalidKeyException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of a stream: AES-CBC with a key derived by PBKDF2 from the password.
 * The output starts with the random salt and IV, followed by the cipher text.
 */
public final class CipherStream {
    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 16;
    /**
     * PBKDF2 iteration count. It must stay the same in encrypt and decrypt, or files already
     * written will no longer decrypt.
     */
    private static final int ITERATIONS = 10000;

    public static void encrypt(String password, InputStream input, OutputStream output)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_SIZE];
        byte[] iv = new byte[IV_SIZE];
        random.nextBytes(salt);
        random.nextBytes(iv);
        // The whole input is read into memory before anything is written.
        byte[] data = readAll(input);

        output.write(salt);
        output.write(iv);
        // Layout of the output: 16 salt bytes + 16 IV bytes + ciphertext padded to whole 16-byte
        // blocks. For example, 20 bytes of plaintext pad to 32 bytes, so the output is 64 bytes.
        output.write(finish(cipher(Cipher.ENCRYPT_MODE, password, salt, iv), data, 0));
    }

    /**
     * @throws InvalidKeyException if the data is short, or was not encrypted with this password.
     */
    public static void decrypt(String password, InputStream input, OutputStream output)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        byte[] data = readAll(input);
        // Fewer than 32 bytes cannot even hold the salt and IV. Exactly 32 bytes leaves an empty
        // ciphertext, which fails in doFinal and is reported through finish.
        if (data.length < SALT_SIZE + IV_SIZE) {
            throw new InvalidKeyException("Not encrypted data");
        }
        byte[] salt = Arrays.copyOfRange(data, 0, SALT_SIZE);
        byte[] iv = Arrays.copyOfRange(data, SALT_SIZE, SALT_SIZE + IV_SIZE);

        // Decryption starts at offset 32, right after the salt and IV.
        output.write(finish(cipher(Cipher.DECRYPT_MODE, password, salt, iv), data, SALT_SIZE + IV_SIZE));
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        StreamCopier.copy(input, data);
        return data.toByteArray();
    }

    private static byte[] finish(Cipher cipher, byte[] data, int offset) throws InvalidKeyException {
        try {
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            // A wrong password usually shows up as a padding failure. Mapping it here lets callers
            // catch one exception type.
            throw new InvalidKeyException(e);
        }
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The key is 256 bits, so the cipher is AES-256. The same password and salt always derive
        // the same key.
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
        return cipher;
    }
}
