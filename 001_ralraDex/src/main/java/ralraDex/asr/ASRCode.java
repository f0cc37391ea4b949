/*
 * Turns a string into decimal-number text and back with RSA over one fixed modulus held in static
 * fields. encode reads the string's platform-default bytes as a signed big integer and raises it
 * to the public exponent; decode parses the number, raises it to the private exponent and turns
 * the resulting bytes back into a string.
 */
package ralraDex.asr;

import java.math.BigInteger;

/**
 * Class that static encode and decode ASR.
 *
 */

public final class ASRCode {
	

	//RSA keys:
	private static BigInteger modulus;
	private static BigInteger privateKey;
	private static BigInteger publicKey;

	static {
		modulus = new BigInteger(
				"62458345852505921277485788344814732048174410327821300008692223705556124731729");
		privateKey = new BigInteger(
				"59206627341607494382773160213644433350042821505244971803116626824742541905473");
		publicKey = new BigInteger("65537");
	}
	
	public static String encode(String source){
		return encrypt(stringToNumber(source)).toString();
	}
	
	public static String decode(String source){
		try{
			// Text that is not a decimal integer gives null here instead of throwing.
			return decryptMassege(new BigInteger(source));
		}catch(NumberFormatException nfe){
			return null;
		}
	}
	
	private static String decryptMassege(BigInteger encrypted) {
		return numberToString(encrypted.modPow(privateKey, modulus));
	}
	
	private static String numberToString(BigInteger bigInteger) {
		return new String(bigInteger.toByteArray());
	}

	private static BigInteger encrypt(BigInteger bigIntMassage) {
		return bigIntMassage.modPow(publicKey, modulus);
	}

	private static BigInteger stringToNumber(String str) {
		// The number must stay below the modulus for modPow to give back the same value, so
		// callers keep each input short, as ASRWriter does with its short pieces.
		byte[] b= str.getBytes();		
		return new BigInteger(b);
	}

}
