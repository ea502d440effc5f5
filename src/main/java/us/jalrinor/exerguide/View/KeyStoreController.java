package us.jalrinor.exerguide.View;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import us.jalrinor.library.utility.TPUtility;

/**
 * KeyStoreController class that controls KeyStore interaction.
 */
public class KeyStoreController
{
    /**
     * KeyStore provider name.
     */
    final static String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * The alias used for our keys.
     */
    final static String KEY_ALIAS = "TrainerPlus";

    /**
     * RSA key algorithm.
     */
    final static String RSA = "RSA";

    /**
     * SHA256_WITH_RSA signature value.
     */
    public final String SHA256_WITH_RSA = "SHA256withRSA";

    /**
     * {@link KeyStore} object.
     */
    private KeyStore keyStore;

    /**
     * {@link Context} object.
     */
    private Context context;

    /**
     * Protected constructor; setupController must be called before any other method, since
     * keyStore is null until then.
     */
    protected KeyStoreController()
    {

    }

    /**
     * Sets up the KeyStoreController
     *
     * @param context {@link Context}
     */
    public void setupController(Context context)
    {
        try
        {
            this.context = context;

            /* Create a new instance of the KeyStore and load with some null values as we are creating a new KeyStore
               instance
             */
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // Loading with null is required before the Android keystore can be queried.
            keyStore.load(null);

            // Keys are generated only when the alias is missing; an existing pair is kept so
            // stored signatures still verify.
            if (!keyStore.containsAlias(KEY_ALIAS))
            {
                Log.i("KeyStoreController", "setupController: Key: " + KEY_ALIAS + " does not exist.");
                createKeys(context);
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged and swallowed, leaving keyStore possibly unset for later
            // calls.
            ex.printStackTrace();
            Log.i("KeyStoreController", "setupController: " + ex.getMessage());
        }
    }

    /**
     * Signs the user entered password and stores the signature.
     *
     * @param password {@link String}
     * @throws KeyStoreException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws UnrecoverableEntryException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws SignatureException
     */
    public void encryptPassword(String password) throws
            KeyStoreException,
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException,
            NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException, SignatureException
    {
        // Check if the key exists.
        if (!keyStore.containsAlias(KEY_ALIAS))
        {
            // We need to create the keys.
            createKeys(context);
        }

        // Sign the password and store the result.
        Prefs.putString("encryption", encrypt(password));
    }

    /**
     * Verifies the entered password against the stored signature.
     *
     * @param password {@link String}
     * @return {@link Boolean}
     */
    public boolean verifyPassword(String password)
    {
        // Get the stored signature.
        String encryption = Prefs.getString("encryption", "");

        // An empty stored signature means no password was ever saved, so verification fails
        // without touching the keystore.
        if (!encryption.isEmpty())
        {
            try
            {
                // Any keystore or signature error counts as a failed verification rather than
                // propagating.
                return verifyData(password, encryption);
            }
            catch (Exception ex)
            {
                // Inform Crashlytics of the exception.
                TPUtility.logErrorInCrashlytics(ex);
            }
        }

        return false;
    }

    /**
     * Creates the necessary keys required to implement KeyStore signing.
     *
     * @param context {@link Context}
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    private void createKeys(Context context) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException
    {
        AlgorithmParameterSpec parameterSpec;

        // Create a start and end time, for the validity range of the key pair that's about to be generated.
        Calendar start = Calendar.getInstance();
        // The certificate is valid for one year from creation, e.g. created in March, it expires
        // the next March.
        Calendar end = Calendar.getInstance();

        end.add(Calendar.YEAR, 1);

        // Initialize a KeyPair Generator which will help in generating set of key pairs.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA, ANDROID_KEY_STORE);

        // Below API 23 only KeyPairGeneratorSpec exists; from 23 KeyGenParameterSpec is required
        // and must name the digest and padding used by SHA256withRSA.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // < Android 6.0, the API level 23
            parameterSpec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(KEY_ALIAS)
                    .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            keyPairGenerator.initialize(parameterSpec);
        }
        else
        {
            // >= Android 6.0, the API level 23
            parameterSpec = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setCertificateSubject(new X500Principal("CN=" + KEY_ALIAS))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .build();

            keyPairGenerator.initialize(parameterSpec);
        }

        // Generating the pair stores it in the Android keystore under KEY_ALIAS; the returned pair
        // is not needed.
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Handles the actual signing of the data.
     *
     * @param data {@link String}
     * @return {@link String}
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws UnrecoverableEntryException
     * @throws KeyStoreException
     * @throws InvalidAlgorithmParameterException
     * @throws SignatureException
     */
    private String encrypt(String data) throws
            NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException,
            InvalidKeyException,
            IOException,
            UnrecoverableEntryException,
            KeyStoreException, InvalidAlgorithmParameterException, SignatureException
    {
        // The password is trimmed before signing but verifyData does not trim, so input with
        // surrounding spaces will not verify.
        byte[] dataBytes = data.trim().getBytes();

        /* Get the private key to do signing of the data */
        KeyStore.Entry secretKeyEntry = keyStore.getEntry(KEY_ALIAS, null);

        if (secretKeyEntry == null)
        {
            // Returns null when no usable private key exists; the caller then stores null.
            return null;
        }

        if (!(secretKeyEntry instanceof KeyStore.PrivateKeyEntry))
        {
            return null;
        }

        Signature s = Signature.getInstance(SHA256_WITH_RSA);
        s.initSign(((KeyStore.PrivateKeyEntry) secretKeyEntry).getPrivateKey());
        s.update(dataBytes);
        byte[] signature = s.sign();

        // Base64 DEFAULT inserts line breaks; verifyData decodes with the same flag, so the two
        // must stay in step.
        return Base64.encodeToString(signature, Base64.DEFAULT);
    }

    /**
     * Verify the previously signed data using the certificate of the key used to sign it.
     *
     * @param data                  {@link String}
     * @param encodedSignatureBytes {@link String}
     * @return {@link Boolean}
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws UnrecoverableEntryException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    public boolean verifyData(String data, String encodedSignatureBytes) throws
            KeyStoreException,
            CertificateException,
            NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException,
            InvalidKeyException, SignatureException, NoSuchProviderException, InvalidAlgorithmParameterException
    {
        byte[] dataBytes = data.getBytes();
        byte[] signatureBytes;

        if (encodedSignatureBytes == null)
        {
            return false;
        }
        else
        {
            // Decode the Signature bytes
            try
            {
                signatureBytes = Base64.decode(encodedSignatureBytes, Base64.DEFAULT);
            }
            catch (Exception ex)
            {
                // Failed to decode the Signature Bytes, return false.
                return false;
            }
        }

        // Verification uses the certificate from the same private key entry, so it only succeeds
        // while the original key pair still exists.
        KeyStore.Entry privateKeyEntry = keyStore.getEntry(KEY_ALIAS, null);

        if (privateKeyEntry == null)
        {
            return false;
        }

        if (!(privateKeyEntry instanceof KeyStore.PrivateKeyEntry))
        {
            return false;
        }

        Signature s = Signature.getInstance(SHA256_WITH_RSA);
        s.initVerify(((KeyStore.PrivateKeyEntry) privateKeyEntry).getCertificate());
        s.update(dataBytes);

        // Returns false for a mismatched signature; a malformed signature length may instead throw
        // SignatureException.
        return s.verify(signatureBytes);
    }

    /**
     * Remove the key from the KeyStore.
     *
     * @throws KeyStoreException
     */
    public void removeKey() throws KeyStoreException
    {
        // Deleting the key makes every stored signature unverifiable until a new password is
        // saved.
        if (keyStore.containsAlias(KEY_ALIAS))
        {
            keyStore.deleteEntry(KEY_ALIAS);
            Log.i("KeyStoreController", "removeKey: Key:" + KEY_ALIAS + " removed");
        }
        else
        {
            Log.i("KeyStoreController", "removeKey: Key:" + KEY_ALIAS + " does not exist");
        }
    }
}
