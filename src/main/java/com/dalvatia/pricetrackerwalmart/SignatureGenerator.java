/*
 * Builds request signatures. canonicalize flattens a map into one string of sorted keys and one
 * string of values. generateSignature signs a string with an RSA private key given as Base64
 * PKCS#8 text and returns a Base64 signature. The inner ServiceKeyRep turns the decoded key bytes
 * into a PrivateKey.
 */
package com.dalvatia.pricetrackerwalmart;

import android.util.Base64;

import java.io.ObjectStreamException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyRep;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SignatureGenerator {
    /**
     * Keys are sorted through a TreeSet, so the output does not depend on map iteration order. For
     * a map of b to " 2" and a to 1, it returns "a;b;" and "1" newline "2" newline, with each
     * entry trimmed and terminated.
     */
    protected static String[] canonicalize(Map dataMap) {
        StringBuffer valueStr = new StringBuffer();
        StringBuffer keyStr = new StringBuffer();
        Set<String> keySet = dataMap.keySet();
        Iterable<String> sortedKeySet = new TreeSet<>(keySet);

        Iterator it = sortedKeySet.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = dataMap.get(key);
            keyStr.append(key.trim()).append(";");
            valueStr.append(value.toString().trim()).append("\n");
        }
        String[] out = new String[2];
        out[0] = keyStr.toString();
        out[1] = valueStr.toString();
        return out;
    }

    public String generateSignature(String secretKey, String data) throws ObjectStreamException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signer = Signature.getInstance("SHA256WithRSA");
        // A KeyRep of type PRIVATE in PKCS#8 format resolves to a PrivateKey through the RSA
        // KeyFactory.
        ServiceKeyRep keyRep = new ServiceKeyRep(KeyRep.Type.PRIVATE, "RSA", "PKCS#8", Base64.decode(secretKey.getBytes(), Base64.NO_WRAP));
        signer.initSign((PrivateKey) keyRep.readResolve());
        signer.update(data.getBytes("UTF-8"));
        byte[] sig = signer.sign();
        return Base64.encodeToString(sig, Base64.NO_WRAP);
    }

    class ServiceKeyRep extends KeyRep {
        public ServiceKeyRep(KeyRep.Type type, String algorithm, String format, byte[] encoded) {
            super(type, algorithm, format, encoded);
        }

        /**
         * This override lives in the same package, so generateSignature in the outer class can
         * call the otherwise protected readResolve.
         */
        @Override // java.security.KeyRep
        protected Object readResolve() throws ObjectStreamException {
            return super.readResolve();
        }
    }
}
