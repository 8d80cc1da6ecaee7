package t3.dataman.listeners.masking.core.model.techniques;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Random;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.listeners.masking.core.model.MaskingMethod;

/**
 * Data masking technique "Hash": replaces the value with the SHA-256 of its text, in hex.
 */
public class HashTechnique extends MaskingMethod {

    /** The technique's id. */
    public static final String ID = "hash";

    /** A technique with default options; its options come from the job (the parent is not used). */
    public static HashTechnique create(Composite parent) {
        return new HashTechnique();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return "Hash";
    }

    @Override
    public Object mask(Object value, Random random) {
        // A missing value stays null rather than becoming the hash of "null".
        if (value == null) {
            return null;
        }
        try {
            // Hashes the value's text, so 42 and "42" give the same 64 lowercase hex characters.
            // Equal values stay equal across documents.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MaskingMethod copy() {
        HashTechnique m = new HashTechnique();
        m.options.putAll(options);
        return m;
    }
}
