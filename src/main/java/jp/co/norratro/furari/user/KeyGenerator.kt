/*
 * Loads or creates this install's UUID and RSA key pair, then reports through InitListener. With
 * flagInit true, construction starts the chain: getUuidFile reads the UUID file, then getKeyFile
 * reads the stored keys. Without a UUID file, getOldFile migrates from the older key file, asks
 * the server for a UUID, or creates fresh values. The migration and server paths register the new
 * public key through PostOverwriteLoginInformationRequest, then save and call onSuccess. Locally
 * created values reach onSuccess without being saved here. Failures go to PostErrorLogRequest
 * together with the debug step marker reached.
 */
package jp.co.norratro.furari.user

import android.content.Context
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import java.io.FileNotFoundException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import jp.co.norratro.furari.App.Startup.Personal.Key.KeyData
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.okhttp.api.GetUuidRequest
import jp.co.norratro.furari.okhttp.api.PostErrorLogRequest
import jp.co.norratro.furari.okhttp.api.PostOverwriteLoginInformationRequest

private const val FILE_UUID = "furariUUID.obj"
private const val FILE_KEY = "furariNewKey.obj"
private const val FILE_OLD_KEY = "furariKey.obj"
private const val PUBLICK_KEY_HEAD = "-----BEGIN PUBLIC KEY-----\n"
private const val PUBLICK_KEY_TAIL = "\n-----END PUBLIC KEY-----"

