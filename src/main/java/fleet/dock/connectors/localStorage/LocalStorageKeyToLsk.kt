/*
 * Turns a LocalStorageKey into an LSK by copying its key and version unchanged.
 */
package fleet.dock.connectors.localStorage

import fleet.dock.api.LocalStorageKey

internal object LocalStorageKeyToLsk: (LocalStorageKey) -> LSK {
    override fun invoke(key: LocalStorageKey): LSK {
        return LSK(key.key, key.version)
    }

}
