package net.syralia.util;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * No licence passes: unsigned, signed or missing, it is refused.
 */
public class LicenseTest {

	@Test
	public void everyLicenceIsRefused() {
		// Unsigned licence.
		assertFalse(new License(new ByteArrayInputStream("license.subscribers=50\n".getBytes())).isValid(false));
		License signed = new License(new ByteArrayInputStream(
				"license.subscribers=50\nlicense.maxkeysize=32\nlicense.signature=3045022100ab\n".getBytes()));
		// Carrying a signature does not make it pass.
		assertFalse(signed.isValid(false));
		// A file that does not exist is refused, also with true.
		assertFalse(new License("no-such-licence.properties", false).isValid(true));
	}
}
