package app.events

import kotlinx.coroutines.flow.Flow

/** A session's event stream (TokenReleaseWorker.relayEvents). */
typealias EventStream = Flow<Any?>
