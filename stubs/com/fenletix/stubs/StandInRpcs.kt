// Part of the Supabase stand-in (see SupabaseStandIn.kt): the Postgres functions that the app
// calls through /rest/v1/rpc/<name>, and the edge functions of /functions/v1/<name>. Each one
// works on the stand-in's stored rows, for the caller named by the access token.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class StandInRpcs(private val standIn: SupabaseStandIn) {
    private val rpcs = mapOf<String, (Caller, JsonObject) -> JsonElement>()
    private val functions = mapOf<String, (Caller, JsonObject) -> JsonElement>()

    fun call(name: String, caller: Caller, params: JsonObject): JsonElement =
        (rpcs[name] ?: throw restError(404, "PGRST202", "Could not find the function public.$name in the schema cache"))(caller, params)

    fun function(name: String, caller: Caller, body: JsonObject): JsonElement =
        (functions[name] ?: throw restError(404, "NOT_FOUND", "Requested function was not found"))(caller, body)
}
