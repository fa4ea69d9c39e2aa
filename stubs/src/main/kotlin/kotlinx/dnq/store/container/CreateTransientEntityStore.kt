// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq.store.container

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import java.io.File
import jetbrains.exodus.entitystore.PersistentEntityStores
import jetbrains.exodus.env.EnvironmentConfig
import jetbrains.exodus.env.Environments

/** Opens the store [entityStoreName] in an environment in [dbFolder]. */
fun createTransientEntityStore(
    dbFolder: File,
    entityStoreName: String,
    configure: EnvironmentConfig.() -> Unit = {},
): TransientEntityStoreImpl = TransientEntityStoreImpl(
    PersistentEntityStores.newInstance(Environments.newInstance(dbFolder, EnvironmentConfig().apply(configure)), entityStoreName),
)
