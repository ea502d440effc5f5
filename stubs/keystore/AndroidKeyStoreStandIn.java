// Stand-in for the device's "AndroidKeyStore" JCA provider: an in-memory key store and RSA key pair generator, so the app's keystore code runs without a device.
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider
{
    static final String NAME = "AndroidKeyStore";

    /** Stored key pairs by alias, shared by every KeyStore instance, like the device's store. */
    static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn()
    {
        super(NAME, "1.0", "In-memory stand-in for AndroidKeyStore");
        put("KeyStore." + NAME, Store.class.getName());
        // Only RSA pairs can be generated here, while the device provider also offers EC pairs and
        // secret keys.
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Adds the provider once; call before the app's keystore code runs. */
    public static void install()
    {
        if (Security.getProvider(NAME) == null)
        {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /** Certificate that only carries the public key of a stored pair. */
    static final class KeyCertificate extends Certificate
    {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) { super("StandIn"); this.publicKey = publicKey; }
        @Override public PublicKey getPublicKey() { return publicKey; }
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        /**
         * Neither verify method checks anything, and this certificate is not X.509, whereas the
         * device store returns a self-signed X.509 certificate for each generated pair.
         */
        @Override public void verify(PublicKey key) { }
        @Override public void verify(PublicKey key, String sigProvider) { }
        @Override public String toString() { return "KeyCertificate[" + publicKey.getAlgorithm() + "]"; }
    }

    /** KeyStore "AndroidKeyStore": key entries live in ENTRIES; load(null) is all it needs. */
    public static final class Store extends KeyStoreSpi
    {
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) { return ENTRIES.get(alias); }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public int engineSize() { return ENTRIES.size(); }
        /**
         * This is always null here, while the device store reports when each entry was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public Key engineGetKey(String alias, char[] password) { return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getPrivateKey() : null; }
        @Override public Certificate engineGetCertificate(String alias) { return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getCertificate() : null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getCertificateChain() : null; }
        /**
         * Importing keys is refused here, but the device store accepts imported key entries.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException("keys come from the KeyPairGenerator"); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException("keys come from the KeyPairGenerator"); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException("keys come from the KeyPairGenerator"); }
    }

    /** KeyPairGenerator "RSA": a real 2048-bit pair, stored under the alias of the KeyGenParameterSpec. */
    public static final class Generator extends KeyPairGeneratorSpi
    {
        private String alias;
        @Override public void initialize(int keysize, SecureRandom random) { throw new UnsupportedOperationException("initialize with a KeyGenParameterSpec"); }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
        {
            try
            {
                // Only the spec's public getter, looked up by name so a spec from any Robolectric sandbox works.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            }
            catch (ReflectiveOperationException | NullPointerException ex)
            {
                throw new InvalidAlgorithmParameterException("expected a KeyGenParameterSpec", ex);
            }
        }

        @Override public KeyPair generateKeyPair()
        {
            try
            {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // The spec's key size and other settings are ignored, so every pair is 2048-bit
                // RSA held in this process, and its private key can be exported, which a key held
                // by the device cannot.
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {new KeyCertificate(pair.getPublic())}));
                return pair;
            }
            catch (GeneralSecurityException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
    }
}
