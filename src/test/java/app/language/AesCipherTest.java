/*
 * Encrypts a small UTF-8 article with AES/CBC/PKCS5Padding under AppUtils.getKC5, writes it to the
 * app's files directory, and reads it back through AesCipher.decryptStream, which reports progress
 * to a callback. One test expects the exact bytes back and a last progress value of 100. The other
 * flips one key bit and expects a RuntimeException instead of output.
 */
package app.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An article stored as article.html.Crypt.sec reads back with the build's key, and only with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesCipherTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Holds a non-ASCII character, so the byte-for-byte check also covers a multi-byte UTF-8
	 * sequence.
	 */
	private final byte[] html = "<html><body>Article é</body></html>".getBytes(StandardCharsets.UTF_8);

	private File encryptedArticle() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppUtils.getKC5(ctx), "AES"), new IvParameterSpec(new byte[16]));
		File file = new File(ctx.getFilesDir(), "article.html.Crypt.sec");
		Files.write(file.toPath(), cipher.doFinal(html));
		return file;
	}

	private byte[] decrypt(byte[] key, File file, List<Integer> progress) throws Exception {
		AesCipher aes = new AesCipher(key);
		aes.initCiphers();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each progress value that decryptStream reports is appended to the list, so the caller
		// can read the last one.
		aes.decryptStream(new FileInputStream(file), out, progress::add);
		return out.toByteArray();
	}

	@Test
	public void decryptsAnArticleWithTheBuildKey() throws Exception {
		List<Integer> progress = new ArrayList<>();
		assertArrayEquals(html, decrypt(AppUtils.getKC5(ctx), encryptedArticle(), progress));
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
	}

	@Test
	public void aWrongKeyGivesNoArticle() throws Exception {
		byte[] wrong = AppUtils.getKC5(ctx).clone();
		// XOR with 1 flips the lowest bit of the first byte, giving a key one bit away from the
		// right one; the test expects decryption with it to throw a RuntimeException.
		wrong[0] ^= 1;
		File article = encryptedArticle();
		assertThrows(RuntimeException.class, () -> decrypt(wrong, article, new ArrayList<Integer>()));
	}
}
