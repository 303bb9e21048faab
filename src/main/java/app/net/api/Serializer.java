/*
 * Converts Serializable objects to strings and back using Java serialization, writing each byte as
 * two letters: 'a' plus the high nibble, then 'a' plus the low nibble. serialize maps null to "",
 * and deserialize maps null or "" to null. Either direction prints the stack trace and returns
 * null on failure.
 */
package app.net.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer {
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			// Reverses bytesToHex, so "pp" gives (15 << 4) + 15 = 0xFF. An odd-length string
			// throws on charAt(i + 1), which deserialize catches and turns into null.
			bytes[i / 2] = (byte) ((byte)(hex.charAt(i) - 'a') << 4);
			bytes[i / 2] += (byte)(hex.charAt(i + 1) - 'a');
		}
		return bytes;
	}
	public static Object deserialize(String str) {
		if (str == null || str.length() == 0) return null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(hexToBytes(str));
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			return objectInputStream.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int i=0; i<bytes.length;i++) {
			// Byte 0x3C gives 'd' (high nibble 3) then 'm' (low nibble 12), and negative bytes
			// work because of the & 0xf mask.
			result.append( (char)(  (bytes[i] >> 4 & 0xf)+'a') ).append( (char)((bytes[i] & 0xf) + 'a') );
		}
		return result.toString();
	}
	public static String serialize(Serializable obj) {
		if (obj == null) return "";
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(obj);
			objectOutputStream.close();
			return bytesToHex(byteArrayOutputStream.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

}
