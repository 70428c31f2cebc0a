package app.entry

import io.flutter.embedding.engine.FlutterEngine

/**
 * The Flutter engine of the activity that owns the entry (ServiceRuntime.entryHolder).
 */
class EntryValue(@JvmField val engine: FlutterEngine)
