/*
 * Saves a KeyGenerator's public key, private key and uuid, plus Device.sessionId, to a private app
 * file using Java object serialization, so they can be restored later. save writes that snapshot,
 * and load reads it back into this object's four fields. isSet then hands a loaded non-empty uuid
 * back to a KeyGenerator and to Device, and overwrites the file with an all-empty record, so a
 * stored set is handed over only once.
 */
package jp.co.norratro.furari.user

import android.content.Context
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Both save and delet write to this file name in MODE_PRIVATE, which replaces the earlier contents
 * each time.
 */
private const val FILE_LINE = "furariLine.obj"

/**
 * LINE登録したKeyを保持
 */
internal class KeyLineGenerator(private val keyFurari: KeyGenerator, private val c: Context?) {

    var public: String = ""
    var private: String = ""
    var uuid: String = ""
    var sessionId: String = ""

    // 保存
    fun save(): Result<Unit> = runCatching {
        val line = KeyLine(
            public = keyFurari.publicKey,
            private = keyFurari.privateKey,
            uuid = keyFurari.uuid,
            sessionId = Device.sessionId
        )
        // If c is null, ObjectOutputStream gets a null stream and throws, and runCatching turns
        // that into a failed Result instead of a crash.
        val outputStream = ObjectOutputStream(c?.openFileOutput(FILE_LINE, Context.MODE_PRIVATE))
        outputStream.writeObject(line)
        outputStream.close()
    }

    // 読み取り
    fun load(): Result<Unit> = runCatching {
        val inputStream = ObjectInputStream(c?.openFileInput(FILE_LINE))
        val readObject = inputStream.readObject() as KeyLine
        public = readObject.public
        private = readObject.private
        uuid = readObject.uuid
        sessionId = readObject.sessionId
        inputStream.close()
    }

    /**
     * This parameter shadows the constructor's keyFurari, so values go to whichever generator the
     * caller passes. An empty uuid, as after delet or before load, means nothing is stored.
     */
    fun isSet(keyFurari: KeyGenerator): Boolean {
        return if (uuid.isNotEmpty()) {
            keyFurari.publicKey = public
            keyFurari.privateKey = private
            keyFurari.uuid = uuid
            Device.sessionId = sessionId
            // The Result of clearing is ignored, so isSet returns true even if the file could not
            // be rewritten.
            delet(this)
            true
        } else {
            false
        }
    }

    // 削除
    private fun delet(generator: KeyLineGenerator): Result<Unit> = runCatching {
        val line = KeyLine(
            public = "",
            private = "",
            uuid = "",
            sessionId = ""
        )
        val outputStream = ObjectOutputStream(generator.c?.openFileOutput(FILE_LINE, Context.MODE_PRIVATE))
        outputStream.writeObject(line)
        outputStream.close()
    }

}
