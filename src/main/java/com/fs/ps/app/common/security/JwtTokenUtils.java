/*
 * Issues and reads signed keys bound to an email, with an expiry; the signing secret comes from
 * the jwt.secret setting.
 */
package com.fs.ps.app.common.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenUtils {

    private final Key key;

    public JwtTokenUtils(@Value("${jwt.secret}") String secret) {
        // jjwt's hmacShaKeyFor throws WeakKeyException when the secret's UTF-8 bytes are fewer
        // than 32 (256 bits).
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    public String generateToken(long validitySeconds, String email) {
        Date now = new Date();
        // Both dates come from the same now. validitySeconds times 1000 gives milliseconds in
        // long, so 3600 expires one hour after issue.
        return Jwts.builder().setSubject(email).setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + validitySeconds * 1000)).signWith(key).compact();
    }

    public boolean isTokenExpired(String token) {
        try {
            // The parser throws ExpiredJwtException for a past expiry, which is caught as true.
            // Other parse failures, such as a bad signature or a malformed key, propagate as
            // exceptions rather than returning false.
            return getClaims(token).getExpiration().before(new Date());
        } catch (ExpiredJwtException e) {
            return true;
        }
    }

    public String getEmailFromToken(String token) {
        try {
            return getClaims(token).getSubject();
        } catch (ExpiredJwtException e) {
            // An expired key still yields its email, read from the claims the exception carries.
            return e.getClaims().getSubject();
        }
    }

    private Claims getClaims(String token) {
        // Builds a new parser on each call, checking the signature against the same key used to
        // sign.
        return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody();
    }
}
