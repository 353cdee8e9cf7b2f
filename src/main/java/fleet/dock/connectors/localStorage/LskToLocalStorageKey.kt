/*
 * Does the reverse of LocalStorageKeyToLsk, building a LocalStorageKey from an LSK's key and
 * version.
 */
package fleet.dock.connectors.localStorage

import fleet.dock.api.LocalStorageKey

internal object LskToLocalStorageKey: (LSK) -> LocalStorageKey {
    override fun invoke(lsk: LSK): LocalStorageKey {
        return LocalStorageKey(lsk.key, lsk.version)
    }

}
