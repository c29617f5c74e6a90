/*
 * Encrypts and decrypts data segment by segment with AES in CTR mode, building each segment's IV
 * from a stored base IV and a running counter. Both operations re-initialise the shared Cipher and
 * then advance the counter, so segments must be processed in stream order, and the counter is
 * shared by both directions. The header buffer is handed out only as a read-only view.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCtrCipher implements SegmentCipher {
    /**
     * Number of segments processed so far; it picks the next segment's IV and is shared by encrypt
     * and decrypt.
     */
    public long counter;
    public Serializable key;
    public Object cipher;
    public Serializable iv;
    public Comparable buffer;

    @Override
    public ByteBuffer header() {
        // A read-only view shares content with the header but has its own position, so a caller
        // reading it does not move the stored buffer.
        return ((ByteBuffer) this.buffer).asReadOnlyBuffer();
    }

    @Override
    public void encryptSegment(ByteBuffer ciphertextSource, ByteBuffer plaintextSink, ByteBuffer ciphertextChunk) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException, InvalidAlgorithmParameterException {
        // The lock keeps init, the counter increment and the cipher calls of one segment together
        // when several threads share the instance.
        synchronized (this) {
            ((Cipher) this.cipher).init(1, (SecretKeySpec) this.key, AesCtrParams.segmentIv((byte[]) this.iv, this.counter, false));
            this.counter++;
            // When the second buffer still has bytes, the segment is the first buffer followed by
            // the second: update consumes the first and doFinal the second, both writing to
            // ciphertextChunk; otherwise a single doFinal covers the segment.
            if (plaintextSink.hasRemaining()) {
                ((Cipher) this.cipher).update(ciphertextSource, ciphertextChunk);
                ((Cipher) this.cipher).doFinal(plaintextSink, ciphertextChunk);
            } else {
                ((Cipher) this.cipher).doFinal(ciphertextSource, ciphertextChunk);
            }
        }
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE; in CTR mode both directions XOR the same keystream, so this
     * mode also decrypts.
     */
    @Override
    public synchronized void decryptSegment(ByteBuffer ciphertextChunk, ByteBuffer plaintextChunk) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException, InvalidAlgorithmParameterException {
        ((Cipher) this.cipher).init(1, (SecretKeySpec) this.key, AesCtrParams.segmentIv((byte[]) this.iv, this.counter, true));
        this.counter++;
        ((Cipher) this.cipher).doFinal(ciphertextChunk, plaintextChunk);
    }
}
