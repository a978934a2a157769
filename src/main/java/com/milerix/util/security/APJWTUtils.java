/*
 * Builds HS256-signed JWTs keyed by the AESCrypt password and AES-encrypts the result, and checks
 * the signature of plain JWTs to read their subject.
 */
package com.milerix.util.security;

import com.milerix.manager.log.APLog;
import com.milerix.util.APBase64;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.util.HashMap;
import java.util.Map;

public class APJWTUtils {
	private String TAG = "AP JWT";
	private AESCrypt crypt;
	
	public APJWTUtils(AESCrypt crypt) {
		this.crypt = crypt;
	}
	
	public String encodeJWT(String payload){
		 Map<String,Object> map = new HashMap<String, Object>();
		 map.put("alg", "HS256");
		 map.put("typ", "JWT");
		 // The secret given to signWith is the password after APBase64.encodeStrtoStr.
		 String jwt = Jwts.builder().setPayload(payload).setHeader(map).signWith(SignatureAlgorithm.HS256, APBase64.encodeStrtoStr(crypt.getPassword())).compact();
		 try {
			 return crypt.encrypt(jwt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when encryption throws, so callers then get an empty string.
		return "";
	}
	
	public String decodeJWT(String signingKey, String jwt){
		try {
		    Claims claims = Jwts.parser()         
		       .setSigningKey(signingKey)
		       .parseClaimsJws(jwt).getBody();
		    return claims.getSubject();
		} catch (SignatureException e) {
			APLog.printError(TAG, e);
			return "error";
		} 
	}
}
