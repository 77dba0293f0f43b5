// Stand-ins for a crypto engine library's factory types; javax.crypto does the work.
package cipher

import java.security.Provider
import javax.crypto.Cipher

interface EngineFactory {
    fun create(): Any?
}

/** Makes ciphers of [transformation]. */
class EngineProvider(private val transformation: String) {
    /** A new cipher from [provider], or from the first provider that has it when null. */
    fun getInstance(provider: Provider?): Cipher =
        if (provider == null) Cipher.getInstance(transformation) else Cipher.getInstance(transformation, provider)
}
