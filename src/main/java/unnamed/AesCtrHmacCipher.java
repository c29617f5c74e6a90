/*
 * Encrypts segments with AES-CTR and appends a truncated HMAC tag to each, using keys derived per
 * instance. The constructor picks a random salt and a 7-byte nonce prefix, writes them after a
 * length byte into the header, and runs HKDF over the key material with that salt to get both
 * keys. Each segment call builds its IV from the nonce and a counter, runs the cipher, then MACs
 * the IV plus the bytes just written. The counter, Cipher and Mac are shared, so the calls are
 * synchronized and segments must come in stream order.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCtrHmacCipher implements SegmentCipher {
    public final AesCtrHmacParams params;
    /**
     * Segment index fed into segmentIv; it is incremented after every init, so successive segments
     * of one instance get different counter values.
     */
    public long counter;
    public final Cipher cipher;
    public final Mac mac;
    public final byte[] nonce;
    /**
     * Layout: one length byte, then keySize salt bytes, then the 7 nonce-prefix bytes; it is
     * flipped so reading starts at the length byte.
     */
    public final ByteBuffer header;
    public final SecretKeySpec encryptionKey;
    public final SecretKeySpec macKey;

    public AesCtrHmacCipher(AesCtrHmacParams aesCtrHmacParams, byte[] keyMaterial) throws InvalidKeyException {
        this.params = aesCtrHmacParams;
        this.counter = 0L;
        this.cipher = (Cipher) EngineFactory.CIPHER.provider.get("AES/CTR/NoPadding");
        this.mac = (Mac) EngineFactory.MAC.provider.get(aesCtrHmacParams.macAlgorithm);
        this.counter = 0L;
        // A fresh salt for each instance gives fresh derived keys even when the same key material
        // is reused.
        byte[] salt = SecureRandomBytes.randomBytes(aesCtrHmacParams.keySize);
        byte[] noncePrefix = SecureRandomBytes.randomBytes(7);
        this.nonce = noncePrefix;
        // headerLength() must be at least 1 + keySize + 7, or the puts below overflow the buffer.
        ByteBuffer headerBuffer = ByteBuffer.allocate(aesCtrHmacParams.headerLength());
        this.header = headerBuffer;
        headerBuffer.put((byte) aesCtrHmacParams.headerLength());
        headerBuffer.put(salt);
        headerBuffer.put(noncePrefix);
        ((Buffer) headerBuffer).flip();
        // HKDF yields keySize + 32 bytes: with keySize 16, bytes 0–15 become the AES key and bytes
        // 16–47 the 32-byte MAC key.
        byte[] derivedKeys = MspHelper.hkdf(aesCtrHmacParams.hashAlgorithm, aesCtrHmacParams.salt, salt, keyMaterial, aesCtrHmacParams.keySize + 32);
        this.encryptionKey = new SecretKeySpec(derivedKeys, 0, aesCtrHmacParams.keySize, "AES");
        this.macKey = new SecretKeySpec(derivedKeys, aesCtrHmacParams.keySize, 32, aesCtrHmacParams.macAlgorithm);
    }

    @Override
    public final ByteBuffer header() {
        return this.header.asReadOnlyBuffer();
    }

    @Override
    public final synchronized void encryptSegment(ByteBuffer plaintextSink, ByteBuffer ciphertextSink, ByteBuffer ciphertextChunk) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException, InvalidAlgorithmParameterException {
        // Remembers where this segment's output starts, so the tag covers only this segment and
        // not earlier data already in the buffer.
        int startPosition = ciphertextChunk.position();
        byte[] segmentIv = AesCtrHmacParams.segmentIv(this.nonce, this.counter, false);
        this.cipher.init(1, this.encryptionKey, new IvParameterSpec(segmentIv));
        this.counter++;
        // plaintextSink and then ciphertextSink are encrypted as one continuous input, both
        // written into ciphertextChunk.
        this.cipher.update(plaintextSink, ciphertextChunk);
        this.cipher.doFinal(ciphertextSink, ciphertextChunk);
        // flip on the duplicate sets its limit to the end of the new ciphertext, then position
        // moves to startPosition: a start of 10 with 64 bytes written gives the range 10–74. The
        // original buffer's position is left alone.
        ByteBuffer tagInput = ciphertextChunk.duplicate();
        ((Buffer) tagInput).flip();
        ((Buffer) tagInput).position(startPosition);
        this.mac.init(this.macKey);
        // The IV goes into the MAC first, so a tag binds the ciphertext to its segment's counter.
        this.mac.update(segmentIv);
        this.mac.update(tagInput);
        // The full MAC output is cut to tagSize bytes and written right after the ciphertext.
        ciphertextChunk.put(this.mac.doFinal(), 0, this.params.tagSize);
    }

    @Override
    public final synchronized void decryptSegment(ByteBuffer ciphertextSource, ByteBuffer plaintextChunk) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException, InvalidAlgorithmParameterException {
        int startPosition = plaintextChunk.position();
        byte[] segmentIv = AesCtrHmacParams.segmentIv(this.nonce, this.counter, true);
        // Mode 1 (ENCRYPT_MODE) also decrypts in CTR mode, because both directions XOR the same
        // keystream.
        this.cipher.init(1, this.encryptionKey, new IvParameterSpec(segmentIv));
        this.counter++;
        this.cipher.doFinal(ciphertextSource, plaintextChunk);
        ByteBuffer tagInput = plaintextChunk.duplicate();
        ((Buffer) tagInput).flip();
        ((Buffer) tagInput).position(startPosition);
        this.mac.init(this.macKey);
        this.mac.update(segmentIv);
        this.mac.update(tagInput);
        plaintextChunk.put(this.mac.doFinal(), 0, this.params.tagSize);
    }
}
