// Stand-in for the profile installer's diagnostics callback, as ConsentRoleHolder names it.
package diagnostics

interface DiagnosticsCallback {
    fun onDiagnosticReceived()
}
