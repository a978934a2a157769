/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7Padding and carries ciphertext as Base64 text.
 * Each instance draws a random 16-letter IV and derives a password either from the configured
 * private key or from a fresh random 32-letter key. makeKey turns any key string into a 256-bit
 * key. encrypt always uses the stored key and IV, while the decrypt overloads take their key, and
 * sometimes their IV, from the caller, a response header or the random key. The single Cipher
 * object is re-initialised at the start of every call.
 */
package com.milerix.util.security;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.ws.wsrequest.APWSRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class encrypt and decrypt with AES Algorithm.
 * 
 */
public class AESCrypt {

	/**
	 * Sixteen random lowercase letters whose bytes are the IV for encrypt and the two-argument
	 * decrypt; getIV returns it.
	 */
	private String IV;// 16 bytes private vector
	private AlgorithmParameterSpec spec;
	private final Cipher cipher;
	private final SecretKeySpec key;
	/**
	 * Output of getKeyEncrypt; it is 32 characters when the source has at least 16, and APJWTUtils
	 * uses it as the signing secret.
	 */
	private String password;
	/**
	 * Set only by the no-argument constructor and null otherwise, so getKeyDecrypt() and the
	 * custom-key branch of decrypt need an object built that way.
	 */
	private String randomKey;

	public AESCrypt(APLocalConfiguration configuration) throws Exception {
		IV = generateRandomIV();
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		password = getKeyEncrypt(configuration);
		key = makeKey(password);
		spec = generateIV();
	}
	
	public AESCrypt() throws Exception {
		IV = generateRandomIV();
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		randomKey = generateRandomKey();
		password = getKeyEncrypt(randomKey);
		key = makeKey(password);
		spec = generateIV();
	}

	public String getIV(){
		return IV;
	}
	
	private AlgorithmParameterSpec generateIV() {
		byte[] bytesIV = IV.getBytes();
		return new IvParameterSpec(bytesIV);
	}

	public String decrypt(String result, String keyDecrypt, String ivRequest) throws Exception {
		byte[] bytesIV = ivRequest.getBytes();
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(bytesIV);
		// ivRequest has to yield exactly 16 bytes, or init throws
		// InvalidAlgorithmParameterException.
		cipher.init(Cipher.DECRYPT_MODE, makeKey(keyDecrypt), ivSpec);
		byte[] enc =  Base64.decode(result, Base64.DEFAULT);
		byte[] results = cipher.doFinal(enc);
		return new String(results, "UTF-8");
		
	}

	public String decrypt(NetworkResponse response,	APWSRequest request) throws Exception {
		// When the request is not encoded, the body is returned as plain UTF-8 text.
		String dataResponse = new String(response.data, "UTF-8");
		if(request.isEncodeRequest()){
			String keyDecrypt;
			String ivRequest;
			if(request.isGenerateCustomKey()){
				keyDecrypt = getKeyDecrypt(MileRixModuleManagerBase.getLocalConfiguration());
				// AES takes a 16-byte IV: the last 16 characters of the random key.
				ivRequest = getKeyDecrypt().substring(0, 16);
			} else {
				// In this branch the IV comes from the X-AP-Secret response header, while in both
				// branches the key is derived from the configured private key.
				ivRequest = response.headers.get("X-AP-Secret");
				keyDecrypt = getKeyDecrypt(MileRixModuleManagerBase.getLocalConfiguration());
			}
			dataResponse = decrypt(dataResponse, keyDecrypt, ivRequest);
		}
		
		return dataResponse;
		
	}
	
	public String decrypt(String request, String keyDecrypt) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, makeKey(keyDecrypt), spec);
		byte[] enc =  Base64.decode(request, Base64.DEFAULT);
		byte[] results = cipher.doFinal(enc);
		return new String(results, "UTF-8");
		
	}

	/**
	 * Copies at most 32 UTF-8 bytes into a zeroed 32-byte array, so every call gives an AES-256
	 * key: a 20-byte string leaves the last 12 bytes zero, and anything past 32 bytes is dropped.
	 */
	private SecretKeySpec makeKey(String keyEncrypt) {
		byte[] aesKey = new byte[32];
		Arrays.fill( aesKey, (byte)0x0 );
		byte[] passwordBytes = {};
		try {
			passwordBytes = keyEncrypt.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int length = passwordBytes.length < aesKey.length ? passwordBytes.length : aesKey.length;
		System.arraycopy(passwordBytes, 0, aesKey, 0, length);
		return new SecretKeySpec(aesKey, "AES");
	}		

	public String encrypt(String request) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException  {
		byte[] source = request.getBytes("UTF8");
		// encrypt
		cipher.init(Cipher.ENCRYPT_MODE, key, spec);
		byte[] out = cipher.doFinal(source);
		// Base64.DEFAULT breaks its output into lines, so the separators are stripped to leave a
		// single line.
		return Base64.encodeToString(out, Base64.DEFAULT).replaceAll(System.getProperty("line.separator"), "");
	}

	private String generateRandomIV() {
		String  AB  = "abcdefghijklmnopqrstuvwxyz";
		char[] chars = AB.toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new SecureRandom();
		for (int i = 0; i < 16; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();
	}
	
	private String generateRandomKey() {
		String  AB  = "abcdefghijklmnopqrstuvwxyz";
		char[] chars = AB.toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new SecureRandom();
		for (int i = 0; i < 32; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	public String getPassword() {
		return password;
	}
	
	/**
	 * With the 20-character key abcdefghijklmnopqrst the result is abcdefghijklmnop twice; a
	 * 5-character key doubles to 10 and then 20 characters.
	 */
	private String getKeyEncrypt(APLocalConfiguration configuration) {
		String privateKey = configuration.getPrivateKey();
		if(privateKey.length() < 16){
			while(privateKey.length()<16){
				privateKey = privateKey.concat(privateKey);
			}
		} else {
			privateKey = privateKey.substring(0, 16) + privateKey.substring(0, 16);
		}
		return privateKey;
	}
	
	
	private String getKeyEncrypt(String privateKey) {
		if(privateKey.length() < 16){
			while(privateKey.length()<16){
				privateKey = privateKey.concat(privateKey);
			}
		} else {
			privateKey = privateKey.substring(0, 16) + privateKey.substring(0, 16);
		}
		return privateKey;
	}
	
	/**
	 * Takes the last 16 characters where getKeyEncrypt takes the first: abcdefghijklmnopqrst gives
	 * efghijklmnopqrst twice, so keys longer than 16 give a different key here. A key of exactly
	 * 16 stays at 16 characters, and makeKey pads it with zeros.
	 */
	public String getKeyDecrypt(APLocalConfiguration configuration) {
		String privateKey = configuration.getPrivateKey();
		if(privateKey.length() > 16){
			int startIndex = privateKey.length()-16;
			privateKey = privateKey.substring(startIndex) + privateKey.substring(startIndex);
		} else {
			while(privateKey.length()<16){
				privateKey = privateKey.concat(privateKey);
			}
		}
		return privateKey;
	}
	
	/**
	 * For the 32-letter random key this yields letters 17 to 32 repeated.
	 */
	public String getKeyDecrypt() {
		String privateKey = randomKey;
		if(privateKey.length() > 16){
			int startIndex = privateKey.length()-16;
			privateKey = privateKey.substring(startIndex) + privateKey.substring(startIndex);
		} else {
			while(privateKey.length()<16){
				privateKey = privateKey.concat(privateKey);
			}
		}
		return privateKey;
	}

	public String getRandomKey() {
		return randomKey;
	}
}
