/*
 * Decrypts an input stream with AES in CBC mode with PKCS5 padding, using a key copied at
 * construction and an IV of blockSize bytes. The constructor only stores key and IV. initCiphers
 * must run before decryptStream, because decryptStream reads the shared decryptCipher field.
 * decryptStream feeds the input through that cipher in 1 MiB chunks, writes the plaintext, reports
 * progress to the listener and closes both streams.
 */
package app.language;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	public interface ProgressListener {
		public void onProgress( int progressInPercent );
	}



	public byte[] key = null;		 // the encryption key
	public byte[] iv = null;		  // the initialization vector (IV)
	public Cipher encryptCipher = null; 
	public Cipher decryptCipher = null;
	/**
	 * The constructor reads this when it allocates the IV, so changing it affects only instances
	 * built afterwards.
	 */
	public static int blockSize = 16;

	public AesCipher( byte[] aesKey ) {
		// copy the given key
		key = new byte[aesKey.length];
		System.arraycopy( aesKey, 0, key, 0, aesKey.length );

		// init our AES IV with a zero byte array
		iv = new byte[blockSize];
	}

	/**
	 * Both ciphers come from the "BC" provider and share one key spec and IV spec. A completed
	 * doFinal returns a cipher to its initialised state, so one init serves repeated decryptStream
	 * calls.
	 */
	public void initCiphers() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		encryptCipher = Cipher.getInstance( "AES/CBC/PKCS5Padding", "BC" );
		SecretKeySpec skeySpec = new SecretKeySpec( key, "AES" );
		IvParameterSpec ivSpec = new IvParameterSpec( iv );
		encryptCipher.init( Cipher.ENCRYPT_MODE, skeySpec, ivSpec );

		// init the cipher used for decryption
		decryptCipher = Cipher.getInstance( "AES/CBC/PKCS5Padding", "BC" );
		decryptCipher.init( Cipher.DECRYPT_MODE, skeySpec, ivSpec );
	}

	public void decryptStream( InputStream in, OutputStream out, ProgressListener progressListener ) {
		try {
			int bulksize = 1024 * 1024;
			byte[] buffer = new byte[bulksize];
			byte[] outBuffer = new byte[decryptCipher.getOutputSize( bulksize )];
			int count = 0;
			int total = 0;
			while ( ( count = in.read( buffer ) ) != -1 ) {
				int unEncryptedCount = decryptCipher.update( buffer, 0, count, outBuffer );
				out.write( outBuffer, 0, unEncryptedCount );
				total += unEncryptedCount;
				// Progress is total plaintext bytes over in.available(), capped at 90 so that 100
				// comes only after doFinal. If available() returns 0, the float division gives
				// Infinity, which casts to Integer.MAX_VALUE and is then capped to 90.
				int progress = (int) ( ( total / (float) in.available() ) * 100 );
				if ( progress >= 90 ) {
					progress = 90;
				}
				progressListener.onProgress( progress );
			}

			// finish the decryption
			int unEncryptedCount = decryptCipher.doFinal( outBuffer, 0 );
			out.write( outBuffer, 0, unEncryptedCount );

			// close the streams
			out.close();
			in.close();
			progressListener.onProgress( 100 );

		} catch ( Exception e ) {
			e.printStackTrace();
			throw new RuntimeException( e );
		}
	}
}