class KeyGenerator(
    private val context: Context?,
    private val listener: InitListener,
    private val flagInit: Boolean = true
) {
    /**
     * These stay empty until a load path fills them, and onSuccess receives this instance once
     * they are set.
     */
    var uuid = ""
    var publicKey = ""
    var privateKey = ""

    init {
        if (flagInit) {
            getUuidFile()
        }
    }

    interface InitListener {
        fun onSuccess(keyGenerator: KeyGenerator): KeyGenerator
    }

    private fun getUuidFile() {
        var debug = "1"
        try {
            // UUID here is this package's own type with a number field, not java.util.UUID, which
            // is only used fully qualified below.
            ObjectInputStream(context!!.openFileInput(FILE_UUID)).run {
                debug = "2"
                val fileUuid = readObject() as UUID
                debug = "3"
                uuid = fileUuid.number
            }
            debug = "4"
            getKeyFile()
        } catch (e: FileNotFoundException) {
            // A missing UUID file means no current-format data, so control falls back to the older
            // key file.
            getOldFile()

        } catch (e: NullPointerException) {
            ProgressBar.hidden()
            // The dialog needs a fragment manager, so it appears only when the context is an
            // AppCompatActivity; otherwise this branch ends silently.
            val activity = context as? AppCompatActivity
            if (activity != null) ConfirmDialog(
                    false,
                    "未ログインです。",
                    "OK",
                    null,
                    null
            ).show(activity.supportFragmentManager, null)

        } catch (e: ClassCastException) {
            // The stored file holds an unexpected type: issue a new UUID and key pair
            try {
                ObjectInputStream(context!!.openFileInput(FILE_UUID)).run {
                    debug = "reset_1"
                    val fileKey = readObject() as String
                    debug = "reset_2"
                    // firstCreateFlag marks that this install's identity was generated on the
                    // device rather than loaded.
                    firstCreateFlag = true
                    debug = "reset_3"
                    uuid = java.util.UUID.randomUUID().toString().replace("-", "").uppercase()
                    debug = "reset_4"
                    createKey()
                    debug = "reset_5"
                    listener.onSuccess(this@KeyGenerator)
                }
            } catch (e: Exception) {
                val catchName = "KeyGenerator.getUuidFile()"
                val message = "${catchName}: ${e}"
                if (debug != "4") PostErrorLogRequest(context, debug, message, null)
            }
        } catch (e: Exception) {
            val catchName = "KeyGenerator.getUuidFile()"
            val message = "${catchName}: ${e}"
            // Marker "4" means control already passed to getKeyFile, which logs its own failures.
            if (debug != "4") PostErrorLogRequest(context, debug, message, null)
        }
    }

    private fun getKeyFile() {
        var debug = "1"
        try {
            val keyLine: Key
            ObjectInputStream(context!!.openFileInput(FILE_KEY)).run {
                debug = "2"
                keyLine = readObject() as Key
            }
            debug = "3"
            publicKey = keyLine.publicKey
            debug = "4"
            privateKey = keyLine.privateKey
            listener.onSuccess(this@KeyGenerator)
        } catch (e: Exception) {
            val catchName = "KeyGenerator.getKeyFile()"
            val message = "${catchName}: ${e}"
            PostErrorLogRequest(context, debug, message, null)

        }
    }

    private fun getOldFile() {
        var debug = "1"
        try {
            ObjectInputStream(context!!.openFileInput(FILE_OLD_KEY)).run {
                debug = "2"
                // Only uniqueKey is carried over from the old format; a new key pair is generated
                // and then registered with the server under that UUID.
                val oldKey = readObject() as KeyData
                debug = "3"
                uuid = oldKey.uniqueKey
                debug = "4"
                createKey()
                debug = "5"
                postOverwriteLoginInformationRequest()
            }
        } catch (e: FileNotFoundException) {
            // With no old file either, a fresh identity is made: a 36-character random UUID minus
            // its 4 hyphens gives 32 uppercase hex characters.
            firstCreateFlag = true
            uuid = java.util.UUID.randomUUID().toString().replace("-", "").uppercase()
            createKey()
            listener.onSuccess(this@KeyGenerator)
        } catch (e: ClassNotFoundException) {
            // The old file exists, but its class can't be resolved, so the UUID is fetched from
            // the server instead.
            getUuidRequest()
        } catch (e: Exception) {
            val catchName = "KeyGenerator.getOldFile()"
            val message = "${catchName}: ${e}"
            // Marker "4" means the failure happened in createKey, which logs its own errors.
            if (debug != "4") PostErrorLogRequest(context, debug, message, null)
        }
    }

    /**
     * Makes a 2048-bit RSA pair. The public key is X.509-encoded, base64 on one line, and wrapped
     * in PEM markers; the private key is PKCS#8, base64. A failure is logged and the method
     * returns normally, so callers go on with whatever key strings were already set.
     */
    private fun createKey() {
        var debug = "1"
        try {
            val keyPairGenerator = KeyPairGenerator.getInstance("RSA")
            debug = "2"
            keyPairGenerator.initialize(2048)
            debug = "3"
            val keyPair = keyPairGenerator.generateKeyPair()
            debug = "4"
            val publicKeyBuilder = StringBuilder()
            debug = "5"
            // NO_CLOSE keeps the default line wrapping; the public key's line breaks are stripped below
            publicKeyBuilder.append(Base64.encodeToString(keyPair.public.encoded, Base64.NO_CLOSE))
            debug = "6"
            val publicKeyBody = publicKeyBuilder.replace(Regex("\n"), "")
            debug = "7"
            publicKey = PUBLICK_KEY_HEAD + publicKeyBody + PUBLICK_KEY_TAIL
            debug = "9"
            val privateKeyBody = Base64.encodeToString(keyPair.private.encoded, Base64.NO_CLOSE)
            debug = "10"
            privateKey = "${privateKeyBody}"
        } catch (e: Exception) {
            val catchName = "KeyGenerator.createKey()"
            val message = "${catchName}: ${e}"
            PostErrorLogRequest(context, debug, message, null)
        }
    }

    private fun insuranceSave(generator: KeyGenerator) {
        // Also writes the old-format file, holding only the UUID and public key, with null for its
        // last two fields.
        ObjectOutputStream(generator.context!!.openFileOutput(FILE_OLD_KEY, Context.MODE_PRIVATE)).run {
            val keyData = KeyData(generator.uuid, generator.publicKey, null, null)
            writeObject(keyData)
            close()
        }
    }

    /**
     * Writes the UUID file, then the key file, then the old-format file, in that order. An
     * exception stops the remaining writes and is logged with the step reached.
     */
    fun save() {
        var debug = "1"
        try {
            val uuidFile = UUID(uuid)
            debug = "2"
            val keyLine = Key(publicKey, privateKey)
            debug = "3"
            ObjectOutputStream(context!!.openFileOutput(FILE_UUID, Context.MODE_PRIVATE)).run {
                debug = "4"
                writeObject(uuidFile)
                debug = "5"
                close()
            }
            debug = "6"
            ObjectOutputStream(context.openFileOutput(FILE_KEY, Context.MODE_PRIVATE)).run {
                debug = "7"
                writeObject(keyLine)
                debug = "8"
                close()
            }
            debug = "9"
            insuranceSave(this@KeyGenerator)
        } catch (e: Exception) {
            val catchName = "KeyGenerator.save()"
            val message = "${catchName}: ${e}"
            PostErrorLogRequest(context, debug, message, null)
        }
    }

    /**
     * Rebuilds a PrivateKey from the stored base64 PKCS#8 string; it throws if the string is not
     * valid base64 or not a valid RSA key.
     */
    fun getPrivateKey_2(): PrivateKey {

        val privateKey = Base64.decode(this.privateKey, Base64.NO_WRAP)
        val keySpec = PKCS8EncodedKeySpec(privateKey)
        val kf: KeyFactory = KeyFactory.getInstance("RSA")

        return kf.generatePrivate(keySpec)

    }

    /**
     * Takes the server-issued UUID, generates a new key pair for it, and registers the public key.
     */
    private fun getUuidRequest() = GetUuidRequest(context, object : GetUuidRequest.Listener {
        override fun onSuccess(uuid: String) {
            this@KeyGenerator.uuid = uuid
            createKey()
            postOverwriteLoginInformationRequest()
        }

    })

    /**
     * save and onSuccess run only from this success callback, so the identity is persisted only
     * after the server has accepted the UUID and public key.
     */
    private fun postOverwriteLoginInformationRequest() = PostOverwriteLoginInformationRequest(context, uuid, publicKey, object : PostOverwriteLoginInformationRequest.Listener {
        override fun onSuccess() {
            save()
            listener.onSuccess(this@KeyGenerator)
        }
    })

    companion object {
        // Shared by every KeyGenerator instance; this class sets it to true and never resets it.
        var firstCreateFlag = false
    }
}
