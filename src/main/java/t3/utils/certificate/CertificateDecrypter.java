package t3.utils.certificate;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.math3.util.Pair;

/**
 * Reads a PEM client certificate file holding certificates and a passphrase-encrypted PKCS#8
 * private key, and writes them back as PEM with the key decrypted.
 */
public final class CertificateDecrypter {
    private static final Pattern PEM = Pattern.compile("-----BEGIN ([A-Z ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

    private CertificateDecrypter() {
    }

    /**
     * The certificates and the decrypted private keys of the PEM file at path. The algorithm
     * name, when not null, picks the key's algorithm (RSA by default).
     */
    public static Pair<List<Certificate>, List<Key>> decrypt(String path, char[] passphrase, String keyAlgorithm) throws CertificateException {
        List<Certificate> certificates = new ArrayList<>();
        List<Key> keys = new ArrayList<>();
        try {
            Matcher m = PEM.matcher(Files.readString(Path.of(path)));
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            while (m.find()) {
                byte[] der = Base64.getMimeDecoder().decode(m.group(2).trim());
                if (m.group(1).equals("CERTIFICATE")) {
                    certificates.add(factory.generateCertificate(new ByteArrayInputStream(der)));
                } else if (m.group(1).equals("ENCRYPTED PRIVATE KEY")) {
                    EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                    SecretKeyFactory skf = SecretKeyFactory.getInstance(info.getAlgName());
                    Cipher cipher = Cipher.getInstance(info.getAlgName());
                    cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new PBEKeySpec(passphrase)), info.getAlgParameters());
                    PKCS8EncodedKeySpec spec = info.getKeySpec(cipher);
                    keys.add(KeyFactory.getInstance(keyAlgorithm == null ? "RSA" : keyAlgorithm).generatePrivate(spec));
                }
            }
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException("Unable to read client certificate: " + e.getMessage(), e);
        }
        return new Pair<>(certificates, keys);
    }

    /** The certificates and keys as PEM text. */
    public static String toPem(List<Certificate> certificates, List<Key> keys) throws CertificateException {
        StringBuilder sb = new StringBuilder();
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes());
        for (Certificate certificate : certificates) {
            sb.append("-----BEGIN CERTIFICATE-----\n").append(encoder.encodeToString(certificate.getEncoded())).append("\n-----END CERTIFICATE-----\n");
        }
        for (Key key : keys) {
            sb.append("-----BEGIN PRIVATE KEY-----\n").append(encoder.encodeToString(key.getEncoded())).append("\n-----END PRIVATE KEY-----\n");
        }
        return sb.toString();
    }
}
